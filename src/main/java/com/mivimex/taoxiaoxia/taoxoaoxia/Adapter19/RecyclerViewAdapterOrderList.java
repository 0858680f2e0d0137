/*
 * Binds a list of JSON order records to rows showing each order's item title, creation time,
 * estimated income and status. onBindViewHolder reads each field by key and writes it into the
 * holder's text views; the income gets a "预计收入:" prefix and a "元" suffix.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterOrderList extends RecyclerView.Adapter<RecyclerViewAdapterOrderList.ViewHolder> {


    public List<JSONObject> dataList;


    /**
     * The activity argument is not stored; only the list is held, by reference, so changes to it
     * show after a notify call.
     */
    public RecyclerViewAdapterOrderList(Activity activity, List<JSONObject> dataList) {
        this.dataList = dataList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_order_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        JSONObject CurrentData = dataList.get(position);

        // Fields are set in order. A missing key throws JSONException, so the fields before it are
        // updated and the ones after keep a recycled holder's previous text.
        try {

            holder.auctionTitle.setText(CurrentData.get("auctionTitle").toString());
            holder.createTime.setText(CurrentData.getString("createTime"));
            holder.feeString.setText("预计收入:" + CurrentData.get("feeString").toString() + "元");
            holder.orderstatus.setText(CurrentData.getString("orderstatus"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList != null ? dataList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView auctionTitle;
        TextView createTime;
        TextView feeString;
        TextView orderstatus;


        public ViewHolder(View itemView) {
            super(itemView);
            auctionTitle = (TextView) itemView.findViewById(R.id.auctionTitle);
            createTime = (TextView) itemView.findViewById(R.id.createTime);
            feeString = (TextView) itemView.findViewById(R.id.feeString);
            orderstatus = (TextView) itemView.findViewById(R.id.orderstatus);
        }
    }
}
