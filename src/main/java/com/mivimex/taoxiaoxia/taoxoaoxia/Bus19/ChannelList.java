/*
 * Builds six fixed channel entries and shows them in a one-column list. Each entry holds a
 * drawable resource id under "img", a display title and a ChannelName string. init fills mDataList
 * in display order. When a view was given, init finds the PullLoadMoreRecyclerView with id
 * ChannelList in it, turns off pull-to-refresh and load-more, and attaches
 * RecyclerViewAdapterChannelList.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.app.Activity;
import android.view.View;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.RecyclerViewAdapterChannelList;
import com.mivimex.taoxiaoxia.taoxoaoxia.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelList {
    Activity mActivity;
    /**
     * init appends without clearing, so calling it twice shows every channel twice.
     */
    public List<JSONObject> mDataList=new ArrayList<>();
    RecyclerViewAdapterChannelList adapter;
    PullLoadMoreRecyclerView channelPullLoadMoreRecyclerView;
    View view;

    /**
     * The recycler view passed here is replaced in init by the one found in view whenever view is
     * non-null.
     */
    public ChannelList(PullLoadMoreRecyclerView channelPullLoadMoreRecyclerView, Activity activity,View view){
        this.channelPullLoadMoreRecyclerView=channelPullLoadMoreRecyclerView;
        this.mActivity=activity;
        this.view=view;
    }
    public void init(){
        try {
            // The order of the adds below is the order the channels appear on screen.
            JSONObject jp = new JSONObject();
            jp.put("img", R.mipmap.gaoyong);
            jp.put("title","高佣精选");
            jp.put("ChannelName","qqhd");
            mDataList.add(jp);
            JSONObject jp1 = new JSONObject();
            jp1.put("img", R.mipmap.nvzhaung);
            jp1.put("title","女装精选");
            jp1.put("ChannelName","nzjh");
            mDataList.add(jp1);
            JSONObject jp2 = new JSONObject();
            jp2.put("img", R.mipmap.muying);
            jp2.put("title","母婴优选");
            jp2.put("ChannelName","muying");
            mDataList.add(jp2);

            JSONObject jp3 = new JSONObject();
            jp3.put("img", R.mipmap.a9kuai9);
            jp3.put("title","9块9");
            jp3.put("ChannelName","9k9");
            mDataList.add(jp3);

            JSONObject jp4 = new JSONObject();
            jp4.put("img", R.mipmap.a20);
            jp4.put("title","20元封顶");
            jp4.put("ChannelName","20k");
            mDataList.add(jp4);
            JSONObject jp5 = new JSONObject();
            jp5.put("img", R.mipmap.meishi);
            jp5.put("title","美食街");
            jp5.put("ChannelName","hch");
            mDataList.add(jp5);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With a null view the list is still filled but nothing is displayed.
        if (view!=null) {
            channelPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.ChannelList);
            //是否刷新
            channelPullLoadMoreRecyclerView.setRefreshing(false);
            // Both pull-to-refresh and load-more are switched off, since the list is complete and
            // fixed.
            channelPullLoadMoreRecyclerView.setPullRefreshEnable(false);
            //是否加载更多
            channelPullLoadMoreRecyclerView.setHasMore(false);
            // One column, so the grid behaves as a vertical list.
            channelPullLoadMoreRecyclerView.setGridLayout(1);
            adapter = new RecyclerViewAdapterChannelList(mActivity, mDataList);
            channelPullLoadMoreRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

}
