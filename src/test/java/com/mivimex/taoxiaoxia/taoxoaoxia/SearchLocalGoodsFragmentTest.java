/*
 * Robolectric tests of the bottom tab that lists the user's own goods, plus static helpers that
 * other tests in the package reuse. Tests seed the user's Db19 through goods and row, which turn
 * name, value pairs into a written row. They then open MainActivity, switch to bottom tab 1 by
 * clicking its item, and wait for the fragment's RecyclerView to fill. Assertions read the
 * fragment's mDataList or the bound row views, and the test server's siteGoods map holds the goods
 * stored on the site. The adapter test binds rows straight into one view holder, with no screen
 * list involved.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.RecyclerViewAdapterLocalGoodsList;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The 已推广 tab: the user's own goods, newest first, ten a page, searched by keyword, deleted. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalGoodsFragmentTest extends AppTestBase {

    @Test
    public void listsNewestFirstTenAPageAndLoadsTheNextTen() throws Exception {
        Db19 db = userDb(RuntimeEnvironment.getApplication());
        // createtime i runs from 1 to 12, so g12 is the newest and a first page of ten stops at
        // g3.
        for (int i = 1; i <= 12; i++) {
            goods(db, "g" + i, "商品" + i, i, 1);
        }
        MainActivity main = mainBehindTheCheck();
        SearchLocalGoodsFragment page = localTab(main);
        assertEquals(Arrays.asList("g12", "g11", "g10", "g9", "g8", "g7", "g6", "g5", "g4", "g3"), ids(page.mDataList));

        // Scrolling far past the end triggers the load of the next page, which arrives later,
        // hence the wait.
        list(page).scrollBy(0, 100000);
        waitFor("the second page", () -> page.mDataList.size() == 12);
        assertEquals(Arrays.asList("g2", "g1"), ids(page.mDataList).subList(10, 12));
    }

    @Test
    public void searchesTitleAndTagsWithAQuoteInTheKeyword() throws Exception {
        Db19 db = userDb(RuntimeEnvironment.getApplication());
        // Only a and b match kid's: a by its title despite the capital K, b by its tags, while c's
        // kids tag lacks the quote; b sorts first because its createtime 2 is newer.
        goods(db, "a", "Kid's 运动鞋", 1, 1);
        goods(db, "b", "棉袜", 2, 1, "tags", "kid's,袜子");
        goods(db, "c", "儿童帽", 3, 1, "tags", "kids");
        Intent search = new Intent().putExtra("title", "kid's").putExtra("ChannelName", "searchall");
        LocalGoodsActivity screen = Robolectric.buildActivity(LocalGoodsActivity.class, search).setup().get();
        SearchLocalGoodsFragment page = (SearchLocalGoodsFragment) screen.SearchFragment1;
        waitFor("the search", () -> !page.mDataList.isEmpty());
        assertEquals("搜索已推广:kid's", ((TextView) screen.findViewById(R.id.GoodsListTitle)).getText().toString());
        assertEquals(Arrays.asList("b", "a"), ids(page.mDataList));
    }

    @Test
    public void deletingInThePidDialogMarksTheRowAndRemovesItHereAndOnTheSite() throws Exception {
        Db19 db = userDb(RuntimeEnvironment.getApplication());
        goods(db, "g1", "T恤", 1, 0);
        // g2 is newer, so it is row 0; its status 2 reads 已转链, and only g2 is on the site.
        goods(db, "g2", "连衣裙", 2, 2);
        row(db, "pids", "adzonePid", "mm_1_2_3", "name", "APP推广位");
        server.siteGoods.put("g2", Collections.<String, String>emptyMap());
        MainActivity main = mainBehindTheCheck();
        SearchLocalGoodsFragment page = localTab(main);
        View item = list(page).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("已转链", ((TextView) item.findViewById(R.id.HaveAdded)).getText().toString());

        item.performClick();
        // The delete button sits in the dialog the row click opens; the site delete finishes
        // later, so the test waits for siteGoods to empty.
        inDialog(main, R.id.DeleteGoodsBtn).performClick();
        waitFor("the site's delete", () -> server.siteGoods.isEmpty());
        // The row stays in mDataList and on screen, relabelled 已删除, while the database keeps only
        // g1.
        assertEquals("已删除", ((TextView) item.findViewById(R.id.HaveAdded)).getText().toString());
        assertEquals(Arrays.asList("g2", "g1"), ids(page.mDataList));
        assertEquals(Arrays.asList("g1"), ids(db.search("goods", "", "", 1, 10)));
    }

    @Test
    public void aReusedRowShowsItsOwnStatusPictureAndCoupon() throws Exception {
        Activity screen = Robolectric.setupActivity(Activity.class);
        List<JSONObject> rows = Arrays.asList(
                new JSONObject("{GoodsID:'1',Title:'t',Pic:'p1',Org_Price:30,price:30,Quan_price:6.5,Commission_jihua:20,status:1}"),
                new JSONObject("{GoodsID:'2',Title:'t',Pic:'p2',Org_Price:30,price:30,Quan_price:0,Commission_jihua:'',Commission_queqiao:5,status:0}"),
                new JSONObject("{auctionId:'3',title:'t',pictUrl:'p3',zkPrice:30,biz30day:1,tkRate:20,status:0}"));
        // One holder is made and then rebound for every row, so a value left over from an earlier
        // row would show up in the joined text.
        RecyclerViewAdapterLocalGoodsList adapter = new RecyclerViewAdapterLocalGoodsList(screen, rows, 1, null);
        RecyclerViewAdapterLocalGoodsList.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        String shown = "";
        for (int i = 0; i < rows.size(); i++) {
            adapter.onBindViewHolder(holder, i);
            for (int id : new int[]{R.id.HaveAdded, R.id.pic_url_index, R.id.quan_price, R.id.shouru}) {
                shown += ((TextView) holder.itemView.findViewById(id)).getText() + "|";
            }
        }
        // The incomes fit price less coupon, times rate: (30 − 6.5) × 20% = 4.70; 30 × 5% = 1.50
        // from Commission_queqiao when Commission_jihua is empty; 30 × 20% = 6.00 from tkRate.
        // Only status 1 reads 已转链.
        assertEquals("已转链|p1|6.5元|预计收入 4.70元|未转链|p2||预计收入 1.50元|未转链|p3||预计收入 6.00元|", shown);
    }

    // ---- helpers shared with the other tests of these screens ----

    /** A goods row as the add handlers write it, with createtime and status, plus other columns. */
    static void goods(Db19 db, String id, String title, long createtime, int status, Object... more) {
        // Defaults fill every column the screens read, so a test names only the columns it cares
        // about.
        List<Object> kv = new ArrayList<>(Arrays.asList("GoodsID", id, "Title", title, "tags", "", "Pic", "",
                "Org_Price", 40, "price", 30, "Commission_jihua", 20, "Quan_price", 0, "Quan_link", "",
                "Introduce", "", "createtime", createtime, "endtime", createtime + 864000000L, "status", status));
        // Extra pairs go last, so a pair such as the tags passed by the search test overrides the
        // default empty one.
        kv.addAll(Arrays.asList(more));
        row(db, "goods", kv.toArray());
    }

    /** A row of name, value pairs; a later pair overrides an earlier one. */
    static void row(Db19 db, String table, Object... kv) {
        db.replace(table, MyTabServerTest.row(kv));
    }

    static List<String> ids(List<JSONObject> rows) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JSONObject r : rows) {
            // getString throws if a row lacks GoodsID, so this suits only rows in the local shape.
            ids.add(r.getString("GoodsID"));
        }
        return ids;
    }

    /** Taps bottom tab n as the user does. */
    static void tab(MainActivity main, int n) throws Exception {
        ((ViewGroup) main.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(n).performClick();
        waitFor("the tab", () -> true);
    }

    /** The 已推广 tab, opened and loaded. */
    static SearchLocalGoodsFragment localTab(MainActivity main) throws Exception {
        // Index 1 of the bottom bar container is the tab asserted to hold SearchFragment4.
        tab(main, 1);
        SearchLocalGoodsFragment page = (SearchLocalGoodsFragment) main.SearchFragment4;
        // list returns null until the fragment has a view, so this wait polls until rows are laid
        // out.
        waitFor("the local list", () -> list(page) != null && list(page).getChildCount() > 0);
        return page;
    }

    static RecyclerView list(SearchLocalGoodsFragment page) {
        if (page.getView() == null) {
            return null;
        }
        // LocalList's first child wraps the list, and the RecyclerView is that wrapper's first or
        // second child, so both are tried.
        ViewGroup swipe = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.LocalList)).getChildAt(0);
        return (RecyclerView) (swipe.getChildAt(0) instanceof RecyclerView ? swipe.getChildAt(0) : swipe.getChildAt(1));
    }

    /** Taps outside the DialogPlus dialog shown (which closes it) and waits until it is gone. */
    static void tapOutside(Activity a) throws Exception {
        View outside = inDialog(a, com.orhanobut.dialogplus.R.id.dialogplus_outmost_container);
        // A single ACTION_DOWN at the corner lands on the outermost container, which closes the
        // dialog; being detached from the window shows it is gone.
        outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor("the dialog to close", () -> !outside.isAttachedToWindow());
    }
}
