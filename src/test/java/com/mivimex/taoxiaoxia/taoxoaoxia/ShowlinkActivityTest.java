/*
 * Drives the link screen three ways: through the main list and the pid dialog, from a hand-built
 * intent, and with a picture URL for the gallery save. Each test first writes goods, pids and
 * links rows into the user database, because the screen looks them up by the GoodsID and adzonePid
 * extras when it starts. The links helper derives the token columns from the links, so the
 * expected clipboard texts can be worked out from the same strings. After each click the copied
 * text is read back from the system clipboard.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchLocalGoodsFragmentTest.goods;
import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchLocalGoodsFragmentTest.list;
import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchLocalGoodsFragmentTest.localTab;
import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchLocalGoodsFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The link screen: one goods' links for one pid, each copied to the clipboard, and the share text. */
@RunWith(RobolectricTestRunner.class)
public class ShowlinkActivityTest extends AppTestBase {
    /**
     * The one pid used by every links row and every intent, so the screen's lookup by GoodsID plus
     * adzonePid always finds a row.
     */
    private static final String PID = "mm_1_2_3";

    @Test
    public void opensFromThePidDialogHidesEmptyLinksAndCopiesEachOne() throws Exception {
        Db19 db = userDb(RuntimeEnvironment.getApplication());
        goods(db, "g1", "连衣裙", 1, 1, "Quan_price", 5.5, "Quan_link", "http://q/g1", "Introduce", "显瘦百搭");
        row(db, "pids", "adzonePid", PID, "name", "APP推广位");
        // The quanTaoToken is empty, and the helper leaves qrCodeUrl empty. These are the two
        // buttons that are checked as GONE below.
        links(db, "g1", "http://c/g1", "http://cl/g1", "");
        MainActivity main = mainBehindTheCheck();
        // Clicking the first local row opens the pid dialog, which shows the pids row by its name.
        // The grid is filled later, hence the wait.
        list(localTab(main)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the pid grid", () -> inDialog(main, R.id.pid_button) != null);
        Button pid = inDialog(main, R.id.pid_button);
        assertEquals("APP推广位", pid.getText().toString());
        pid.performClick();
        // Under Robolectric the click only records the started intent. The test resolves that
        // intent against the manifest and then builds the screen from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowlinkActivity.class.getName(), main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ShowlinkActivity screen = Robolectric.buildActivity(ShowlinkActivity.class, intent).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.quanTaoToken).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.qrCodeUrl).getVisibility());
        int[] buttons = {R.id.couponLink, R.id.clickUrl, R.id.couponLinkTaoToken, R.id.taoToken};
        String[] texts = {"http://cl/g1", "http://c/g1", "\uffe5cl/g1\uffe5", "\uffe5c/g1\uffe5"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(View.VISIBLE, screen.findViewById(buttons[i]).getVisibility());
            screen.findViewById(buttons[i]).performClick();
            assertEquals(texts[i], clip());
        }
        screen.findViewById(R.id.all).performClick();
        // The share text uses the goods row: the price with the 5.5 coupon taken off, the coupon
        // page from Quan_link, the click URL and the Introduce text.
        assertEquals("连衣裙\n下单价:24.5元\n优惠券:5.5元\n领券链接:http://q/g1\n商品链接:http://c/g1\n显瘦百搭", clip());
    }

    @Test
    public void shareTextTakesTheTwoInOneLinkWithoutACouponLinkAndTheItemLinkWithoutACoupon() throws Exception {
        Db19 db = userDb(RuntimeEnvironment.getApplication());
        goods(db, "g2", "T恤", 1, 1, "Quan_price", 5.5);
        links(db, "g2", "http://c/g2", "http://cl/g2", "");
        goods(db, "g3", "袜子", 1, 1);
        links(db, "g3", "http://c/g3", "", "");
        goods(db, "g4", "帽子", 1, 1, "Quan_price", 2.5);
        links(db, "g4", "", "http://cl/g4", "");

        // With a coupon link, the text gives the two-in-one link and its token. 24.5 is the 30
        // from the intent's price extra minus the row's 5.5 coupon.
        assertEquals("T恤\n下单价:24.5元\n优惠券:5.5元\n领券下单二合一:http://cl/g2\n二合一淘口令:\uffe5cl/g2\uffe5\n", share("g2", "T恤"));
        String noCoupon = share("g3", "袜子");
        // g3 has no coupon, so the price stays the full 30.0. Only the start and the end (the item
        // link) are checked.
        assertTrue(noCoupon, noCoupon.startsWith("袜子\n下单价:30.0元\n") && noCoupon.endsWith("元\n商品链接:http://c/g3\n"));
        // g4 has a coupon link but no click URL, and it still gets the two-in-one lines: 30 − 2.5
        // = 27.5.
        assertEquals("帽子\n下单价:27.5元\n优惠券:2.5元\n领券下单二合一:http://cl/g4\n二合一淘口令:\uffe5cl/g4\uffe5\n", share("g4", "帽子"));
        // A coupon amount left empty (the platform gives none): the price, and the item link.
        goods(db, "g7", "手套", 1, 1, "Quan_price", "");
        links(db, "g7", "http://c/g7", "", "");
        assertEquals("手套\n下单价:30.0元\n商品链接:http://c/g7\n", share("g7", "手套"));

        // g5 has no links row for PID, so the screen toasts that this pid's link is missing.
        Robolectric.buildActivity(ShowlinkActivity.class, intent("g5", "无链接")).setup();
        assertEquals("找不到此推广位的链接", ShadowToast.getTextOfLatestToast());
        // A links row with no goods row gives the other toast, the goods not found.
        row(db, "links", "GoodsID", "g5", "adzonePid", PID);
        Robolectric.buildActivity(ShowlinkActivity.class, intent("g5", "无商品")).setup();
        assertEquals("找不到此商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareButtonSavesTheGoodsPictureToTheGallery() throws Exception {
        Db19 db = userDb(RuntimeEnvironment.getApplication());
        goods(db, "g6", "围巾", 1, 1);
        links(db, "g6", "http://c/g6", "", "");
        // The Pic extra points at the server's site so the picture view has an image to load.
        Intent open = intent("g6", "围巾").putExtra("Pic", server.siteUrl() + "/g6.jpg");
        ShowlinkActivity screen = Robolectric.buildActivity(ShowlinkActivity.class, open).setup().get();
        // A positive width means the picture has been laid out; the save needs it to be there.
        waitFor("the picture laid out", () -> screen.findViewById(R.id.sowpic).getWidth() > 0);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        screen.findViewById(R.id.all).performClick();
        File[] saved = pictures.listFiles();
        // Exactly one file is expected, so the public Pictures directory must hold nothing else
        // when the test starts.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    /** A links row as the workers write it: tokens made from the links, no QR code. */
    private static void links(Db19 db, String id, String clickUrl, String couponLink, String quanTaoToken) {
        // Both token columns are made by token() so that the copy and share assertions can compute
        // them. qrCodeUrl is always empty.
        row(db, "links", "GoodsID", id, "adzonePid", PID, "clickUrl", clickUrl, "couponLink", couponLink,
                "taoToken", token(clickUrl), "couponLinkTaoToken", token(couponLink), "quanTaoToken", quanTaoToken,
                "qrCodeUrl", "", "createtime", 1);
    }

    private static String token(String link) {
        return link.isEmpty() ? "" : "\uffe5" + link.substring(7) + "\uffe5";
    }

    /** The intent the pid dialog starts (PidListAdpater). */
    private static Intent intent(String id, String title) {
        // "售价 ￥30" is the base of every expected 下单价. The intent's Quan_price is empty, so any
        // coupon in the share text comes from the goods row.
        return new Intent("android.intent.action.show_link").putExtra("GoodsID", id).putExtra("adzonePid", PID)
                .putExtra("Title", title).putExtra("Pic", "").putExtra("price", "售价 ￥30").putExtra("Quan_price", "");
    }

    private String share(String id, String title) {
        // Builds a fresh screen each call; the all button then puts the share text on the
        // clipboard.
        ShowlinkActivity screen = Robolectric.buildActivity(ShowlinkActivity.class, intent(id, title)).setup().get();
        screen.findViewById(R.id.all).performClick();
        return clip();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Takes the first item of the primary clip; if nothing was copied this throws and the test
        // fails.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
