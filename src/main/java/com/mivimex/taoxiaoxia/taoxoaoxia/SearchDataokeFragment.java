/*
 * Shows keyword search results from SearchDataokeAsyncTask in a pull-to-refresh list and flags the
 * items whose GoodsID is found in the user's local goods table. setList requests page 1 and
 * loadMore the next page, and both pass the handler and the shared mDataList. On message 1 the
 * handler queries the database for all listed GoodsIDs, sets IsTuiguang on the matches and
 * notifies the adapter; on message 2 it reloads page 1. sort and keyword come from the fragment
 * arguments. sort only decides which filter broadcast reloads this fragment, since every request
 * sends the constant 1 in its fifth slot.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.RecyclerViewAdapterFirstList;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.SearchDataokeAsyncTask;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataokeFragment extends Fragment {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;


    /**
     * Shared by reference with the adapter and with each task; refresh, lazyLoad and the receiver
     * all clear it before asking for page 1.
     */
    public List<JSONObject> mDataList = new ArrayList<JSONObject>();

    private RecyclerViewAdapterFirstList mRecyclerViewAdapter;

    /**
     * Shared by onRefresh and onLoadMore, so either gesture blocks both for 2000 units of
     * CommonUse.GetUnixTimeLong.
     */
    long LastRefreshTime = 0;

    Db19 db19;
    private FilterReceiveBroadCast2 receiveBroadCast;
    public SearchDataokeAsyncTask asyncTask;
    int page_no = 1;
    /**
     * Created without a Looper, so messages are handled on the thread that built the fragment;
     * only what values 1 and 2 do anything.
     */
    Handler handler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 提取列表

                String idInList = "0";
                // idInList starts as 0 so the SQL IN list stays valid when the list is empty. For
                // example, it becomes (0) with no goods and (0,'X') with one goods whose GoodsID
                // is X, with quotes and escaping added by sqlEscapeString.
                try {
                    for (int i = 0; i < mDataList.size(); i++) {
                        // 解析每一个商品的信息
                        JSONObject goods = mDataList.get(i);
                        idInList +="," + DatabaseUtils.sqlEscapeString(goods.getString("GoodsID"));
                    }

                } catch (JSONException e) {
                    // The try wraps the whole loop, so one goods without GoodsID stops id
                    // collection for every goods after it.
                    e.printStackTrace();
                }
                idInList = "(" + idInList + ")";

                // The database file name is the user_id parameter followed by .db.
                db19 = new Db19(getContext(),
                        CommonUse.GetParam("user_id")+".db");

                List<JSONObject> storedGoods = db19.search("goods", "GoodsID in " + idInList, "", 1, 1000);

                List<String> storedIds = new ArrayList<>();
                // Stored rows are read back by GoodsID, the same key read from each listed goods,
                // so the match below is by string equality.
                for(JSONObject object:storedGoods){
                    try {
                        storedIds.add(object.getString("GoodsID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                for (int i = 0; i < mDataList.size(); i++) {
                    // 解析每一个商品的信息
                    JSONObject goods = mDataList.get(i);
                    try {
                        // 如果在storedIds里面，标记有推广
                        if(storedIds.contains(goods.getString("GoodsID"))){
                            // Flags are only ever added, never cleared, so a goods object keeps
                            // IsTuiguang once it is set.
                            goods.put("IsTuiguang", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Logs the whole list, after marking, at error level on every load.
                Log.e("列表是", mDataList.toString());


                mRecyclerViewAdapter.notifyDataSetChanged();
                // 提示刷新完成
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }

            if (msg.what == 2) {

                // Reloads page 1 without clearing mDataList first.
                setList();
            }
        }
    };
    /**
     * Passed to the adapter as its source value; it is always 1 in this fragment.
     */
    int Source = 1;
    private boolean isVisible;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        db19 = new Db19(getContext(),
                CommonUse.GetParam("user_id")+".db");
        // sort is read once here and is used only to match filter broadcasts.
        sort = getArguments().getInt("sort");
        // keyword stays the empty string when the argument is absent.
        if (getArguments().getString("keyword") != null) {
            keyword = getArguments().getString("keyword");
        }

        // Only fragments created without a ChannelName argument listen for filter broadcasts;
        // others leave receiveBroadCast null. A view made again drops the receiver of the view
        // before.
        if (getArguments().getString("ChannelName") == null) {
            if (receiveBroadCast != null) {
                getActivity().unregisterReceiver(receiveBroadCast);
            }
            receiveBroadCast = new FilterReceiveBroadCast2();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com19.fiter19");
            getActivity().registerReceiver(receiveBroadCast,
                    filter);
        }
        return inflater.inflate(R.layout.fragment_search_all, container, false);
    }

    /**
     * Reloads from page 1 only when the broadcast's sort equals this fragment's sort; a missing
     * sort extra reads as 0.
     */
    public class FilterReceiveBroadCast2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int broadcastSort = intent.getExtras().getInt("sort");

            if (SearchDataokeFragment.this.sort == broadcastSort) {
                if (mDataList != null) {
                    mDataList.clear();
                }
                setList();
            }


        }
    }

    int sort;
    String keyword = "";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.FirstList);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setStaggeredGridLayout(1);
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mRecyclerViewAdapter = new RecyclerViewAdapterFirstList(getActivity(), mDataList, Source);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                long CurrentTime = CommonUse.GetUnixTimeLong();
                // A pull less than 2000 after the last accepted one is refused with a toast and
                // the spinner is stopped. For example, with the last pull at 5000, a pull at 6500
                // is refused and one at 7000 is accepted.
                if (CurrentTime - LastRefreshTime < 2000) {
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
                if (CurrentTime - LastRefreshTime < 2000) {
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

        // Each time the hint becomes true, the list is cleared and page 1 is requested again.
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
        // Raised before the request, so the first load-more after setList asks for page 2; a
        // throttled pull never reaches this line.
        page_no++;
        asyncTask = new SearchDataokeAsyncTask(handler,
                mDataList
        );
        // The keyword argument is read again on every load, so the value current in the arguments
        // is the one sent with each request.
        if (getArguments().getString("keyword") != null) {
            keyword = getArguments().getString("keyword");
        }

        // Same values as setList apart from the page number; the fifth value is the constant 1,
        // not sort.
        asyncTask.execute(keyword,
                String.valueOf(page_no),
                "0",
                "0",
                "1",
                "0",
                "0"
        );

    }

    public void setList() {

        // Resets paging so that the next loadMore continues from page 2.
        page_no = 1;
        asyncTask = new SearchDataokeAsyncTask(handler,
                mDataList
        );
        if (getArguments().getString("keyword") != null) {
            keyword = getArguments().getString("keyword");
        }


        asyncTask.execute(keyword,
                String.valueOf(page_no),
                "0",
                "0",
                "1",
                "0",
                "0"
        );


    }

    @Override
    public void onDestroy() {
        // Null when the arguments carried a ChannelName, because no receiver was registered in
        // that case.
        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
        }
        super.onDestroy();
    }

}
