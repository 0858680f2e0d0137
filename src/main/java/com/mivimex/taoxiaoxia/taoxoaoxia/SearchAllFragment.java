/*
 * Shows a list of goods for one sort code taken from the fragment's arguments, with
 * pull-to-refresh and load-more. SearchGoodsAsyncTask does the loading and receives the shared
 * mDataList and the handler. On message 1 the handler checks which listed goods are already in the
 * user's local database, flags them and redraws the list. A reload from page 1 starts on becoming
 * visible, on pull-to-refresh, on handler message 2, or when a "com19.fiter19" broadcast carries
 * this fragment's sort. Refresh and load-more share one timestamp, so either one is refused within
 * 4000 of the last accepted request, as measured by CommonUse.GetUnixTimeLong.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.RecyclerViewAdapterFirstList;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.SearchGoodsAsyncTask;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAllFragment extends Fragment {
    Db19 db19;
    private FilterReceiveBroadCast receiveBroadCast;
    int sort;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    private boolean isVisible;//当前Fragment是否可见
    public List<JSONObject> mDataList = new ArrayList<>();
    private RecyclerViewAdapterFirstList mRecyclerViewAdapter;
    /**
     * Time of the last accepted refresh or load-more. Because it starts at 0, the first request
     * always passes the 4000 check.
     */
    long LastRefreshTime=0;
    public SearchGoodsAsyncTask asyncTask;
    /**
     * Page of the last request: setList resets it to 1, and loadMore increments it before asking.
     */
    int page_no=1;
    int Source=2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database file is named after the stored user_id, so each user gets a separate store.
        db19 = new Db19(this.getContext(), CommonUse.GetParam("user_id") + ".db");
         sort=getArguments().getInt("sort");
        // A view made again drops the receiver of the view before.
        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
        }
        receiveBroadCast = new FilterReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com19.fiter19");
        // The receiver is registered on every view creation, replacing the one before; onDestroy
        // unregisters the last.
        getActivity().registerReceiver(receiveBroadCast,filter);
        return inflater.inflate(R.layout.fragment_search_all, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.FirstList);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setStaggeredGridLayout(1);
        // The refresh spinner stays until the handler calls setPullLoadMoreCompleted after a
        // message-1 result.
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mRecyclerViewAdapter = new RecyclerViewAdapterFirstList(this.getActivity(), mDataList,Source);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                long CurrentTime = CommonUse.GetUnixTimeLong();
                //距上次刷新不足4秒则不刷新
                if (CurrentTime - LastRefreshTime < 4000) {
                    Toast.makeText(SearchAllFragment.this.getActivity(), "朋友，稍微慢点刷",Toast.LENGTH_SHORT).show();
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                } else {
                    LastRefreshTime = CurrentTime;
                    // The list is emptied first, so the reload starts from an empty list.
                    if(mDataList!=null)mDataList.clear();
                    setList();
                }
            }
            @Override
            public void onLoadMore() {
                long CurrentTime = CommonUse.GetUnixTimeLong();
                // Uses the same LastRefreshTime as onRefresh, so a load-more soon after a refresh
                // is refused, and the reverse.
                if (CurrentTime - LastRefreshTime < 4000) {
                    Toast.makeText(SearchAllFragment.this.getActivity(), "朋友，稍微慢点刷",Toast.LENGTH_SHORT).show();
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                } else {
                    LastRefreshTime = CurrentTime;
                    loadMore();
                }
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every switch to visible reloads page 1 with a cleared list, not only the first one.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 可见
     */
    protected void onVisible() {
        lazyLoad();
    }
    /**
     * 不可见
     */
    protected void onInvisible() {
    }

    /**
     * 延迟加载
     */
    protected void lazyLoad() {
        if (isVisible) {
            mDataList.clear();
            setList();
        }
    }
    protected void loadMore() {
        // The page number goes up before the request, so the first load-more asks for page 2.
        page_no+=1;
        asyncTask = new SearchGoodsAsyncTask(handler, mDataList, db19);
        // The arguments are positional strings for SearchGoodsAsyncTask. Only the page and the
        // sort differ between these calls and setList.
        asyncTask.execute("", String.valueOf(page_no), "0", "0", String.valueOf(sort), "0", "0");

    }
    public void setList() {
        page_no=1;
        asyncTask = new SearchGoodsAsyncTask(handler, mDataList, db19);
        asyncTask.execute("", String.valueOf(page_no), "0", "0", String.valueOf(sort), "0", "0");
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result that arrives after the fragment left its activity is dropped.
            if (msg.what == 1 && getContext() != null) {//获取cachelist以更新推广按钮
                // Starting the list with "0" keeps the IN clause valid when mDataList is empty: no
                // goods give "(0)", and goods with ids 11 and 22 give "(0,'11','22')", each id
                // quoted by sqlEscapeString.
                String idInList = "0";
                // The try wraps the whole loop. An item without auctionId ends the loop, so it and
                // the items after it are left out of the query.
                try {
                    for (int j = 0; j < mDataList.size(); j++) {
                        JSONObject goods = mDataList.get(j);
                        idInList = idInList + "," + DatabaseUtils.sqlEscapeString(goods.getString("auctionId"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                idInList = "(" + idInList + ")";
                db19 = new Db19(getContext(), CommonUse.GetParam("user_id") + ".db");
                List<JSONObject> storedGoods = db19.search("goods", "GoodsID in " + idInList, "", 1, 1000);
                List<String> storedIds = new ArrayList<String>();
                for (JSONObject object : storedGoods) {
                    try {
                        storedIds.add(object.getString("GoodsID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                for (int j = 0; j < mDataList.size(); j++) {
                    JSONObject goods = mDataList.get(j);
                    try {
                        // Only ever sets IsTuiguang to true. An item not found in storage keeps
                        // whatever value it had.
                        if (storedIds.contains(goods.getString("auctionId"))) {
                            goods.put("IsTuiguang", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mRecyclerViewAdapter.notifyDataSetChanged();
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
            // Message 2 restarts loading from page 1 without clearing mDataList first.
            if (msg.what == 2) {

                setList();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters the receiver last registered in onCreateView.
        getActivity().unregisterReceiver(receiveBroadCast);

        super.onDestroy();
    }

    public class FilterReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing sort key reads as 0.
            int broadcastSort = intent.getExtras().getInt("sort");
            // Several fragments can listen to this action; only the one whose sort equals the
            // broadcast value clears its list and reloads from page 1.
            if(SearchAllFragment.this.sort== broadcastSort) {
                if(mDataList!=null)mDataList.clear();
                setList();
            }
        }
    }
}
