/*
 * A fragment that shows a pull-to-refresh list of orders, with a header of click and income
 * totals. setList starts two async tasks, one given xiaoguoList and one given mDataList, both with
 * the fragment's handler. handleMessage then acts on message code 1 (label each order's status
 * from payStatus and refresh the list), 2 (reload) and 3 (show totals from the first xiaoguoList
 * entry). Refresh and load-more share one 4000 ms throttle. The list is cleared and reloaded when
 * the fragment becomes visible, and also when a "com19.fiter19" broadcast carries a sort equal to
 * this fragment's.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.RecyclerViewAdapterOrderList;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.GetXiaoguoAsyncTask;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.SearchTAokeOrderAsyncTask;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoguoFragment extends Fragment {
    private RecyclerViewAdapterOrderList mRecyclerViewAdapter;
    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;
    public SearchTAokeOrderAsyncTask asyncTask;
    public List<JSONObject> xiaoguoList = new ArrayList<>();
    public List<JSONObject> mDataList = new ArrayList<>();
    private boolean isVisible;
    /**
     * Shared by refresh and load-more, so a load-more within 4000 ms of an accepted refresh is
     * also rejected; starting at 0 lets the first pull through.
     */
    long LastRefreshTime = 0;
    /**
     * setList resets this to 1 and loadMore increments it before sending, so the first load-more
     * asks for page 2.
     */
    int page_no = 1;
    /**
     * Compared with the "sort" extra of incoming broadcasts; only a broadcast carrying 12 reloads
     * this fragment.
     */
    int sort = 12;
    private FilterReceiveBroadCast receiveBroadCast;
    public GetXiaoguoAsyncTask xiaoguoTask;
    TextView totalMixClick, totalRec;

    public XiaoguoFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receiver is registered on the activity each time the view is created, replacing
        // the receiver of the view before; onDestroy unregisters the last.
        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
        }
        receiveBroadCast = new FilterReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com19.fiter19");
        getActivity().registerReceiver(receiveBroadCast, filter);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_xiaoguo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        totalRec = (TextView) view.findViewById(R.id.totalRec);
        totalMixClick = (TextView) view.findViewById(R.id.totalMixClick);
        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.OrderList);
        mPullLoadMoreRecyclerView.setLinearLayout();
        mPullLoadMoreRecyclerView.setStaggeredGridLayout(1);
        // The spinner stays until message 1 calls setPullLoadMoreCompleted.
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mRecyclerViewAdapter = new RecyclerViewAdapterOrderList(getActivity(), mDataList);
        mPullLoadMoreRecyclerView.setAdapter(mRecyclerViewAdapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {

            @Override
            public void onRefresh() {
                // A pull within 4000 of the last accepted pull is rejected; GetUnixTimeLong returns
                // milliseconds.
                long CurrentTime = CommonUse.GetUnixTimeLong();
                // For example, with the last accepted pull at 10000 ms, a pull at 13500 ms gives
                // 3500 < 4000 and is rejected with a "slow down a little" toast; the spinner is
                // stopped so the list doesn't hang.
                if (CurrentTime - LastRefreshTime < 4000) {
                    Toast.makeText(getActivity(), "朋友，稍微慢点刷", Toast.LENGTH_SHORT).show();
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                } else {
                    LastRefreshTime = CurrentTime;
                    if (mDataList != null) {
                        // The list is emptied so the reload begins from page 1 with no old orders.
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
        if (this.getUserVisibleHint()) {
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
        // lazyLoad does nothing unless the fragment was last marked visible.
        if (!isVisible) {
            return;
        }
        mDataList.clear();
        setList();
    }

    protected void onInvisible() {
    }

    /**
     * The Handler is bound to the looper of the thread that creates the fragment, so handleMessage
     * runs there and can update the views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 此处可以更新UI
            if (msg.what == 1) {
                try {
                    for (JSONObject order : mDataList) {
                        // Unknown payStatus codes keep this default "order settled" label, the
                        // same as code 3; for example, 12 becomes "order paid", 13 "order invalid"
                        // and 14 "order succeeded".
                        String orderstatus = "订单结算";
                        int payStatus = order.getInt("payStatus");
                        switch (payStatus) {
                            case 3:
                                orderstatus = "订单结算";
                                break;
                            case 12:
                                orderstatus = "订单付款";
                                break;
                            case 13:
                                orderstatus = "订单失效";
                                break;
                            case 14:
                                orderstatus = "订单成功";
                                break;
                            default:
                                break;
                        }
                        order.put("orderstatus", orderstatus);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mRecyclerViewAdapter.notifyDataSetChanged();
                mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }
            if (msg.what == 2) {
                setList();
            }
            if (msg.what == 3) {
                if (xiaoguoList != null && xiaoguoList.size() > 0) {
                    // Only the first entry is read; it must hold totalMixClick and totalRec, which
                    // are shown as a click count and as expected income in yuan.
                    JSONObject totals = xiaoguoList.get(0);
                    try {
                        totalMixClick.setText("点击数:" + totals.getString("totalMixClick"));
                        totalRec.setText("预计收入:" + totals.getString("totalRec") + "元");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    protected void loadMore() {
        page_no++;
        // Unlike refresh, mDataList is not cleared here; the task is given "30" and the page
        // number, while the task in setList is given no arguments.
        asyncTask = new SearchTAokeOrderAsyncTask(handler, mDataList);
        asyncTask.execute("30", String.valueOf(page_no));
    }

    public void setList() {
        page_no = 1;
        // The totals list is emptied before the new task is given it, so message 3 can't show
        // totals from the previous load.
        xiaoguoList.clear();
        xiaoguoTask = new GetXiaoguoAsyncTask(handler, xiaoguoList);
        xiaoguoTask.execute();
        asyncTask = new SearchTAokeOrderAsyncTask(handler, mDataList);
        asyncTask.execute();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered by the latest onCreateView.
        getActivity().unregisterReceiver(receiveBroadCast);
        super.onDestroy();
    }

    //自定义Receiver
    public class FilterReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int broadcastSort = bundle.getInt("sort");
            // Only a broadcast whose "sort" matches this fragment's sort clears the orders and
            // reloads them.
            if (XiaoguoFragment.this.sort == broadcastSort) {
                if (mDataList != null) {
                    mDataList.clear();
                }
                setList();
            }
        }
    }
}
