/*
 * Tests the jobs on the 我的 tab that talk to the server: choosing pids, changing the site address,
 * adding one goods by its address and syncing the vendor's goods. Each test opens the tab through
 * openMyTab, writes rows with the small row/pid/link builders, acts on DialogPlus views through
 * inDialog, then waits until the user's Db19 or the server log shows the result. fields() joins
 * column values with '|' and paths() reads request paths, so that assertions compare plain
 * strings.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.*;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.SetAdZone;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import standin.StandInServer;

import static java.util.Collections.frequency;
import static org.junit.Assert.*;

/** The 我的 tab's jobs that go through the servers: pids, the site address, 添加商品 and 批量's sync. */
@RunWith(RobolectricTestRunner.class)
public class MyTabServerTest extends AppTestBase {

    @Test
    public void pidSetupShowsTheFourTabsZonesWithSavedPidsTicked() throws Exception {
        MainActivity main = openMyTab();
        Db19 db = main.db19;
        // A saved pid whose zone 30003 must come back ticked.
        db.insert("pids", pid("mm_12345678_20002_30003"));
        main.findViewById(R.id.setPidsLink).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("正在从服务器读取pid信息!", ((TextView) progress.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        // The zone list is built only after the server answers, in a DialogPlus list.
        waitFor("the pid choice", () -> inDialog(main, com.orhanobut.dialogplus.R.id.dialogplus_list) != null);
        assertFalse(progress.isShowing());
        ListView list = (ListView) inDialog(main, com.orhanobut.dialogplus.R.id.dialogplus_list);
        // The list has header or footer views, so the zones adapter sits inside a
        // HeaderViewListAdapter.
        ListAdapter zones = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        CheckBox[] ticks = new CheckBox[zones.getCount()];
        StringBuilder shown = new StringBuilder(); // tab 2 gcid 8 (30006) is not asked for
        for (int i = 0; i < ticks.length; i++) {
            View row = zones.getView(i, null, list);
            ticks[i] = (CheckBox) row.findViewById(R.id.selectadzone);
            shown.append(((TextView) row.findViewById(R.id.pid_str)).getText()).append(ticks[i].isChecked() ? "+ " : " ");
        }
        // Five zones, and only the one matching the saved pid is ticked.
        assertEquals("APP推广位一 APP推广位二 zone 30003+ 网站推广位 微信推广位 ", shown.toString());
        // Ticking row 4 saves its pid and unticking row 2 deletes the saved one, which leaves one
        // row.
        ticks[4].performClick();
        ticks[2].performClick();
        List<JSONObject> pids = db.search("pids", "", "", 1, 10);
        assertEquals(1, pids.size());
        // The saved row takes its fields from the server's zone: site 20004, zone 30005, gcid 7.
        assertEquals("mm_12345678_20004_30005|微信推广位|20004|30005|7",
                fields(pids.get(0), "adzonePid", "name", "siteid", "adzoneid", "gcid"));
        // a row view reused for another row shows that row's own tick, and writes nothing
        View reused = zones.getView(4, null, list);
        CheckBox tick = (CheckBox) reused.findViewById(R.id.selectadzone);
        assertTrue(tick.isChecked());
        // Binding the reused view to row 3 must reset the tick to row 3's state, which is
        // unticked.
        zones.getView(3, reused, list);
        assertFalse(tick.isChecked());
        zones.getView(4, reused, list);
        assertTrue(tick.isChecked());
        // Rebinding must not change the saved pids.
        assertEquals(pids.toString(), db.search("pids", "", "", 1, 10).toString());

        // the session's start (judgAdzone) asks only when no pid is saved
        new SetAdZone(main, db).judgAdzone();
        // With a pid saved, judgAdzone shows no new dialog, so the latest is still the first
        // progress dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
        db.delete("pids", "", null);
        new SetAdZone(main, db).judgAdzone();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != progress && again.isShowing());
        waitFor("the zones again", () -> !again.isShowing());
        // The count covers the dialog's reads and the read judgAdzone made once the pids were
        // deleted.
        assertEquals(8, frequency(paths(server), "/alimama/adzones.json"));
    }

    @Test
    public void aNewSiteAddressIsStoredAndReportedAndTheAppkeyCopied() throws Exception {
        MainActivity main = openMyTab();
        main.findViewById(R.id.setWebPidLink).performClick();
        EditText address = (EditText) inDialog(main, R.id.service_url);
        assertEquals(server.siteUrl().substring(7), address.getText().toString());
        address.requestFocus();
        // Losing focus with the text unchanged must not send a report.
        address.clearFocus(); // unchanged: not reported
        address.requestFocus();
        address.setText(" shop.example.com ");
        address.clearFocus();
        waitFor("the report", () -> server.reportedServiceUrl != null);
        assertEquals("http://shop.example.com", CommonUse.GetParam("service_url"));
        assertEquals("http://shop.example.com|7|key7", server.reportedServiceUrl + "|"
                + server.domainReport.get("user_id") + "|" + server.domainReport.get("appkey"));
        // Exactly one domain report, from the change.
        assertEquals(1, frequency(paths(server), "/vendor/api/domain"));

        inDialog(main, R.id.appkey).performClick();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // A click on the appkey view copies the key to the clipboard.
        assertEquals("key7", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("成功复制appkey", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addGoodsByAddressWritesOneGoodsWithTheFormsCoupon() throws Exception {
        MainActivity main = openMyTab();
        Db19 db = main.db19;
        // Links saved for two goods. Adding 556001002 removes its link and leaves the other.
        db.insert("links", link("556001002", "mm_1"));
        db.insert("links", link("556001005", "mm_1"));
        main.findViewById(R.id.addGoods).performClick();
        inDialog(main, R.id.addgoods_confirm).performClick();
        // An empty address is refused with a toast before any request.
        assertEquals("商品地址不可为空", ShadowToast.getTextOfLatestToast());

        String address = "https://item.taobao.com/item.htm?id=556001002";
        // The coupon link has both activityId and activity_id. Quan_id ends up as q2, the
        // activityId value.
        addGoods(main, address, "https://uland.taobao.com/coupon/edetail?activityId=q2&activity_id=q1", "5", "好物");
        waitFor("the goods", () -> db.count("goods", "") == 1);
        JSONObject g = db.getByField("goods", "GoodsID", "556001002");
        // A goods added this way gets Source 9 and status 0.
        assertEquals("纯棉短袖T恤男宽松百搭|q2|好物|9|0", fields(g, "Title", "Quan_id", "Introduce", "Source", "status"));
        assertEquals(5, g.getDouble("Quan_price"), 0);
        assertEquals(1, db.count("links", ""));
        assertEquals(1, db.count("links", "GoodsID='556001005'"));
        // The address field is cleared after a successful add.
        assertEquals("", ((EditText) inDialog(main, R.id.taobao_url_add)).getText().toString());

        // a coupon link without its price is dropped, and the price stored as 0
        addGoods(main, address, "https://uland.taobao.com/coupon/edetail?activityId=q3", "", "");
        // Adding the same goods again overwrites its row, and the test waits for the coupon id to
        // empty.
        waitFor("the goods again", () -> db.getByField("goods", "GoodsID", "556001002").getString("Quan_id").isEmpty());
        g = db.getByField("goods", "GoodsID", "556001002");
        // The link is dropped and Introduce keeps its earlier value.
        assertEquals("|好物", fields(g, "Quan_link", "Introduce"));
        assertEquals(0, g.getDouble("Quan_price"), 0);
    }

    @Test
    public void batchSyncsTheVendorsGoods() throws Exception {
        MainActivity main = openMyTab();
        Db19 db = main.db19;
        // Two goods already saved with status 2. The first has the vendor's coupon id and the
        // second has a different one.
        db.insert("goods", row("GoodsID", "556001001", "Title", "mine", "Quan_id", "c556001001a", "status", 2));
        db.insert("goods", row("GoodsID", "556001004", "Title", "mine", "Quan_id", "old", "status", 2));
        main.findViewById(R.id.piliang).performClick();
        inDialog(main, R.id.add_adll_dataoke).performClick();
        assertEquals("同步大淘客商品任务已经提交，系统正在处理...", ShadowToast.getTextOfLatestToast());
        // Nine rows once the sync is done, the two saved goods included.
        waitFor("the vendor's goods", () -> db.count("goods", "") == 9);
        // The goods whose coupon id matched keeps its own title and status.
        assertEquals("mine|2", fields(db.getByField("goods", "GoodsID", "556001001"), "Title", "status"));
        JSONObject changed = db.getByField("goods", "GoodsID", "556001004");
        // The goods with a different coupon is overwritten with the vendor's data and status 0.
        assertEquals("无线蓝牙耳机运动跑步入耳式|c556001004a|大淘客|0", fields(changed, "Title", "Quan_id", "tags", "status"));
        // Ten digits of seconds followed by 000, that is seconds times 1000.
        assertTrue(changed.getString("Quan_time").matches("\\d{10}000"));
    }

    @Test
    public void insertGivesTheNewRowsId() throws Exception {
        // Opened with the application context, so no activity is needed.
        Db19 db = userDb(RuntimeEnvironment.getApplication());
        long id = db.insert("goods", row("GoodsID", "556001001"));
        assertEquals("556001001", db.getById("goods", String.valueOf(id)).getString("GoodsID"));
        // The next insert returns the following row id.
        assertEquals(id + 1, db.insert("goods", row("GoodsID", "556001004")));
    }

    private static void addGoods(MainActivity main, String address, String couponLink, String price, String introduce) {
        ((EditText) inDialog(main, R.id.taobao_url_add)).setText(address);
        ((EditText) inDialog(main, R.id.quan_url_add)).setText(couponLink);
        ((EditText) inDialog(main, R.id.Quan_price_Add)).setText(price);
        ((EditText) inDialog(main, R.id.Introduce)).setText(introduce);
        inDialog(main, R.id.addgoods_confirm).performClick();
    }

    /** The main screen behind the check with its 我的 tab open (Settings wired). */
    static MainActivity openMyTab() throws Exception {
        // Tab 3 is the 我的 tab.
        MainActivity main = mainBehindTheCheck();
        ((BottomNavigationBar) main.findViewById(R.id.bottomLayout)).selectTab(3);
        return main;
    }

    /** A table row from pairs: row("GoodsID", "1", "status", 1). */
    static ContentValues row(Object... kv) {
        ContentValues cv = new ContentValues();
        // Values are stored as strings through String.valueOf. An odd count of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return cv;
    }

    static ContentValues pid(String adzonePid) {
        // "mm_12345678_20002_30003" splits into mm, 12345678, 20002 and 30003, giving siteid
        // 20002, adzoneid 30003 and name "zone 30003".
        String[] p = adzonePid.split("_");
        return row("adzonePid", adzonePid, "name", "zone " + p[3], "siteid", p[2], "adzoneid", p[3], "gcid", "7");
    }

    static ContentValues link(String goodsId, String adzonePid) {
        return row("GoodsID", goodsId, "adzonePid", adzonePid, "clickUrl", "http://click/" + goodsId + "/" + adzonePid);
    }

    static String fields(JSONObject o, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            // opt returns null for a missing column, which appends as "null". Called with no
            // names, substring(1) throws.
            sb.append("|").append(o.opt(n));
        }
        return sb.substring(1);
    }

    /** The paths the stand-in was asked for, in order. */
    static List<String> paths(StandInServer server) {
        List<String> out = new ArrayList<>();
        for (String r : new ArrayList<>(server.requestLog)) {
            // Keeps the second token of each entry, split at a space or '?', which is the path
            // without its query.
            out.add(r.split("[ ?]")[1]);
        }
        return out;
    }
}
