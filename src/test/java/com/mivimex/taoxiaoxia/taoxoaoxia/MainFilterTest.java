/*
 * Drives the main screen's filter dialog and refresh button from mainBehindTheCheck. The dialog
 * reads and writes Resource's dpyhq, dxjh, BeginPrice and EndPrice, and confirming reloads only
 * the current view-pager page with that page's own sort. searches() reduces the server log to the
 * goods search requests so they can be compared as strings.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen's filter dialog and refresh button: the filter kept in Resource, the page with its sort reloaded. */
@RunWith(RobolectricTestRunner.class)
public class MainFilterTest extends AppTestBase {

    @Test
    public void theFilterIsKeptAndReloadsOnlyThePageWithItsSort() throws Exception {
        // Set before the screen opens, so the first search carries endPrice=200 and the dialog
        // shows 200.
        Resource.EndPrice = 200;
        MainActivity main = mainBehindTheCheck();
        settle();
        // Page 0 searches jiaoliuqu with sort=1.
        assertEquals("[jiaoliuqu?q=&page=1&dpyhq=0&dxjh=0&sort=1&startPrice=0&endPrice=200]", searches().toString());

        server.requestLog.clear();
        main.findViewById(R.id.dropdownbtn).performClick();
        CheckBox quan = inDialog(main, R.id.IsSearchQuan), plan = inDialog(main, R.id.IsSearchDingxiang);
        EditText start = inDialog(main, R.id.StartPrice), end = inDialog(main, R.id.EndPrice);
        // A start price of 0 shows as an empty field, hence two spaces before 200.
        assertEquals("false false  200", quan.isChecked() + " " + plan.isChecked() + " " + start.getText() + " " + end.getText());
        quan.performClick();
        plan.performClick();
        start.setText("10");
        // An empty end field is stored as 0.
        end.setText("");
        inDialog(main, R.id.filter_confirm).performClick();
        assertEquals("1 1 10 0", Resource.dpyhq + " " + Resource.dxjh + " " + Resource.BeginPrice + " " + Resource.EndPrice);
        settle();
        assertEquals("[jiaoliuqu?q=&page=1&dpyhq=1&dxjh=1&sort=1&startPrice=10&endPrice=0]", searches().toString());

        // The old DialogPlus view must be gone first, or inDialog could find its views instead of
        // the new dialog's.
        waitFor("the dialog to close", () -> main.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container) == null);
        main.findViewById(R.id.dropdownbtn).performClick();
        quan = inDialog(main, R.id.IsSearchQuan);
        plan = inDialog(main, R.id.IsSearchDingxiang);
        start = inDialog(main, R.id.StartPrice);
        end = inDialog(main, R.id.EndPrice);
        // The kept filter is shown again, with an end price of 0 as an empty field.
        assertEquals("true true 10 ", quan.isChecked() + " " + plan.isChecked() + " " + start.getText() + " " + end.getText());
        inDialog(main, R.id.filter_cancel).performClick();

        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle();
        server.requestLog.clear();
        // Page 1 is current, so refresh reloads only that page, with its own endpoint and
        // sortType=3 and the kept filter.
        main.findViewById(R.id.fb2).performClick();
        settle();
        List<String> searches = searches();
        assertEquals(searches.toString(), 1, searches.size());
        assertTrue(searches.get(0), searches.get(0).startsWith("search.json?q=&toPage=1&dpyhq=1&dxjh=1&sortType=3&startPrice=10&endPrice=0"));
    }

    @Test
    public void filteringOnTheChannelPageReloadsNothing() throws Exception {
        MainActivity main = mainBehindTheCheck();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        settle();
        server.requestLog.clear();
        main.findViewById(R.id.dropdownbtn).performClick();
        inDialog(main, R.id.filter_confirm).performClick();
        settle();
        assertEquals("[]", searches().toString());
    }

    /** The goods searches sent to the two servers, without the user's name and key. */
    private List<String> searches() {
        List<String> out = new ArrayList<>();
        // The log is copied because the server may still append to it. Each kept entry loses
        // everything up to its last '/' and its user and key parameters.
        for (String r : new ArrayList<>(server.requestLog)) {
            if (r.contains("/api/jiaoliuqu") || r.contains("/api/dataoke") || r.contains("/items/search.json")) {
                out.add(r.substring(r.lastIndexOf('/') + 1).replace("&user_id=7&appkey=key7", ""));
            }
        }
        return out;
    }
}
