package com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RecyclerView adapter that shows channel rows, each with a title, an image and a channel name.
 * Tapping a row starts the action "android.intent.action.goods_list" with the row's title and
 * ChannelName as extras. The holder reads these values from its own views at tap time, so a
 * recycled holder opens the channel it currently shows.
 */
public class RecyclerViewAdapterChannelList extends RecyclerView.Adapter<RecyclerViewAdapterChannelList.ViewHolder> {
	/**
	 * A single Intent is shared by every holder; each tap overwrites the same two extras before
	 * starting it.
	 */
	Intent detailIntent = new Intent("android.intent.action.goods_list");
	public List<JSONObject> dataList;
	private Activity mActivity;
    public RecyclerViewAdapterChannelList(Activity activity, List<JSONObject> dataList){
        this.dataList = dataList;
		this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.recyclerview_item_channel_list, parent, false);
		return new ViewHolder (view);
	}

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
		// The row is read by the keys title, img and ChannelName.
		JSONObject CurrentData = dataList.get (position);
		try {
			// get(...).toString() shows non-string values too, where getString would coerce them.
			holder.title.setText (CurrentData.get ("title").toString ());
			// "img" holds an int drawable resource id, not an image path or URL.
			holder.channelPic.setImageResource (CurrentData.getInt ("img"));
			holder.ChannelName.setText (CurrentData.get ("ChannelName").toString ());
		} catch (JSONException e) {
			// A missing key stops the bind at that field, so fields after it keep the values of
			// the recycled holder.
			e.printStackTrace ();
		}

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return dataList != null ? dataList.size() : 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
		TextView title,ChannelName;
		ImageView channelPic;
        public ViewHolder(View itemView) {
            super(itemView);
			title = (TextView) itemView.findViewById(R.id.title);
			channelPic = (ImageView) itemView.findViewById(R.id.channel_pic);
			ChannelName = (TextView) itemView.findViewById(R.id.ChannelName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// The texts are read when the tap happens, so they match the row last bound to
					// this holder.
					openGoods(title.getText().toString(),ChannelName.getText().toString());
				}
			});
        }

		void openGoods(String titleText, String channelName) {
			Bundle bundle = new Bundle();
			bundle.putString("title", titleText);
			bundle.putString("ChannelName", channelName);
			detailIntent.putExtras(bundle);
			mActivity.startActivity(detailIntent);
		}
	}
}
