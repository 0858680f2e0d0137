/*
 * A list adapter that shows each JSON row as a name and a checkbox whose label is the row's
 * adzonePid. Ticking a box writes every row with that pid into the "pids" table of a per-user Db19
 * database, and unticking deletes that pid from the table. Each change is also stored as IsChecked
 * on the shared rows, so the tick survives view recycling and the caller's list sees it. The
 * database is opened once in the constructor and shared by all listeners.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdzoneSelectAdpater extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Rows are read by the keys name, adzonePid, siteid, adzoneid and gcid, plus an optional
     * IsChecked flag; the list is kept by reference, so IsChecked writes land in the caller's
     * objects.
     */
    List<JSONObject> dataList;
    Db19 db19;

    public AdzoneSelectAdpater(Context context
            , List<JSONObject> dataList
            ) {
        this.layoutInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        // The database file is named from the "user_id" parameter, so a user id of 42 opens
        // "42.db".
        db19 = new Db19(context, CommonUse.GetParam("user_id") + ".db");
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position, not the row, so callers must index dataList themselves.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.simple_grid_item, parent, false);
            // With an empty list the inflated view gets no holder, so a recycled view from that
            // path would get a null holder from getTag and fail with a NullPointerException.
            if (dataList != null && dataList.size() > 0) {
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.pid_str);
                viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.selectadzone);
                convertView.setTag(viewHolder);

            } else {
                return convertView;
            }
        } else {
            // A recycled view already carries the holder set on it when it was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // A missing key throws JSONException, which skips the rest of this block; the new
            // listener below is still attached.
            viewHolder.textView.setText(dataList.get(position).getString("name"));
            // The checkbox label carries the pid; the listener reads it back from the label to
            // find the matching rows.
            viewHolder.checkbox.setText(dataList.get(position).getString("adzonePid"));
            // A recycled checkbox still holds the previous row's tick and listener: the listener is
            // taken off first, so setting this row's own tick writes nothing to the database.
            viewHolder.checkbox.setOnCheckedChangeListener(null);
            // A row without IsChecked shows unticked.
            viewHolder.checkbox.setChecked(dataList.get(position).has("IsChecked") && dataList.get(position).getBoolean("IsChecked"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is replaced on every bind, after the tick is set. A tap also records the
        // tick in the row, so a recycled view shows it again.
        viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // The pid comes from the label, not from position, so the listener acts on
                    // whatever row the recycled view shows now.
                    String pid = buttonView.getText().toString().trim();
                    // Every row is scanned, so each row that shares the pid is written and
                    // flagged.
                    for (JSONObject row : dataList) {
                        try {
                            if(row.getString("adzonePid").equals(pid))
                            {
                                ContentValues cv = new ContentValues();
                                cv.put("adzonePid",row.getString("adzonePid"));
                                cv.put("name",row.getString("name"));
                                // nick comes from the shared parameters, not from the row.
                                cv.put("nick",CommonUse.GetParam("nick"));
                                cv.put("siteid",row.getString("siteid"));
                                cv.put("adzoneid",row.getString("adzoneid"));
                                cv.put("gcid",row.getString("gcid"));
                                // Rows saved from this screen are stored with pid_type 1.
                                cv.put("pid_type",1);
                                db19.replace("pids",cv);
                                row.put("IsChecked", true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String pid = buttonView.getText().toString().trim();
                    for (JSONObject row : dataList) {
                        try {
                            if(row.getString("adzonePid").equals(pid))
                            {
                                String[] whereValue = {pid};
                                // Deletes by adzonePid, so every stored row with that pid goes,
                                // whatever its other columns.
                                db19.delete("pids","adzonePid=?",whereValue);
                                row.put("IsChecked", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the two child views so getView doesn't repeat findViewById on recycled views.
     */
    static class ViewHolder {
        TextView textView;
        CheckBox checkbox;
    }





}
