/*
 * A list adapter that shows one button per adzone row, labelled with the row's name. Every row
 * also carries the same goods fields given to the constructor. Each row's adzonePid and the goods
 * values are written into the item's text views when the row is bound. A button tap reads those
 * texts back, packs them into a bundle and starts an activity for the action
 * "android.intent.action.show_link". The click listener is built once per holder and reads the
 * views at click time, so it always sends the data of the row currently shown.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PidListAdpater extends BaseAdapter {
    private LayoutInflater layoutInflater;
    List<JSONObject> dataList;
    /**
     * These goods values are set only in the constructor and are shown on every row alike; only
     * adzonePid and name differ per row.
     */
    String GoodsID,Title,Pic,price,Quan_price;
    Context context;
    Db19 db19;
    public PidListAdpater(Context context
            , List<JSONObject> dataList
            , String GoodsID,String Title,String Pic,String price,String Quan_price
            ) {
        this.layoutInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.GoodsID = GoodsID;
        this.context = context;
        this.Title = Title;
        this.Pic = Pic;
        this.price = price;
        this.Quan_price = Quan_price;
        db19 = new Db19(context, CommonUse.GetParam("user_id") + ".db");
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position, not the row.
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
            convertView = layoutInflater.inflate(R.layout.pidlist_grid_item, parent, false);
            // With an empty list the inflated view is returned untagged and without a holder.
            if (dataList != null && dataList.size() > 0) {
                viewHolder = new ViewHolder(this.context,convertView);
                convertView.setTag(viewHolder);

            } else {
                return convertView;
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // The values are put into views, not kept in fields, because the click listener set in
            // the holder reads them back from these views.
            viewHolder.textView.setText(dataList.get(position).getString("adzonePid"));
            viewHolder.Title.setText(Title);
            viewHolder.Pic.setText(Pic);
            viewHolder.Quan_price.setText(Quan_price);
            viewHolder.price.setText(price);
            // The button label is the row's name, while its adzonePid goes into the separate
            // adzonePid text view.
            viewHolder.button.setText(dataList.get(position).getString("name"));
            viewHolder.GoodsID.setText(GoodsID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        TextView textView,GoodsID;
        TextView Title;
        TextView Pic;
        TextView price;
        TextView Quan_price;
        Button button;
        /**
         * One Intent per holder is reused on every tap; putExtras replaces the same six keys each
         * time, so no stale value from an earlier row remains.
         */
        Intent detailIntent = new Intent("android.intent.action.show_link");
        /**
         * The listener is attached once, when the holder is made; it holds the adapter's context
         * and the holder's views, not a position.
         */
        public ViewHolder(Context context, View itemView) {
            textView = (TextView) itemView.findViewById(R.id.adzonePid);
            Title = (TextView) itemView.findViewById(R.id.Title);
            Pic = (TextView) itemView.findViewById(R.id.Pic);
            button = (Button) itemView.findViewById(R.id.pid_button);
            GoodsID =  (TextView) itemView.findViewById(R.id.GoodsID);
            price =  (TextView) itemView.findViewById(R.id.price);
            Quan_price =  (TextView) itemView.findViewById(R.id.Quan_price);
            button.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                                      Bundle bundle = new Bundle();
                                            bundle.putString("GoodsID", GoodsID.getText().toString());
                                            bundle.putString("adzonePid", textView.getText().toString());
                                            bundle.putString("Title", Title.getText().toString());
                                            bundle.putString("Pic", Pic.getText().toString());
                                            bundle.putString("price", price.getText().toString());
                                            bundle.putString("Quan_price", Quan_price.getText().toString());
                                            detailIntent.putExtras(bundle);
                                     context.startActivity(detailIntent);
                                        }
                });
        }

    }



}
