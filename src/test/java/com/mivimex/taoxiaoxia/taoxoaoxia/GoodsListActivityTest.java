/*
 * Exercises GoodsListActivity opened by an intent that carries a title and a ChannelName, either a
 * channel such as "qqhd" or the keyword search "searchall". The tests use SearchPagesTest's
 * helpers to show a view-pager page and read its rows, and check the sort and filter parameters in
 * server.requestLog. The filter dialog writes the "2" fields of Resource (dpyhq2, dxjh2,
 * BeginPrice2, EndPrice2), which are separate from the main screen's filter fields that
 * AppTestBase resets.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.RecyclerViewAdapterFirstList;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchPagesTest.ids;
import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchPagesTest.page;
import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchPagesTest.promote;
import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchPagesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** GoodsListActivity as a channel tile or a keyword search opens it. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListActivityTest extends AppTestBase {
    @Test
    public void aChannelInThreeSortOrders() throws Exception {
        // The goods is promoted before the screen opens, so its row (position 1) is the one
        // expected to show the HaveAdded mark.
        promote("556001002");
        GoodsListActivity screen = open("高佣精选", "qqhd");
        assertEquals("高佣精选", ((TextView) screen.findViewById(R.id.GoodsListTitle)).getText().toString());

        // Page 0 (sort 5): as the platform lists them, the promoted goods marked, then the rest.
        RecyclerView popular = page(screen, R.id.view_pager_goodslist, 0, 4);
        assertEquals("556001001 556001002 556001003 556001004", ids(popular));
        assertEquals(View.VISIBLE, row(popular, 1).findViewById(R.id.HaveAdded).getVisibility());
        assertEquals(View.GONE, row(popular, 0).findViewById(R.id.HaveAdded).getVisibility());
        // Scrolling far past the end makes page 0 load its second page, which adds one row (4 to
        // 5). It shows in the log as "2/5".
        popular.scrollBy(0, 100000);
        waitFor("the next page", () -> popular.getAdapter().getItemCount() == 5);

        // Pages 1 and 2 ask for sales (9) and commission (1); shown again, a page holds its first page once.
        RecyclerView sales = page(screen, R.id.view_pager_goodslist, 1, 4);
        // Showing page 2 loads commission order, and showing page 1 again sends its request once
        // more (the second "1/9").
        page(screen, R.id.view_pager_goodslist, 2, 4);
        page(screen, R.id.view_pager_goodslist, 1, 4);
        settle();
        // The repeated answer must not be appended: page 1 still holds its 4 rows, not 8.
        assertEquals(4, sales.getAdapter().getItemCount());
        List<String> sorts = new ArrayList<>();
        for (String r : new ArrayList<>(server.requestLog)) {
            if (r.contains("/items/channel.json")) {
                // Each channel request is cut down to "toPage/sortType", so
                // "...toPage=2...sortType=5..." becomes "2/5". The pattern expects toPage before
                // sortType in the query.
                sorts.add(r.replaceAll(".*toPage=(\\d+).*sortType=(\\d+).*", "$1/$2"));
            }
        }
        // In order: page 0's first and second pages, then page 1's sales, page 2's commission and
        // page 1's repeated request.
        assertEquals("[1/5, 2/5, 1/9, 1/1, 1/9]", sorts.toString());
    }

    @Test
    public void aKeywordSearchShowsOnePageOfItsGoods() throws Exception {
        // A keyword search puts a prefix before the title, hides the top bar and has a single page
        // instead of the three sort pages.
        GoodsListActivity screen = open("连衣裙", "searchall");
        assertEquals("搜索:连衣裙", ((TextView) screen.findViewById(R.id.GoodsListTitle)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.goodslisttop).getVisibility());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager_goodslist)).getAdapter().getCount());

        RecyclerView list = page(screen, R.id.view_pager_goodslist, 0, 2);
        assertEquals("556001001 556002001", ids(list));
        // The row's JSON comes straight from the adapter's dataList, so the keyword shows up in
        // its tags field.
        assertEquals("夏季新款雪纺连衣裙女中长款", goods(list, 0).getString("title"));
        assertEquals("连衣裙", goods(list, 0).getString("tags"));
    }

    @Test
    public void theFilterReloadsTheCurrentPageOnly() throws Exception {
        GoodsListActivity screen = open("高佣精选", "qqhd");
        RecyclerView popular = page(screen, R.id.view_pager_goodslist, 0, 4);
        RecyclerView sales = page(screen, R.id.view_pager_goodslist, 1, 4);
        // Clearing the log makes the count below cover only what the filter sends.
        server.requestLog.clear();

        screen.findViewById(R.id.dropdownbtn_goodslist).performClick();
        // The filter dialog here is searched through the window's decor view, not through
        // inDialog.
        View dialog = screen.getWindow().getDecorView();
        ((CheckBox) dialog.findViewById(R.id.IsSearchQuan)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.StartPrice)).setText("40");
        ((EditText) dialog.findViewById(R.id.EndPrice)).setText("100");
        dialog.findViewById(R.id.filter_confirm).performClick();
        // A ticked box is stored as 1 and an unticked one as 0, and the price texts are parsed to
        // whole numbers.
        assertEquals("1 0 40 100", Resource.dpyhq2 + " " + Resource.dxjh2 + " " + Resource.BeginPrice2 + " " + Resource.EndPrice2);

        // Sort 9 (sales) with a coupon, 40 to 100 yuan; the other pages keep their lists.
        waitFor("the filtered page", () -> sales.getAdapter().getItemCount() == 2);
        // Page 0 keeps its 4 rows. Only page 1, the last page shown, is reloaded.
        assertEquals(4, popular.getAdapter().getItemCount());
        assertEquals(1, server.requestLog.size());
        // The single request carries the coupon flag, sales sort 9 and both price bounds.
        assertTrue(server.requestLog.get(0).contains("dpyhq=1&dxjh=0&sortType=9&startPrice=40&endPrice=100"));

    }

    @Test
    public void aPriceThatIsNoWholeNumberSetsNoBoundAndAPageMadeAgainKeepsOneReceiver() throws Exception {
        GoodsListActivity channel = open("高佣精选", "qqhd");
        page(channel, R.id.view_pager_goodslist, 0, 4);
        Intent local = new Intent().putExtra("title", "").putExtra("ChannelName", "");
        // The same dialog is checked on two screens. Both have dropdownbtn_goodslist and both
        // write the "2" fields.
        for (Activity screen : new Activity[]{channel, Robolectric.buildActivity(LocalGoodsActivity.class, local).setup().get()}) {
            // The bounds are set to 5 first, so the 0s asserted below show that the dialog wrote
            // them.
            Resource.BeginPrice2 = Resource.EndPrice2 = 5;
            screen.findViewById(R.id.dropdownbtn_goodslist).performClick();
            View dialog = screen.getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.StartPrice)).setText("9.9");
            ((EditText) dialog.findViewById(R.id.EndPrice)).setText("12345678901");
            // "9.9" is not a whole number, and 12345678901 is larger than the int maximum of
            // 2147483647. Both are therefore stored as 0, which means no bound.
            dialog.findViewById(R.id.filter_confirm).performClick();
            assertEquals("0 0", Resource.BeginPrice2 + " " + Resource.EndPrice2);
        }
        // The result of making SearchFragment2 again and removing it, for the
        // "com19.fiter19Activity" action, is compared with the string that SearchPagesTest
        // produces.
        assertEquals("0 -1", SearchPagesTest.madeAgainThenRemoved(channel, channel.SearchFragment2, "com19.fiter19Activity"));
    }

    private static GoodsListActivity open(String title, String channel) {
        // setup() takes the activity through create, start and resume before the tests read its
        // views.
        Intent intent = new Intent("android.intent.action.goods_list").putExtra("title", title).putExtra("ChannelName", channel);
        return Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
    }

    private static JSONObject goods(RecyclerView list, int position) {
        // Throws ClassCastException if the page's adapter is not a RecyclerViewAdapterFirstList.
        return ((RecyclerViewAdapterFirstList) list.getAdapter()).dataList.get(position);
    }
}
