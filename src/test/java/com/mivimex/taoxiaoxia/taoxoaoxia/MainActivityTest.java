/*
 * Covers MainActivity's sign-in page, update offer, back-key hint and handler messages. Each test
 * either builds a fresh activity, which opens on the sign-in WebView with every section hidden, or
 * starts from mainBehindTheCheck. The WebView's last loaded URL is read through ShadowWebView.
 * Dialogs are found through ShadowDialog, SweetAlert dialogs by their title_text and update offers
 * by the AlertDialog title. settle() and waitFor() drain the AsyncTasks and the looper before the
 * asserts.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import standin.SignInPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * The four content areas that stay hidden while the sign-in page shows.
     */
    private static final int[] SECTIONS = {R.id.index, R.id.local_goods, R.id.content_xaioguo, R.id.content_my};

    @Test
    public void theRefreshButtonBeforeTheSessionAndASecondSetupKeepTheFourSearchPages() throws Exception {
        // Pressing refresh on a screen with no session (no db19, no search pages) must not throw.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.fb2).performClick();
        MainActivity main = mainBehindTheCheck();
        // Message 3 again: the tabs and the search pages are set up a second time.
        for (String name : new String[]{"initTopTab", "setupSearchViewPager"}) {
            Method m = MainActivity.class.getDeclaredMethod(name);
            m.setAccessible(true);
            // Invoking both setup methods a second time, reflectively because they are private,
            // must replace the pages rather than add to them.
            m.invoke(main);
        }
        settle();
        // Four search pages, not eight.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void startsOnTheSignInPageAndOffersOnlyANewerVersion() throws Exception {
        MainActivity same = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : SECTIONS) {
            assertEquals(View.GONE, same.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, same.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.VISIBLE, same.LayoutTaobao.getVisibility());
        // The cookie from AppTestBase is already set, yet the screen still opens on the sign-in
        // page.
        assertEquals(signInPage(), lastUrl((WebView) same.findViewById(R.id.webview)));
        settle();
        // The server's version is not newer, so no offer is shown.
        assertTrue(offers().isEmpty());

        // A first back press only shows the hint (a second one would end the process).
        assertTrue(same.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(same.isFinishing());

        server.setLatestVersion(2, "1.1");
        MainActivity newer = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(1, offers().size());
        AlertDialog offer = offers().get(0);
        // Each call removes one started intent. The loop empties the queue so that the next intent
        // read is the download.
        while (shadowOf(newer).getNextStartedActivity() != null) {
            // the permission request's screen
        }
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(newer).getNextStartedActivity();
        // Confirming the offer opens the download as an ACTION_VIEW intent and closes the dialog.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertFalse(offer.isShowing());
    }

    @Test
    public void signInStoresTheCookieAndTheRefusedCheckStartsNothingBehindIt() throws Exception {
        // An empty cookie forces a real sign-in through the WebView.
        CommonUse.SetParam("TaobaoCookie", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        SignInPage.signIn((WebView) main.findViewById(R.id.webview));
        assertEquals(SignInPage.SESSION, CommonUse.GetParam("TaobaoCookie"));
        // Two dialogs are expected: the initialising progress dialog, then the refusal.
        waitFor("the refusal", () -> ShadowDialog.getShownDialogs().size() == 2);

        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals("正在初始化!", title(shown.get(0)));
        assertFalse(shown.get(0).isShowing());
        assertEquals("您的账户已被暂停\n", title(shown.get(1)));
        assertTrue(shown.get(1).isShowing());
        assertEquals(View.GONE, main.LayoutTaobao.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.GONE, main.LayoutIndex.getVisibility());
        assertNull(main.db19);
        assertNull(main.SearchAdapter1);
        // The refusal leaves all four workers unmade, just as it leaves the database and the
        // search adapter unset.
        assertTrue(main.urltrans == null && main.urltrans2in1 == null && main.applydingxiang == null && main.uploadlinks == null);
        settle();
        // The log is copied because the server may still append to it. No goods, adzone or search
        // request may appear.
        for (String request : new ArrayList<>(server.requestLog)) {
            assertFalse(request, request.matches(".*(/items/|/adzones|/api/jiaoliuqu\\?|/api/dataoke\\?).*"));
        }
    }

    @Test
    public void message7ShowsTheSignInPageAgainUntilTheNextSignIn() throws Exception {
        MainActivity main = mainBehindTheCheck();
        ((BottomNavigationBar) main.findViewById(R.id.bottomLayout)).selectTab(1);
        WebView web = (WebView) main.findViewById(R.id.webview);
        // The page the sign-in returns to, so that a later load of the sign-in page shows up as
        // the last URL.
        web.loadUrl(server.alimamaUrl() + "/"); // where the sign-in returned to
        assertEquals(View.VISIBLE, main.findViewById(R.id.local_goods).getVisibility());

        main.UpdateUiHandler.sendEmptyMessage(7);
        waitFor("the sign-in page", () -> main.LayoutTaobao.getVisibility() == View.VISIBLE);
        for (int id : SECTIONS) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        assertEquals(signInPage(), lastUrl(web));
        assertTrue(Resource.IsTaobaoLoginUi);

        SignInPage.signIn(web);
        // After the second sign-in, IsTaobaoLoginUi goes back to false, which the test takes as
        // message 3 having run.
        waitFor("message 3", () -> !Resource.IsTaobaoLoginUi);
    }

    private String signInPage() throws Exception {
        // The sign-in URL with the server's address, encoded as UTF-8, as its redirect target.
        return "https://login.taobao.com/member/login.jhtml?redirectURL=" + URLEncoder.encode(server.alimamaUrl() + "/", "UTF-8");
    }

    private static String lastUrl(WebView web) {
        return ((ShadowWebView) Shadow.extract(web)).getLastLoadedUrl();
    }

    private static String title(Dialog d) {
        // SweetAlert dialogs keep their title in title_text.
        return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    /** The update offers showing. */
    private static List<AlertDialog> offers() {
        List<AlertDialog> found = new ArrayList<>();
        // Dialogs stay in ShadowDialog's list after closing, so only showing AlertDialogs with the
        // offer's title are counted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && "发现新版本".equals(((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString())) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }
}
