/*
 * Exercises the four background workers against the base class's server: link conversion per pid,
 * the coupon two-in-one pass, targeted-plan applications, and the upload with its timed sync. Each
 * test inserts pids and goods, starts one worker on the main screen's database and
 * UpdateUiHandler, then polls status columns, links rows or the server's request paths until the
 * worker's loop has acted. State shared between workers and tests is the database, the CommonUse
 * params (TaobaoCookie, service_url) and the static fields of Resource, which the tests set to
 * steer each pass. Every test ends with no goods left due, either by finishing them or by deleting
 * them.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.ApplyDingxiang;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.UploadLinks;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.UrlTrans19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.UrlTrans2in1;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.SettingHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SignInPage;

import static com.mivimex.taoxiaoxia.taoxoaoxia.MyTabServerTest.*;
import static java.util.Collections.frequency;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The four workers, started as the main screen starts them; their threads never end, so each test leaves them idle. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest extends AppTestBase {
    /**
     * Two pids. A goods due for links gets one links row per pid, which is why the link counts
     * below are twice the number of converted goods.
     */
    static final String P1 = "mm_12345678_20001_30001", P2 = "mm_12345678_20003_30004";

    @Test
    public void urlTransWritesALinkForEveryPidOfADueGoodsAndMarksItDone() throws Exception {
        MainActivity main = mainBehindTheCheck();
        Db19 db = withPids(main.db19);
        // No Quan_id, so this goods belongs to UrlTrans19. Its queqiao rate 25 beats the plan rate
        // 15.
        db.insert("goods", row("GoodsID", "556001002", "Source", 1, "Quan_id", "", "Commission_jihua", 15, "Commission_queqiao", 25));
        // a coupon goods waits for its 2-in-1 pass
        db.insert("goods", row("GoodsID", "556001001", "Source", 1, "Quan_id", "c556001001a",
                "Commission_jihua", 20, "Commission_queqiao", 35, "Commission_dingxiang", 30));
        new UrlTrans19(main, db, main.UpdateUiHandler).startUrlTrans();
        waitFor("the links", () -> "1".equals(field(db, "556001002", "taobao_trans")));
        assertEquals("1", field(db, "556001002", "status"));
        // Two rows, both for 556001002 (one per pid), and none for the coupon goods.
        assertEquals(2, db.count("links", ""));
        for (String pid : new String[]{P1, P2}) { // queqiao pays more: source 3
            JSONObject l = link(db, "556001002", pid);
            // src=3 is the queqiao source, which the larger rate chose.
            assertEquals(server.alimamaUrl() + "/click?itemId=556001002&pid=" + pid + "&src=3", l.get("clickUrl"));
            assertTrue(l.getString("taoToken").matches("￥\\w+￥"));
        }
        // Still 0 after the other goods is done, so this worker passes over the coupon goods.
        assertEquals("0", field(db, "556001001", "taobao_trans"));
    }

    @Test
    public void urlTransDoesAGoodsAgainAfterAFailedRequestOrANologinReply() throws Exception {
        MainActivity main = mainBehindTheCheck();
        Db19 db = withPids(main.db19);
        // no plan rate: queqiao pays more
        db.insert("goods", row("GoodsID", "556001002", "Source", 1, "Quan_id", "", "Commission_queqiao", 25));
        // Port 1 on the loopback refuses the connection, so the first pass fails. After two
        // seconds the real URL is restored, and the same goods must be tried again.
        Resource.AlimamaUrl = "http://127.0.0.1:1"; // the first request fails
        new UrlTrans19(main, db, main.UpdateUiHandler).startUrlTrans();
        Thread.sleep(2000);
        Resource.AlimamaUrl = server.alimamaUrl();
        waitFor("the links", () -> "1".equals(field(db, "556001002", "taobao_trans")));
        assertEquals(server.alimamaUrl() + "/click?itemId=556001002&pid=" + P1 + "&src=3", link(db, "556001002", P1).get("clickUrl"));
        // Still two rows: the failed pass wrote none.
        assertEquals(2, db.count("links", ""));

        // the sign-in expires between the two pids of the next goods
        db.insert("goods", row("GoodsID", "556001004", "Source", 1, "Quan_id", "", "Commission_jihua", 25));
        waitFor("the first link", () -> link(db, "556001004", P1) != null);
        // Once the first pid's link exists, the server stops accepting the session. The next
        // request gets a nologin reply, which empties the TaobaoCookie param.
        server.sessionCookie = "another session";
        waitFor("the cookie cleared", () -> CommonUse.GetParam("TaobaoCookie").isEmpty());
        server.sessionCookie = null;
        // Restoring the cookie lets the worker take up this goods again.
        CommonUse.SetParam("TaobaoCookie", SignInPage.SESSION);
        waitFor("the links again", () -> "1".equals(field(db, "556001004", "taobao_trans")));
        assertNotNull(link(db, "556001004", P2));
        // Exactly two rows for the goods, so the P1 link written before the nologin reply was not
        // written twice.
        assertEquals(2, db.count("links", "GoodsID='556001004'"));
    }

    @Test
    public void urlTransAsksForTheSignInWithoutACookieOrOnANologinReply() throws Exception {
        MainActivity main = mainBehindTheCheck();
        // An empty cookie counts as not signed in.
        CommonUse.SetParam("TaobaoCookie", "");
        // Each pass here gets its own database file, so goods left waiting for a sign-in in one do
        // not reach the next worker.
        Db19 noCookie = dueGoods(main, "1.db");
        new UrlTrans19(main, noCookie, main.UpdateUiHandler).startUrlTrans();
        // With no cookie, the worker shows the sign-in layout and hides the index before asking
        // the platform anything, so auction.json is never requested.
        waitFor("the sign-in page", () -> main.LayoutTaobao.getVisibility() == View.VISIBLE);
        assertTrue(Resource.IsTaobaoLoginUi);
        assertEquals(View.GONE, main.LayoutIndex.getVisibility());
        assertFalse(paths(server).contains("/alimama/code/auction.json"));
        noCookie.delete("goods", "", null);

        // signed in again, but the platform no longer knows the session
        Resource.IsTaobaoLoginUi = false;
        main.LayoutTaobao.setVisibility(View.GONE);
        CommonUse.SetParam("TaobaoCookie", SignInPage.SESSION);
        // The cookie is set, but the server now expects another session. The reply is nologin, the
        // page comes up again and the cookie is emptied.
        server.sessionCookie = "another session";
        Db19 expired = dueGoods(main, "2.db");
        new UrlTrans19(main, expired, main.UpdateUiHandler).startUrlTrans();
        waitFor("the sign-in page again", () -> main.LayoutTaobao.getVisibility() == View.VISIBLE);
        assertEquals("", CommonUse.GetParam("TaobaoCookie"));

        // while the sign-in page is up, a nologin reply asks for nothing more
        main.LayoutTaobao.setVisibility(View.GONE);
        CommonUse.SetParam("TaobaoCookie", SignInPage.SESSION);
        Db19 againExpired = dueGoods(main, "3.db");
        new UrlTrans19(main, againExpired, main.UpdateUiHandler).startUrlTrans();
        waitFor("the cookie cleared", () -> CommonUse.GetParam("TaobaoCookie").isEmpty());
        // The pause and the looper idle let anything the worker posted to the main thread run
        // before the layout is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.LayoutTaobao.getVisibility());
        expired.delete("goods", "", null); // the goods wait for a sign-in: leave the workers nothing to do
        againExpired.delete("goods", "", null);
    }

    @Test
    public void urlTrans2in1WritesCouponLinksAndTokensThenUrlTransFillsThemIn() throws Exception {
        MainActivity main = mainBehindTheCheck();
        // P1 and P2 again, so each coupon goods gets two links rows.
        Db19 db = withPids(main.db19);
        db.insert("goods", row("GoodsID", "556001001", "Title", "连衣裙", "Source", 1, "Quan_id", "c556001001a",
                "Quan_condition", "满89元减20元", "Quan_link", "http://coupon/1",
                "Commission_jihua", 20, "Commission_queqiao", 35, "Commission_dingxiang", 30));
        db.insert("goods", row("GoodsID", "556001004", "Title", "耳机", "Source", 1, "Quan_id", "c556001004a",
                "Quan_condition", "满129元减30元", "Quan_link", "http://coupon/4",
                "Commission_jihua", 25, "Commission_queqiao", 0, "Commission_dingxiang", 35));
        // No coupon and already converted, so the two-in-one pass leaves it alone.
        db.insert("goods", row("GoodsID", "556001005", "Quan_id", "", "taobao_trans", 1));
        new UrlTrans2in1(main, db, main.UpdateUiHandler).startUrlTrans2in1();
        // Both coupon goods end with towinone_status and status both set to 1.
        waitFor("the coupon links", () -> db.count("goods", "towinone_status=1 and status=1") == 2);
        assertEquals(4, db.count("links", ""));
        assertEquals(0, db.count("links", "GoodsID='556001005'"));
        JSONObject l = link(db, "556001001", P2);
        // The coupon link is built from Quan_id as activityId, the pid and the GoodsID.
        assertEquals("http://uland.taobao.com/coupon/edetail?activityId=c556001001a&pid=" + P2 + "&itemId=556001001", l.get("couponLink"));
        assertTrue(l.getString("couponLinkTaoToken").matches("￥\\w+￥"));
        assertTrue(l.getString("quanTaoToken").matches("￥\\w+￥"));
        // Each row gets two tokens, and they must differ.
        assertNotEquals(l.get("quanTaoToken"), l.get("couponLinkTaoToken"));

        // the goods whose queqiao rate is the best is now due for the platform's links
        new UrlTrans19(main, db, main.UpdateUiHandler).startUrlTrans();
        waitFor("the platform's links", () -> "1".equals(field(db, "556001001", "taobao_trans")));
        l = link(db, "556001001", P2);
        // The click URL goes into the row that the two-in-one pass made, so the count stays at
        // four.
        assertEquals(server.alimamaUrl() + "/click?itemId=556001001&pid=" + P2 + "&src=3", l.get("clickUrl"));
        assertEquals(4, db.count("links", ""));
        // 556001004 has a queqiao rate of 0 and a targeted rate of 35, which beats the plan's 25,
        // so UrlTrans19 leaves it at 0.
        assertEquals("0", field(db, "556001004", "taobao_trans"));
    }

    @Test
    public void urlTrans2in1WritesTheLinksOfACouponGoodsWithoutTitleOrCondition() throws Exception {
        MainActivity main = mainBehindTheCheck();
        Db19 db = withPids(main.db19);
        // Only GoodsID and Quan_id: no Title, Quan_condition, Quan_link or rates.
        db.insert("goods", row("GoodsID", "556001001", "Quan_id", "c556001001a"));
        new UrlTrans2in1(main, db, main.UpdateUiHandler).startUrlTrans2in1();
        waitFor("the coupon links", () -> "1".equals(field(db, "556001001", "towinone_status")));
        assertEquals(2, db.count("links", ""));
    }

    @Test
    public void applyDingxiangAppliesForTheBestCampaignWhereTheTargetedRateIsBest() throws Exception {
        MainActivity main = mainBehindTheCheck();
        Db19 db = main.db19;
        // The plan link template; each goods fills in a campaignId and a shopkeeperId for the
        // worker to read.
        String plan = "http://pub.alimama.com/myunion.htm?campaignId=%s&shopkeeperId=%s";
        db.insert("goods", row("GoodsID", "556001004", "Commission_jihua", 25, "Commission_queqiao", 0,
                "Commission_dingxiang", 35, "Jihua_link", String.format(plan, "30041", "2001004")));
        // no campaigns listed for this item: its plan link names one
        db.insert("goods", row("GoodsID", "556001003", "Commission_jihua", 30,
                "Commission_dingxiang", 40, "Jihua_link", String.format(plan, "30031", "2001003")));
        // queqiao pays more than the plan
        db.insert("goods", row("GoodsID", "556001001", "Commission_jihua", 20, "Commission_queqiao", 35,
                "Commission_dingxiang", 30, "Jihua_link", String.format(plan, "30011", "2001001")));
        db.insert("goods", row("GoodsID", "556001002", "Commission_jihua", 15, "Commission_dingxiang", 0, "Jihua_link", ""));
        new ApplyDingxiang(main, db, main.UpdateUiHandler).startApplyDingxiang();
        // Three goods reach status 1: the two that applied, and 556001001, whose queqiao rate is
        // best. 556001002 has no targeted rate and no link.
        waitFor("the applications", () -> db.count("goods", "dingxiang_status=1") == 3);
        // Applications follow insertion order. First 30041 for 556001004 (35 beats 25 and 0), then
        // 30031 for 556001003 (40 beats 30). 556001001 applies for nothing.
        assertEquals("[{CampaignID=30041, ShopKeeperID=2001004}, {CampaignID=30031, ShopKeeperID=2001003}]",
                server.appliedCampaigns.toString());
        // The campaign list is fetched twice, matching the two goods that applied.
        assertEquals(2, frequency(paths(server), "/alimama/campaigns.json"));
        assertEquals("0", field(db, "556001002", "dingxiang_status"));
    }

    @Test
    public void applyDingxiangGoesOnPastAGoodsWithoutAPlanRateOrAPlanShopkeeper() throws Exception {
        MainActivity main = mainBehindTheCheck();
        Db19 db = main.db19;
        // No plan rate and no shopkeeperId in the link; the worker must still mark this goods and
        // go on.
        db.insert("goods", row("GoodsID", "556001003", "Commission_dingxiang", 40,
                "Jihua_link", "http://pub.alimama.com/myunion.htm?campaignId=30031"));
        db.insert("goods", row("GoodsID", "556001004", "Commission_jihua", 25, "Commission_dingxiang", 35,
                "Jihua_link", "http://pub.alimama.com/myunion.htm?campaignId=30041&shopkeeperId=2001004"));
        new ApplyDingxiang(main, db, main.UpdateUiHandler).startApplyDingxiang();
        waitFor("both goods", () -> db.count("goods", "dingxiang_status=1") == 2);
        // Only the goods with a full plan link applies.
        assertEquals("[{CampaignID=30041, ShopKeeperID=2001004}]", server.appliedCampaigns.toString());
    }

    @Test
    public void uploadLinksPostsTheWebPidLinkAndStartsTheTimedSync() throws Exception {
        MainActivity main = openMyTab();
        Db19 db = withPids(main.db19);
        // The status 1 goods is the one to upload; the status 0 goods below must not be posted.
        db.insert("goods", row("GoodsID", "556001005", "Title", "充电宝", "status", 1));
        db.insert("goods", row("GoodsID", "556003002", "status", 0));
        for (String id : new String[]{"556001005", "556003002"}) {
            // Each goods gets a links row for both pids.
            db.insert("links", MyTabServerTest.link(id, P1));
            db.insert("links", MyTabServerTest.link(id, P2));
        }
        // Turns on the switch in the autotask dialog, then touches the dialog's outer container to
        // close it. The wait makes sure it is gone before the worker starts.
        main.findViewById(R.id.autotask).performClick();
        inDialog(main, R.id.dataoke_task_isdo).performClick();
        View outside = inDialog(main, com.orhanobut.dialogplus.R.id.dialogplus_outmost_container);
        outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor("the switches closed", () -> !outside.isAttachedToWindow());
        // Zero means no sync has run yet, so the wait below sees the first pass stamp it.
        Resource.LastUpdateGoodsTime = 0;
        new UploadLinks(main, db).startUpload();
        waitFor("the timed sync", () -> Resource.LastUpdateGoodsTime != 0 && paths(server).contains("/vendor/api/dataoke/all"));
        // The first pass's time; the later sleeps count from it in 10 s steps.
        long pass = Resource.LastUpdateGoodsTime;
        Thread.sleep(1000);
        assertEquals("1", field(db, "556001005", "status")); // no WebPid yet: skipped

        main.findViewById(R.id.setWebPidLink).performClick();
        ViewGroup webPids = (ViewGroup) inDialog(main, R.id.selectWebPidRadioGroup);
        webPids.getChildAt(1).performClick(); // P2
        CommonUse.SetParam("service_url", ""); // the pass 10 s on skips for want of a site...
        // At 12 s, the pass due at 10 s has found no site and skipped.
        sleepUntil(pass + 12000);
        CommonUse.SetParam("service_url", server.siteUrl());
        sleepUntil(pass + 18000); // ...and sleeps another 10 s
        // Nothing has been posted even with the site back, because the next pass is not due until
        // 20 s.
        assertTrue(server.siteGoods.isEmpty());
        waitFor("the upload", () -> "2".equals(field(db, "556001005", "status")));
        // Only the status 1 goods is posted, under the chosen P2.
        assertEquals("[556001005]", server.siteGoods.keySet().toString());
        JSONObject posted = new JSONObject(server.siteGoods.get("556001005"));
        // The posted JSON, joined with bars: the WebPid, the P2 click URL, the title, the goods
        // row id and user_id 7.
        assertEquals(P2 + "|http://click/556001005/" + P2 + "|充电宝|" + field(db, "556001005", "id") + "|7",
                fields(posted, "adzonePid", "clickUrl", "Title", "id", "user_id"));
        // The timed sync ran once in this window, and the self/all endpoint was never called.
        assertEquals(1, frequency(paths(server), "/vendor/api/dataoke/all"));
        assertFalse(paths(server).contains("/vendor/api/self/all"));
        new SettingHelper(db).SetValue("DataokeTask", "0");
    }

    private static Db19 withPids(Db19 db) {
        // P2 goes second, the position the upload test picks in the WebPid dialog.
        db.insert("pids", pid(P1));
        db.insert("pids", pid(P2));
        return db;
    }

    /** A database of its own with one pid and one goods due for links. */
    private static Db19 dueGoods(MainActivity main, String name) {
        // A separate database file by name, apart from main.db19. It holds one goods with no
        // coupon and a plan rate of 15, due for UrlTrans19.
        Db19 db = new Db19(main, name);
        db.insert("pids", pid(P1));
        db.insert("goods", row("GoodsID", "556001002", "Source", 1, "Quan_id", "", "Commission_jihua", 15));
        return db;
    }

    private static String field(Db19 db, String goodsId, String name) throws Exception {
        // getString gives the text form of a column, so numeric statuses are compared as "1" and
        // "0".
        return db.getByField("goods", "GoodsID", goodsId).getString(name);
    }

    private static JSONObject link(Db19 db, String goodsId, String pid) {
        // The waits treat a null result as "no such row yet".
        return db.getByWhere("links", "GoodsID=? and adzonePid=?", new String[]{goodsId, pid});
    }

    private static void sleepUntil(long time) throws Exception {
        // Idles the main looper every 50 ms while wall time passes, so anything the workers post
        // to the UI thread runs during the wait.
        while (System.currentTimeMillis() < time) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
