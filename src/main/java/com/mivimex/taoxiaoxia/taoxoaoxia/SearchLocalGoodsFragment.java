/*
 * Lists goods rows from a per-user local database in a pull-to-refresh list, ten rows a page with
 * the newest createtime first, and filters them by a keyword matched against Title and tags when
 * one is given. setList reloads from page one and loadMore appends the next page; both build the
 * same where clause and write into mDataList, which the adapter was given at construction. A
 * reload is triggered by the pull gesture, by the page becoming visible, or by a broadcast whose
 * sort extra matches this fragment's sort. The adapter reports a removal back through handler,
 * which marks the row in place and starts a background delete task.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.RecyclerViewAdapterLocalGoodsList;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.UserDeleteGoodsAsyncTask;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocalGoodsFragment extends Fragment {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private RecyclerViewAdapterLocalGoodsList mRecyclerViewAdapter;
    private FilterReceiveBroadCast receiveBroadCast;
    private boolean isVisible;
    private boolean isLoaded;
    /**
     * Handed to the adapter once and from then on only cleared and refilled in place, never
     * reassigned.
     */
    public List<JSONObject> mDataList = new ArrayList<>();
    /**
     * Time of the last accepted refresh or load-more; starting at 0 lets the first pull through.
     */
    long LastRefreshTime=0;
    /**
     * 1-based page index passed to db19.search; setList resets it to 1 and loadMore raises it
     * before each query.
     */
    int page_no=1;
    /**
     * Compared with the sort extra of each filter broadcast; only an equal value reloads this
     * list.
     */
    int sort=11;
    int Source=1;
    /**
     * Empty means no filter; it is replaced from the fragment arguments whenever they contain a
     * keyword.
     */
    String keyword="";
    Db19 db19;
    UserDeleteGoodsAsyncTask deleteTask;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
        }
        receiveBroadCast = new FilterReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        //接收筛选广播Action
        filter.addAction("com19.fiter19");

        // Registered on the activity each time the view is created, replacing the receiver of the
        // view before; onDestroy unregisters the last.
        getActivity().registerReceiver(receiveBroadCast, filter);

        return inflater.inflate(R.layout.fragment_search_local_goods, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView)view.findViewById(R.id.LocalList);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setStaggeredGridLayout(1);
        // Shows the spinner at once; setList ends it with setPullLoadMoreCompleted after the first
        // query.
        mPullLoadMoreRecyclerView.setRefreshing(true);
        // The handler passed here is the adapter's route back into handleMessage below.
        mRecyclerViewAdapter = new RecyclerViewAdapterLocalGoodsList(getActivity(),mDataList,Source,handler);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);



        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                long CurrentTime= CommonUse.GetUnixTimeLong();
                // GetUnixTimeLong returns milliseconds, so this is a 1000 ms gap; a faster pull
                // only ends the spinner.
                if(CurrentTime-LastRefreshTime<1000){
                    Toast.makeText(getActivity(), "朋友，稍微慢点刷", Toast.LENGTH_SHORT).show();
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }else{
                    LastRefreshTime = CurrentTime;
                    if (mDataList != null) {
                        mDataList.clear();
                    }
                    setList();
                }



            }

            @Override
            public void onLoadMore() {
                long CurrentTime= CommonUse.GetUnixTimeLong();
                if(CurrentTime-LastRefreshTime<1000){
                    Toast.makeText(getActivity(), "朋友，稍微慢点刷", Toast.LENGTH_SHORT).show();
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }else {
                    LastRefreshTime = CurrentTime;

                    // The stamp is shared with onRefresh, so a refresh straight after a load-more
                    // is also throttled.
                    loadMore();
                }
            }
        });

        // The database file is named after the stored user_id, so user 42 opens 42.db.
        db19=new Db19(getActivity(),CommonUse.GetParam("user_id")+".db");

        // Set before the hint call below so that call actually loads; hints arriving before this
        // point only store the flag.
        isLoaded = true;

        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced directly.
        if(getArguments().containsKey("keyword")) {
            keyword = getArguments().getString("keyword");
        }

        // Forces the first load now that the list view, adapter and database all exist.
        setUserVisibleHint(true);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isLoaded) {
            if (getUserVisibleHint()) {
                isVisible = true;
                onVisible();
            } else {
                isVisible = false;
                onInvisible();
            }
        }
    }

    protected void onVisible() {

        lazyLoad();
    }

    protected void lazyLoad() {
        if (!isVisible) {
            return;
        }
        setList();
    }

    protected void onInvisible() {
    }

    /**
     * page_no is raised even when the query for that page returns no rows.
     */
    protected void loadMore(){
        page_no++;
        String where="";

        if(!keyword.equals("")) {
            //转义单引号
            String likeKeyword=keyword.replace("'","''");
            where=" Title like '%"+likeKeyword+"%' or tags like '%"+likeKeyword+"%' ";
        }

        mDataList.addAll(db19.search("goods",where,"createtime desc"  , page_no, 10));

        mRecyclerViewAdapter.notifyDataSetChanged();
        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
    }

    /**
     * Rereads the keyword argument on every call, so the query always uses the current arguments.
     */
    public void setList() {
        page_no=1;
        mDataList.clear();


        // Opens the database here if onViewCreated has not yet done so.
        if(db19==null) {
            db19=new Db19(getActivity(),CommonUse.GetParam("user_id")+".db");
        }

        if(getArguments().containsKey("keyword")) {
            keyword = getArguments().getString("keyword");
        }

        String where="";

        if(!keyword.equals("")) {
            //转义单引号
            String likeKeyword=keyword.replace("'","''");
            where=" Title like '%"+likeKeyword+"%' or tags like '%"+likeKeyword+"%' ";
        }

        mDataList.addAll(db19.search("goods",where,"createtime desc"  , page_no, 10));

        mRecyclerViewAdapter.notifyDataSetChanged();
        mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        // The count uses id>0 rather than the keyword filter, so the toast reports all rows in
        // goods, not just the matches.
        long count=db19.count("goods"," id>0 ");
        Toast.makeText(getActivity(), "共推广商品"+count+"条", Toast.LENGTH_SHORT).show();
    }

    /**
     * Built at field initialisation, so it uses the looper of the thread that constructs the
     * fragment.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String GoodsID=msg.getData().getString("GoodsID");
            switch (msg.what){
                case 1://用户不想推广某个商品了，删除
                    try {
                        // Only the first row whose GoodsID matches is changed; if none matches the
                        // list is left as is, yet the delete task still runs.
                        for (JSONObject goods : mDataList) {
                            if(goods.getString("GoodsID").equals(GoodsID)){
                                // The row stays in mDataList; only its status field is changed to
                                // 3.
                                goods.put("status",3);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mRecyclerViewAdapter.notifyDataSetChanged();
                    // A fresh task each time, since an AsyncTask instance can be executed only
                    // once.
                    deleteTask =new UserDeleteGoodsAsyncTask();
                    deleteTask.execute(GoodsID);
                    break;
            }
        }
    };


    public class FilterReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getInt returns 0 when sort is absent, which matches only if this fragment's sort
            // were 0.
            int broadcastSort = intent.getExtras().getInt("sort");
            if(SearchLocalGoodsFragment.this.sort==broadcastSort){
                if(mDataList!=null) {
                    mDataList.clear();
                }
                setList();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the receiver last registered in onCreateView; it stays active across view
        // recreations until here.
        getActivity().unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }
}
