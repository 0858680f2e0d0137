/*
 * Opens the third bottom tab and checks what it shows from the platform through the base class's
 * server: the totals, the order list paged on scroll, a refresh, and what happens with no cookie
 * or with one the server rejects. The fragment runs two tasks, xiaoguoTask and asyncTask. The
 * tests poll the adapter, the total labels and the server's request log until those tasks have
 * run. With no usable cookie, a task sleeps for 10 s, so endSleep cancels it to keep it from
 * holding up later tasks.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchPagesTest.recycler;
import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchPagesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 推广效果 tab: orders and totals from the affiliate platform. */
@RunWith(RobolectricTestRunner.class)
public class XiaoguoFragmentTest extends AppTestBase {
    @Test
    public void ordersWithTheirStatusAndTheTotalsThenTheNextPage() throws Exception {
        XiaoguoFragment tab = openTab();
        RecyclerView orders = recycler(tab.getView().findViewById(R.id.OrderList));
        // Both must be in: the four rows of the first page, and a total that carries its 元 suffix.
        waitFor("the orders and totals", () -> orders.getAdapter().getItemCount() == 4
                && text(tab.getView(), R.id.totalRec).endsWith("元"));
        // Clicks and income (invalid orders left out) of the last 14 days.
        assertEquals("点击数:256", text(tab.getView(), R.id.totalMixClick));
        assertEquals("预计收入:76.08元", text(tab.getView(), R.id.totalRec));
        // Newest first: paid, paid, succeeded, settled; then the next page, with an invalid one.
        View first = row(orders, 0);
        assertEquals("夏季新款雪纺连衣裙女中长款", text(first, R.id.auctionTitle));
        assertEquals("预计收入:13.80元", text(first, R.id.feeString));
        assertEquals("订单付款", text(first, R.id.orderstatus));
        // Scrolling far past the end makes the list ask for page 2 (toPage=2), which appends four
        // more rows.
        orders.scrollBy(0, 100000);
        waitFor("the second page", () -> orders.getAdapter().getItemCount() == 8);
        assertTrue(server.requestLog.toString().contains("&toPage=2"));
        // Rows 2 and 3 are still first-page rows; row 4 is the first row of page 2.
        assertEquals("订单成功", text(row(orders, 2), R.id.orderstatus));
        assertEquals("订单结算", text(row(orders, 3), R.id.orderstatus));
        assertEquals("法式复古碎花连衣裙收腰显瘦", text(row(orders, 4), R.id.auctionTitle));
        assertEquals("订单失效", text(row(orders, 4), R.id.orderstatus));
    }

    @Test
    public void shownAgainItHoldsItsFirstPageOnceAndAViewMadeAgainKeepsOneReceiver() throws Exception {
        XiaoguoFragment tab = openTab();
        RecyclerView orders = recycler(tab.getView().findViewById(R.id.OrderList));
        waitFor("the orders", () -> orders.getAdapter().getItemCount() == 4);
        // Hiding and showing the tab again must not load the first page a second time: 4 rows, not
        // 8.
        tab.setUserVisibleHint(false);
        tab.setUserVisibleHint(true);
        settle();
        assertEquals(4, orders.getAdapter().getItemCount());
        assertEquals("0 -1", SearchPagesTest.madeAgainThenRemoved(tab.getActivity(), tab, "com19.fiter19"));
    }

    @Test
    public void theRefreshButtonShowsTheNewTotals() throws Exception {
        XiaoguoFragment tab = openTab();
        waitFor("the totals", () -> text(tab.getView(), R.id.totalRec).equals("预计收入:76.08元"));
        // A new order today with a fee of 10.00; after the refresh the total goes from 76.08 to
        // 86.08.
        server.orders.put(new JSONObject("{itemId:'556001003',auctionTitle:'面膜',dayOffset:0,time:'23:00:00',fee:'10.00',payStatus:12}"));
        // fb2 is the refresh button on the activity.
        tab.getActivity().findViewById(R.id.fb2).performClick();
        waitFor("the new totals", () -> text(tab.getView(), R.id.totalRec).equals("预计收入:86.08元"));
    }

    @Test
    public void withNoCookieNothingIsAskedFor() throws Exception {
        // With an empty cookie, neither task asks the platform for anything.
        CommonUse.SetParam("TaobaoCookie", "");
        XiaoguoFragment tab = openTab();
        // Both tasks are asleep; ending them keeps them from delaying the tasks of later tests.
        endSleep(tab.xiaoguoTask);
        endSleep(tab.asyncTask);
        assertFalse(server.requestLog.toString().contains("/alimama/"));
        assertEquals(0, tab.mDataList.size());
        // The label keeps its bare prefix, with no count after it.
        assertEquals("点击数:", text(tab.getView(), R.id.totalMixClick));
    }

    @Test
    public void aNologinReplyClearsTheCookie() throws Exception {
        // The server now expects another session, so the cookie that is sent gets a nologin reply.
        server.sessionCookie = "another-session";
        XiaoguoFragment tab = openTab();
        endSleep(tab.xiaoguoTask);
        assertTrue(server.requestLog.toString().contains("/alimama/report/summary.json"));
        // The summary.json reply emptied the cookie, so the second task runs without one.
        assertEquals("", CommonUse.GetParam("TaobaoCookie"));
        endSleep(tab.asyncTask);
        assertFalse("no orders asked for without the cookie", server.requestLog.toString().contains("/orders.json"));
        assertEquals(0, tab.mDataList.size());
        assertEquals("点击数:", text(tab.getView(), R.id.totalMixClick));
    }

    /**
     * Waits until a task sleeps (its 10 s wait without a sign-in), then ends the sleep by
     * cancelling it, so that it holds up no later task.
     */
    private static void endSleep(AsyncTask<?, ?, ?> task) throws Exception {
        // The task's class name, matched exactly against stack frames.
        String name = task.getClass().getName();
        // A thread in TIMED_WAITING with a frame of the task's class is taken to be the task
        // sleeping.
        waitFor(name + " asleep", () -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t ->
                t.getKey().getState() == Thread.State.TIMED_WAITING
                        && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(name))));
        // cancel(true) interrupts the sleeping thread, so the wait ends early.
        task.cancel(true);
        waitFor(name + " ended", () -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static XiaoguoFragment openTab() throws Exception {
        MainActivity main = mainBehindTheCheck();
        ViewGroup tabs = (ViewGroup) main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        // Index 2 is the third bottom tab, 推广效果.
        tabs.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_xaioguo).getVisibility());
        XiaoguoFragment tab = (XiaoguoFragment) main.FragmentXiaoguo;
        // Waits until the fragment's view exists and has been laid out with a height.
        waitFor("the tab shown", () -> tab.getView() != null && tab.getView().getHeight() > 0);
        return tab;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
