/*
 * Robolectric tests of the 我的 tab's dialogs that change the user's own data. Each test opens the
 * tab through MyTabServerTest.openMyTab, clicks an entry, and works the controls inside the dialog
 * found with inDialog. Results are read from SettingHelper values over main.db19, from row counts
 * in the user's Db19 or the test server's siteGoods, or from the started intent. tapOutside closes
 * a dialog, so reopening it builds it fresh from what was stored.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.SettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchLocalGoodsFragmentTest.goods;
import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchLocalGoodsFragmentTest.row;
import static com.mivimex.taoxiaoxia.taoxoaoxia.SearchLocalGoodsFragmentTest.tapOutside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab's dialogs that work on the user's own data: auto tasks, batch actions, website pid, contact. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void theTwoAutoTasksExcludeEachOtherAndAreStored() throws Exception {
        MainActivity main = MyTabServerTest.openMyTab();
        SettingHelper sh = new SettingHelper(main.db19);
        main.findViewById(R.id.autotask).performClick();
        CheckBox dataoke = inDialog(main, R.id.dataoke_task_isdo), self = inDialog(main, R.id.self_task_isdo);
        // Both boxes start unchecked when nothing has been stored.
        assertFalse(dataoke.isChecked() || self.isChecked());

        dataoke.performClick();
        // Each task's value reads back as 1 or 0 through SettingHelper, joined as dataoke/self.
        assertEquals("1/0", sh.GetValue("DataokeTask") + "/" + sh.GetValue("SelfTask"));
        self.performClick();
        // Checking self unticks dataoke, and both stored values follow the change.
        assertFalse(dataoke.isChecked());
        assertEquals("0/1", sh.GetValue("DataokeTask") + "/" + sh.GetValue("SelfTask"));

        tapOutside(main);
        main.findViewById(R.id.autotask).performClick();
        CheckBox dataoke2 = inDialog(main, R.id.dataoke_task_isdo), self2 = inDialog(main, R.id.self_task_isdo);
        // self2 differs from self, so the dialog was rebuilt and its ticks came from the stored
        // values.
        assertTrue(self2 != self && self2.isChecked() && !dataoke2.isChecked());
        self2.performClick();
        assertEquals("0/0", sh.GetValue("DataokeTask") + "/" + sh.GetValue("SelfTask"));
    }

    @Test
    public void batchResetsStatusAboveOneToOneAndDeletesAllGoodsHereAndOnTheSite() throws Exception {
        Db19 db = userDb(RuntimeEnvironment.getApplication());
        // Statuses 0 to 3 get one goods each, and only g2 is on the site.
        for (int status = 0; status <= 3; status++) {
            goods(db, "g" + status, "商品", 1, status);
        }
        server.siteGoods.put("g2", Collections.<String, String>emptyMap());
        MainActivity main = MyTabServerTest.openMyTab();
        main.findViewById(R.id.piliang).performClick();
        inDialog(main, R.id.resetgoodsstatus1).performClick();
        // Statuses 1, 2 and 3 all end at 1, making three rows, while status 0 stays as the single
        // remaining row.
        assertEquals(3, db.count("goods", "status=1"));
        assertEquals(1, db.count("goods", "status=0"));

        inDialog(main, R.id.deleteallgoods).performClick();
        // The local delete takes effect at once, while the site delete is waited for.
        assertEquals(0, db.count("goods", ""));
        waitFor("the site's delete-all", () -> server.siteGoods.isEmpty());
    }

    @Test
    public void theWebsitePidDialogStoresTheChosenPidAndTicksItOnReopening() throws Exception {
        Db19 db = userDb(RuntimeEnvironment.getApplication());
        row(db, "pids", "adzonePid", "mm_1_2_3", "name", "APP推广位");
        row(db, "pids", "adzonePid", "mm_1_2_4", "name", "网站推广位");
        MainActivity main = MyTabServerTest.openMyTab();
        main.findViewById(R.id.setWebPidLink).performClick();
        RadioGroup pids = inDialog(main, R.id.selectWebPidRadioGroup);
        assertEquals(2, pids.getChildCount());
        // -1 means no button is checked while no WebPid has been stored.
        assertEquals(-1, pids.getCheckedRadioButtonId());
        pids.getChildAt(1).performClick();
        // Child 1 is the second pid, so its adzonePid is the value stored.
        assertEquals("mm_1_2_4", new SettingHelper(main.db19).GetValue("WebPid"));

        tapOutside(main);
        main.findViewById(R.id.setWebPidLink).performClick();
        RadioGroup again = inDialog(main, R.id.selectWebPidRadioGroup);
        // In the rebuilt group, only the stored pid's button is ticked.
        assertTrue(again != pids && ((RadioButton) again.getChildAt(1)).isChecked());
        assertFalse(((RadioButton) again.getChildAt(0)).isChecked());
    }

    @Test
    public void contactOpensTheWebsite() throws Exception {
        MainActivity main = MyTabServerTest.openMyTab();
        main.findViewById(R.id.ContactLine).performClick();
        inDialog(main, R.id.website_line).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        // The website line hands its address to any viewer through ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.company.example", view.getDataString());
    }
}
