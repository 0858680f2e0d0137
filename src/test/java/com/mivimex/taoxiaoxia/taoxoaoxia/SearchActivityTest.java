/*
 * Robolectric tests of the search screen: how the tab it was opened from shapes the screen, which
 * list screen each search button or hot keyword opens and with which extras, and how a tapped
 * goods row reaches the detail page. Each test drives views by clicks and then reads the intent
 * the activity queued with getNextStartedActivity. It resolves that intent through the package
 * manager to the activity that would handle it, and sometimes builds that activity from the
 * intent. Goods rows are found by walking the view tree for view groups that hold the goods-id
 * text and whose parent is a RecyclerView.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTestBase {

    @Test
    public void fromThePromotedTabASearchOpensTheLocalGoods() throws Exception {
        // Tab 1 is the tab whose searches lead to the user's own goods; its index travels to the
        // search screen as the bottomCurrent extra checked below.
        MainActivity main = mainBehindTheCheck();
        ((BottomNavigationBar) main.findViewById(R.id.bottomLayout)).selectTab(1);
        // Drains every intent queued so far, so the next getNextStartedActivity returns only the
        // one started by the search box click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission request's screen
        }
        main.findViewById(R.id.searchEditText).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("android.intent.action.search_goods", open.getAction());
        // Resolving the custom action through the package manager checks that the manifest routes
        // it to SearchActivity, not just that some intent was sent.
        assertEquals(SearchActivity.class.getName(), main.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertEquals(1, open.getIntExtra("bottomCurrent", -1));

        // The screen is built from the very intent the click produced, so it sees bottomCurrent 1.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.SearchRoutes).getVisibility());
        // The keyword is typed with spaces around it, yet assertRoute expects the title 零食, so the
        // search passes the keyword on trimmed.
        assertRoute(search(search, R.id.SearchLocalBtn, " 零食 "), LocalGoodsActivity.class, null);
        assertRoute(tapHotKeyword(search), LocalGoodsActivity.class, null);
    }

    @Test
    public void fromTheOtherTabsEachPlaceOpensItsListForTheKeyword() throws Exception {
        // searchScreen opens with bottomCurrent 0, so the local button is hidden and searches go
        // to the full goods lists.
        SearchActivity search = searchScreen();
        assertEquals(View.GONE, search.findViewById(R.id.SearchLocalBtn).getVisibility());
        assertRoute(tapHotKeyword(search), GoodsListActivity.class, null);
        LinearLayout hot = (LinearLayout) search.findViewById(R.id.HotKeywords);
        String words = "";
        // Joins the hot keyword labels in child order, each followed by a space, which is why the
        // expected string ends in one.
        for (int i = 0; i < hot.getChildCount(); i++) {
            words += ((TextView) hot.getChildAt(i)).getText() + " ";
        }
        assertEquals("连衣裙 零食 面膜 纸尿裤 坚果 蓝牙耳机 T恤 充电宝 ", words);

        assertRoute(search(search, R.id.SearchAllBtn, "零食"), GoodsListActivity.class, null);
        Intent dataoke = search(search, R.id.SearchDataokeBtn, "零食");
        // The dataoke and jiaoliuqu routes use the same list activity and differ only in the
        // DataType extra.
        assertRoute(dataoke, DataokeListActivity.class, "dataoke");
        // The expected ids are what the test server returns for each source, and the list must
        // show them in that order once loaded.
        shows(Robolectric.buildActivity(DataokeListActivity.class, dataoke).setup().get(), "556005001", "556006001");
        Intent jiaoliuqu = search(search, R.id.SearchJiaoliuquBtn, "零食");
        assertRoute(jiaoliuqu, DataokeListActivity.class, "jiaoliuqu");
        shows(Robolectric.buildActivity(DataokeListActivity.class, jiaoliuqu).setup().get(), "556005001");
    }

    @Test
    public void aGoodsRowsDetailsOpenTheDetailScreenOnItsPage() throws Exception {
        Intent all = search(searchScreen(), R.id.SearchAllBtn, "零食");
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, all).setup().get();
        shows(list, "556005001", "556006001");
        List<View> rows = new ArrayList<>();
        rows(list, rows);
        // Index 1 is 556006001, the second row in the order just asserted, so the detail URL below
        // carries that id.
        rows.get(1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's cancel button carries the 查看详情 label, so tapping it is what opens the
        // details.
        TextView details = (TextView) d.findViewById(cn.pedant.SweetAlert.R.id.cancel_button);
        assertEquals("查看详情", details.getText().toString());
        details.performClick();

        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("android.intent.action.detail", detail.getAction());
        assertEquals(DetailActivity.class.getName(), list.getPackageManager().resolveActivity(detail, 0).activityInfo.name);
        String page = "https://h5.m.taobao.com/awp/core/detail.htm?id=556006001";
        assertEquals(page, detail.getStringExtra("url"));
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.DetailWebView);
        // The shadow records the last URL given to the WebView, which shows the detail screen
        // loads the url extra as it was sent.
        assertEquals(page, ((ShadowWebView) Shadow.extract(web)).getLastLoadedUrl());
    }

    private static SearchActivity searchScreen() {
        Intent open = new Intent("android.intent.action.search_goods").putExtra("bottomCurrent", 0);
        return Robolectric.buildActivity(SearchActivity.class, open).setup().get();
    }

    /** Types the keyword, taps the button and returns the screen it opened. */
    private static Intent search(SearchActivity search, int button, String keyword) {
        ((EditText) search.findViewById(R.id.SearchKeyword)).setText(keyword);
        search.findViewById(button).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    /** Taps 零食 among the hot keywords, once they are there. */
    private static Intent tapHotKeyword(SearchActivity search) throws Exception {
        LinearLayout hot = (LinearLayout) search.findViewById(R.id.HotKeywords);
        // Hot keywords are filled in after the screen opens, so this waits for children before
        // tapping; child 1 is 零食 in the order asserted in the second test.
        waitFor("the hot keywords", () -> hot.getChildCount() > 0);
        hot.getChildAt(1).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    private static void assertRoute(Intent list, Class<?> screen, String dataType) {
        assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(list, 0).activityInfo.name);
        assertEquals("零食", list.getStringExtra("title"));
        assertEquals("searchall", list.getStringExtra("ChannelName"));
        assertEquals(dataType, list.getStringExtra("DataType"));
    }

    private static void shows(Activity list, String... ids) throws Exception {
        waitFor("the goods", () -> !rows(list, null).isEmpty());
        assertEquals(Arrays.asList(ids), rows(list, null));
    }

    /** The goods ids of the list rows the screen shows, top down; their views into rowViews. */
    private static List<String> rows(Activity activity, List<View> rowViews) {
        List<String> ids = new ArrayList<>();
        // Starts at the decor view so rows anywhere in the window are found; rowViews may be null
        // when only the ids are needed.
        collect(activity.getWindow().getDecorView(), ids, rowViews);
        return ids;
    }

    private static void collect(View v, List<String> ids, List<View> rowViews) {
        if (v instanceof ViewGroup) {
            // findViewById also matches descendants, so any ancestor of a row finds the id as
            // well; the parent check keeps only the row itself.
            View id = v.findViewById(R.id.open_iid_GoodsID_index);
            if (id != null && v.getParent() instanceof android.support.v7.widget.RecyclerView) {
                ids.add(((TextView) id).getText().toString());
                if (rowViews != null) {
                    rowViews.add(v);
                }
                // Stops at a row, so an id nested inside it is not counted a second time.
                return;
            }
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), ids, rowViews);
            }
        }
    }
}
