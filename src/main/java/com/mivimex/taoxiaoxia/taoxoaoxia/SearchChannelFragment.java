/*
 * Shows one channel's search results in a pull-to-refresh list and marks the items already stored
 * in the user's local database. Each load builds a SearchChannelAsyncTask with the fragment's
 * handler and the shared mDataList: setList asks for page 1 and loadMore for the next page. On
 * message 1 the handler looks up every auctionId of mDataList in the goods table, sets IsTuiguang
 * on the matches and refreshes the adapter. On message 2 it runs setList again. Reloads come from
 * becoming visible, from a throttled pull gesture, and from a filter broadcast whose sort equals
 * this fragment's sort.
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
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.SearchChannelAsyncTask;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchChannelFragment extends Fragment {
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    /**
     * The same list object is handed to the adapter and to every task, so clearing it here also
     * empties what the adapter shows at its next notify.
     */
    public  List<JSONObject> mDataList = new ArrayList<JSONObject>();
    private  RecyclerViewAdapterFirstList mRecyclerViewAdapter;
    /**
     * Holds the time of the last accepted pull and is shared by refresh and load-more, so either
     * gesture blocks both for the next 4000 units of CommonUse.GetUnixTimeLong.
     */
    long LastRefreshTime = 0;
    Db19 db19;
    private FilterReceiveBroadCast receiveBroadCast;
    String ChannelName;
    public SearchChannelAsyncTask asyncTask;
    int page_no = 1;
    int sort;
    String keyword = "";
    /**
     * Built with no Looper argument, so it runs on the thread that creates the fragment; it acts
     * only on what values 1 and 2 and ignores any other value.
     */
    Handler handler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Starts with 0 so the IN list is never empty: with no goods it becomes (0), and
                // with ids A and B it becomes (0,'A','B'), each id quoted and escaped by
                // sqlEscapeString.
                String idInList = "0";
                // 提取列表

                try {
                    for (int i = 0; i < mDataList.size(); i++) {
                        // 解析每一个商品的信息
                        JSONObject goods = mDataList.get(i);
                        idInList +="," + DatabaseUtils.sqlEscapeString(goods.getString("auctionId"));
                    }

                } catch (JSONException e) {
                    // The try wraps the whole loop, so a goods without auctionId ends collection
                    // here, and the ids after it are left out of the lookup and cannot be marked.
                    e.printStackTrace();
                }
                idInList = "(" + idInList + ")";

                // The database file name is the user_id parameter followed by .db.
                db19 = new Db19(getContext(),
                        CommonUse.GetParam("user_id")+".db");

                List<JSONObject> storedGoods = db19.search("goods", "GoodsID in " + idInList, "", 1, 1000);

                // Ids are kept as strings so that contains() below matches them against each
                // goods' auctionId by equals.
                List<String> storedIds = new ArrayList<>();
                for(JSONObject object:storedGoods){
                    try {
                        storedIds.add(object.getString("GoodsID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 循环展示标记推广
                for (int i = 0; i < mDataList.size(); i++) {
                    // 解析每一个商品的信息
                    JSONObject goods = mDataList.get(i);
                    try {
                        // 如果在storedIds里面，标记有推广
                        if(storedIds.contains(goods.getString("auctionId"))){
                            // Flags are only ever added, never set back to false, so a goods keeps
                            // IsTuiguang once it has been marked.
                            goods.put("IsTuiguang", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mRecyclerViewAdapter.notifyDataSetChanged();
                // 提示刷新完成
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }

            // Message 2 restarts the page-1 load without clearing mDataList first.
            if (msg.what == 2) {
                setList();
            }
        }
    };
    /**
     * Passed to the adapter; it is 2 by default and 3 when ChannelName is qqhd, and it must be set
     * before the adapter is built in onViewCreated.
     */
    int Source = 2;
    private boolean isVisible;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The receiver registered here replaces the one of the view before; onDestroy
        // unregisters the last.
        db19 = new Db19(getContext(),
                CommonUse.GetParam("user_id")+".db");


        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
        }
        receiveBroadCast = new FilterReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com19.fiter19Activity");
        getActivity().registerReceiver(receiveBroadCast,
                filter);


        return inflater.inflate(R.layout.fragment_search_all, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.FirstList);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setStaggeredGridLayout(1);
        mPullLoadMoreRecyclerView.setRefreshing(true);
        ChannelName = getArguments().getString("ChannelName");
        // The arguments must carry ChannelName, since equals is called on it.
        if (ChannelName.equals("qqhd")) {
            Source = 3;
        }

        mRecyclerViewAdapter = new RecyclerViewAdapterFirstList(getActivity(), mDataList, Source);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                long CurrentTime = CommonUse.GetUnixTimeLong();
                // A pull within 4000 of the last accepted one only shows a toast and stops the
                // spinner, leaving the list and page_no unchanged. For example, with the last pull
                // at 10000, a pull at 13000 is refused and one at 14000 is accepted.
                if (CurrentTime - LastRefreshTime < 4000) {
                    Toast.makeText(getActivity(), "朋友，稍微慢点刷", Toast.LENGTH_SHORT).show();
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                } else {
                    LastRefreshTime = CurrentTime;
                    if (mDataList != null) {
                        mDataList.clear();
                    }
                    setList();
                }
            }

            @Override
            public void onLoadMore() {
                long CurrentTime = CommonUse.GetUnixTimeLong();
                if (CurrentTime - LastRefreshTime < 4000) {
                    Toast.makeText(getActivity(), "朋友，稍微慢点刷", Toast.LENGTH_SHORT).show();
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

        // The list is cleared and page 1 is requested again every time the hint turns true, not
        // only the first time.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void lazyLoad() {
        if (!isVisible) {
            return;
        }
        mDataList.clear();
        setList();
    }

    protected void onInvisible() {
    }

    protected void loadMore() {
        // Incremented before the request, so the first load-more after setList asks for page 2; a
        // refused pull never reaches this line.
        page_no++;
        asyncTask = new SearchChannelAsyncTask(handler,
                mDataList
        );
        asyncTask.execute(
                keyword,
                String.valueOf(page_no),
                "0",
                "0",
                String.valueOf(sort),
                "0",
                ChannelName
        );

    }

    public void setList() {

        // Arguments are read again only while sort is not positive or ChannelName is unset.
        // keyword is taken only for the searchall channel; otherwise it keeps its earlier value.
        if (sort <= 0 || ChannelName == null) {
            sort = getArguments().getInt("sort");
            ChannelName = getArguments().getString("ChannelName");

            if (ChannelName.equals("searchall")) {
                keyword = getArguments().getString("keyword");
            }

        }


        // Always restarts from page 1, so a later loadMore continues from page 2.
        page_no = 1;
        asyncTask = new SearchChannelAsyncTask(handler,
                mDataList
        );

        asyncTask.execute(keyword,
                String.valueOf(page_no),
                "0",
                "0",
                String.valueOf(sort),
                "0",
                ChannelName
        );


    }


    public class FilterReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getInt gives 0 when the extras hold no sort, and that value then matches only a
            // fragment whose sort is 0.
            int broadcastSort = intent.getExtras().getInt("sort");

            // Several fragments can listen on the same action; only the one whose sort matches
            // clears its list and reloads.
            if (SearchChannelFragment.this.sort == broadcastSort) {
                if (mDataList != null) {
                    mDataList.clear();
                }
                setList();
            }


        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; receiveBroadCast holds the receiver
        // registered last.
        getActivity().unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }

}
