/*
 * Robolectric tests of the first tab's pager pages and of the two goods adapters, with helpers
 * that find a page's RecyclerView, its rows and their ids. page selects a pager item only after
 * every page view exists, then waits for the list to hold a given row count; row scrolls a
 * position into view before returning its holder's view. Tests seed the user's db with promote or
 * direct inserts and drive the screen by clicks. They read results from the list adapters, the
 * test server's request log, the db, the registered broadcast receivers and the toasts shown.
 * Goods rows come in two JSON shapes, keyed by GoodsID or by auctionId, and the tests exercise
 * both.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.RecyclerViewAdapterFirstList;
import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.RecyclerViewAdapterLocalGoodsList;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The first tab's pages (交流区, 人气, 大淘客, channel tiles) and a goods row's 加入推广. */
@RunWith(RobolectricTestRunner.class)
public class SearchPagesTest extends AppTestBase {
    @Test
    public void pagesLoadMarkPromotedGoodsAndLoadMore() throws Exception {
        String promoted = "556005001 556001002 556001004";
        // These ids are saved as promoted before the screen opens, so the first rows of each page
        // can be checked for the mark.
        for (String id : promoted.split(" ")) {
            promote(id);
        }
        MainActivity main = mainBehindTheCheck();
        for (int page = 0; page < 3; page++) {
            // Each of pages 0 to 2 first loads four rows, and the next scroll adds four more, for
            // eight.
            RecyclerView list = page(main, R.id.view_pager, page, 4);
            for (int i = 0; i < 2; i++) {
                // The promoted check is a substring test against the space-joined ids above.
                boolean marked = promoted.contains(ids(list).split(" ")[i]);
                assertEquals(marked ? View.VISIBLE : View.GONE, row(list, i).findViewById(R.id.HaveAdded).getVisibility());
            }
            list.scrollBy(0, 100000);
            waitFor("page " + page + " load more", () -> list.getAdapter().getItemCount() == 8);
            // Clearing toasts makes the next read reflect only the second scroll.
            ShadowToast.reset();
            // A second scroll right after a load comes too soon and is answered with the toast
            // instead of another page.
            list.scrollBy(0, 100000);
            assertEquals("asking again at once", "朋友，稍微慢点刷", ShadowToast.getTextOfLatestToast());
        }
        // 交流区 and 大淘客 ask the vendor by commission (sort 1), 人气 the platform with sort 3.
        List<String> asked = new ArrayList<>();
        // Copies the log so the loop reads a fixed list.
        for (String r : new ArrayList<>(server.requestLog)) {
            if (r.matches(".*/(jiaoliuqu|dataoke|search\\.json)\\?.*")) {
                // Keeps the source name, page number and sort value, e.g.
                // .../search.json?q=x&toPage=2&sortType=3 becomes search 2/3; the page parameter
                // must come before sort, and must not be the first parameter, for the pattern to
                // match.
                asked.add(r.replaceAll(".*/(\\w+)(\\.json)?\\?.*[?&](page|toPage)=(\\d+).*[?&]sort(Type)?=(\\d+).*", "$1 $4/$6"));
            }
        }
        // Each page makes exactly two requests, for pages 1 and 2; the refused third scroll adds
        // none.
        assertEquals("[jiaoliuqu 1/1, jiaoliuqu 2/1, search 1/3, search 2/3, dataoke 1/1, dataoke 2/1]", asked.toString());

        // Shown again, a page holds its first page once.
        for (int page : new int[]{1, 0}) {
            RecyclerView list = page(main, R.id.view_pager, page, 4);
            // Lets any pending load finish, so a first page added on top of old rows would show as
            // more than four.
            settle();
            assertEquals(4, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void pagesMadeAgainKeepOneReceiverAndAResultAfterThePageLeftIsDropped() throws Exception {
        MainActivity main = mainBehindTheCheck();
        SearchLocalGoodsFragmentTest.goods(userDb(main), "g1", "连衣裙", 1, 1);
        page(main, R.id.view_pager, 0, 4);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        // 人气 is removed while its first page is asked for; 大淘客 and 已推广 as well.
        assertEquals("0 -1", madeAgainThenRemoved(main, main.SearchFragment1, "com19.fiter19"));
        assertEquals("0 -1", madeAgainThenRemoved(main, main.SearchDataoke, "com19.fiter19"));
        assertEquals("0 -1", madeAgainThenRemoved(main, SearchLocalGoodsFragmentTest.localTab(main), "com19.fiter19"));
        settle();
    }

    /** Receivers of an action gained once a page's view is made again, then once the page is removed. */
    static String madeAgainThenRemoved(FragmentActivity screen, Fragment page, String action) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counts are taken against this baseline, so receivers registered elsewhere do not affect
        // the result.
        int before = app.getReceiversForIntent(new Intent(action)).size();
        FragmentManager fm = screen.getSupportFragmentManager();
        // commitNow runs each transaction at once, so detaching and then attaching destroys and
        // recreates the page's view before the count.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        int again = app.getReceiversForIntent(new Intent(action)).size() - before;
        fm.beginTransaction().remove(page).commitNow();
        // Returns two deltas; for example, 0 -1 means recreating the view added no receiver and
        // removing the page dropped one.
        return again + " " + (app.getReceiversForIntent(new Intent(action)).size() - before);
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnCouponRateAndPlanLines() throws Exception {
        Activity screen = Robolectric.setupActivity(Activity.class);
        List<JSONObject> rows = new ArrayList<>();
        // Each shape: a goods with a coupon, 定向 and no plan rate, then one without, into the same holder.
        for (String row : new String[]{"GoodsID:'1',Quan_price:6.5,Commission_jihua:0,Commission_dingxiang:45",
                "GoodsID:'2',Quan_price:0,Commission_jihua:20,Commission_dingxiang:0",
                "auctionId:'3',couponAmount:6.5,tkSpecialCampaignIdRateMap:{c3:45}",
                "auctionId:'4',couponAmount:0,tkSpecialCampaignIdRateMap:{}"}) {
            // The shared fields carry both shapes' names, so every row binds in either adapter;
            // the appended part holds the fields that differ.
            rows.add(new JSONObject("{Title:'t',title:'t',Pic:'',pictUrl:'',Org_Price:30,price:30,zkPrice:30,Sales_num:1,"
                    + "biz30day:1,Quan_receive:0,Commission_queqiao:0,tkRate:20,status:0," + row + "}"));
        }
        // The same rows and checks run through both adapters.
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{new RecyclerViewAdapterFirstList(screen, rows, 1),
                new RecyclerViewAdapterLocalGoodsList(screen, rows, 1, null)}) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
            // shape steps by two: rows 0 and 1 are the GoodsID pair, and rows 2 and 3 the
            // auctionId pair; binding the plain row second must clear what the first row showed.
            for (int shape = 0; shape < rows.size(); shape += 2) {
                adapter.onBindViewHolder(holder, shape);
                adapter.onBindViewHolder(holder, shape + 1);
                String shown = "";
                for (int id : new int[]{R.id.quan_line, R.id.dingxiang, R.id.yongjin}) {
                    shown += holder.itemView.findViewById(id).getVisibility() == View.VISIBLE ? "shown " : "hidden ";
                }
                // The message names the adapter and the row, so a failure shows which case left a
                // line visible.
                assertEquals(adapter.getClass().getSimpleName() + " row " + shape, "hidden hidden shown ", shown);
            }
        }
    }

    @Test
    public void aRowWithAnEmptyPlanRateIsBoundAndAnUnreadableAddShowsNoMark() throws Exception {
        Activity screen = Robolectric.setupActivity(Activity.class);
        List<JSONObject> rows = Arrays.asList(
                new JSONObject("{GoodsID:'4',Title:'t',Pic:'',Org_Price:30,Sales_num:1,Quan_price:0,Commission_jihua:''}"),
                // no coupon counts: 加入推广 can't write it
                new JSONObject("{auctionId:'5',title:'t',pictUrl:'',zkPrice:30,reservePrice:40,biz30day:1,tkRate:20,tags:'',sellerId:'1'}"));
        RecyclerViewAdapterFirstList adapter = new RecyclerViewAdapterFirstList(screen, rows, 1);
        RecyclerViewAdapterFirstList.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        adapter.onBindViewHolder(holder, 0);
        // An empty Commission_jihua hides the rate line and leaves the income without a whole
        // part, .00, rather than failing the bind.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.yongjin).getVisibility());
        assertEquals("预计收入 .00元", ((TextView) holder.itemView.findViewById(R.id.shouru)).getText().toString());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.HaveAdded).getVisibility());

        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        // Confirming 加入推广 on a row with no coupon counts writes nothing, so no mark shows and the
        // db has no row for id 5.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.HaveAdded).getVisibility());
        assertNull(userDb(screen).getByField("goods", "GoodsID", "5"));
    }

    @Test
    public void channelTilesOpenTheGoodsListOfTheirChannel() throws Exception {
        MainActivity main = mainBehindTheCheck();
        String[] tile = {"高佣精选 qqhd", "女装精选 nzjh", "母婴优选 muying", "9块9 9k9", "20元封顶 20k", "美食街 hch"};
        // Page 3 holds the six channel tiles, one per entry above.
        RecyclerView tiles = page(main, R.id.view_pager, 3, tile.length);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        for (int i = 0; i < tile.length; i++) {
            row(tiles, i).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            // Each tile sends its label as title and its channel code as ChannelName.
            assertEquals(tile[i], open.getStringExtra("title") + " " + open.getStringExtra("ChannelName"));
            assertEquals(GoodsListActivity.class.getName(), main.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        }
    }

    @Test
    public void addingToPromotionWritesTheGoodsRowFromEitherShape() throws Exception {
        MainActivity main = mainBehindTheCheck();
        Db19 db = userDb(main);
        ContentValues link = new ContentValues();
        link.put("GoodsID", "556001001");
        // A links row for the goods is seeded so the test can check that adding the goods drops
        // its old links.
        db.insert("links", link);
        RecyclerView platform = page(main, R.id.view_pager, 1, 4);
        // Page 1 is 人气, whose rows come from the platform's search; page 2 below is 大淘客, served by
        // the vendor.
        View row = addToPromotion(platform, "夏季新款雪纺连衣裙女中长款");
        assertEquals(View.VISIBLE, row.findViewById(R.id.HaveAdded).getVisibility());
        // Prices, the best campaign rate and its campaign, coupons taken, the page's Source.
        assertEquals("159 89 35 30 30011 c556001001a 700 2", fields(db, "556001001",
                "Org_Price price Commission_queqiao Commission_dingxiang Jihua_link Quan_id Quan_receive Source"));
        assertNull("the goods' old links are dropped", db.getByField("links", "GoodsID", "556001001"));

        RecyclerView vendor = page(main, R.id.view_pager, 2, 4);
        // Quan_time is read from the list row before adding; the stored value is that same text
        // with 000 appended.
        String end = ((RecyclerViewAdapterFirstList) vendor.getAdapter()).dataList.get(0).getString("Quan_time");
        addToPromotion(vendor, "每日坚果混合果仁小包装");
        assertEquals("每日坚果 9.9 9.9 大淘客 " + end + "000 6000 1", fields(db, "556004001",
                "D_title Org_Price price tags Quan_time Quan_receive Source"));
    }

    /** Some fields of a goods row in the user's db, space separated. */
    private static String fields(Db19 db, String id, String names) throws Exception {
        // getString throws for a missing field, so asking for a name the row lacks fails the test.
        JSONObject g = db.getByField("goods", "GoodsID", id);
        StringBuilder sb = new StringBuilder();
        for (String name : names.split(" ")) {
            sb.append(sb.length() == 0 ? "" : " ").append(g.getString(name));
        }
        return sb.toString();
    }

    /** Taps the first row, checks its dialog and confirms 加入推广; returns the row. */
    private static View addToPromotion(RecyclerView list, String title) throws Exception {
        View row = row(list, 0);
        // The row must be unmarked beforehand, so the mark checked after adding is new.
        assertEquals(View.GONE, row.findViewById(R.id.HaveAdded).getVisibility());
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        TextView confirm = (TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals("加入推广", confirm.getText().toString());
        confirm.performClick();
        return row;
    }

    /** A goods row in the user's db, as 加入推广 leaves it. */
    static void promote(String id) {
        ContentValues cv = new ContentValues();
        cv.put("GoodsID", id);
        // Only GoodsID is written, which is enough for the lists to mark the goods as promoted.
        userDb(RuntimeEnvironment.getApplication()).replace("goods", cv);
    }

    /** Shows a page of a screen's pager; returns its list once it holds count rows. */
    static RecyclerView page(Activity screen, int pagerId, int page, int count) throws Exception {
        ViewPager pager = (ViewPager) screen.findViewById(pagerId);
        // The pager's child count equals its page count only once every page view is made, so
        // getView below does not return null.
        waitFor("the pages", () -> pager.getChildCount() == pager.getAdapter().getCount());
        pager.setCurrentItem(page);
        RecyclerView list = recycler(((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView());
        waitFor("page " + page, () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** The goods ids of a goods list, in order, space separated. */
    static String ids(RecyclerView list) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (JSONObject g : ((RecyclerViewAdapterFirstList) list.getAdapter()).dataList) {
            // Falls back to auctionId for rows in the platform shape.
            sb.append(sb.length() == 0 ? "" : " ").append(g.has("GoodsID") ? g.getString("GoodsID") : g.getString("auctionId"));
        }
        return sb.toString();
    }

    /** The list inside a view (a PullLoadMoreRecyclerView's RecyclerView). */
    static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        // Searches depth first; the loop also stops for a view that is not a group, which then
        // yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** The row view at a position, scrolled into view. */
    static View row(RecyclerView list, int position) throws Exception {
        // scrollToPosition only requests a layout, so the holder appears later; the wait covers
        // that.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
