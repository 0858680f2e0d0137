package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.SignInPage;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers for each test, points the app at them and gives it a user, as the
 * membership check would for a member (the check itself always refuses here).
 */
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startStandIns() throws Exception {
        // A new server for every test, so its request log and settings never carry over from an
        // earlier test.
        server = new StandInServer();
        server.start();
        Resource.AlimamaUrl = server.alimamaUrl();
        Resource.ServerUrl = server.serverUrl();
        // Resource fields are static and outlive a test, so a filter set by one test (EndPrice
        // 200, dpyhq2 1) would otherwise show up in the next test's requests.
        Resource.dpyhq = Resource.dxjh = Resource.BeginPrice = Resource.EndPrice = 0;
        Resource.dpyhq2 = Resource.dxjh2 = Resource.BeginPrice2 = Resource.EndPrice2 = 0;
        Resource.IsTaobaoLoginUi = false;
        Resource.LastUpdateGoodsTime = CommonUse.GetUnixTimeLong();
        CommonUse.SetParam("user_id", "7");
        CommonUse.SetParam("appkey", "key7");
        CommonUse.SetParam("service_url", server.siteUrl());
        CommonUse.SetParam("TaobaoCookie", SignInPage.SESSION);
    }

    @After
    public void stopStandIns() {
        server.stop();
    }

    /** The signed-in user's database, as the main screen opens it. */
    protected static Db19 userDb(Context context) {
        // With user_id "7" this opens "7.db", the same file the main screen uses for that user.
        return new Db19(context, CommonUse.GetParam("user_id") + ".db");
    }

    /**
     * The main screen with its session set up as message 3's success branch does it for a member:
     * the database, the search tabs and the bottom bar (the check refuses everyone here, so tests
     * begin behind it). The pid dialog and the workers are left to the tests that need them.
     */
    protected static MainActivity mainBehindTheCheck() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.db19 = userDb(main);
        // These private methods are called by name, so renaming them in MainActivity fails here
        // only at run time, with NoSuchMethodException.
        for (String name : new String[]{"initTopTab", "setupSearchViewPager"}) {
            Method m = MainActivity.class.getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(main);
        }
        Field bottom = MainActivity.class.getDeclaredField("bottomLayout");
        bottom.setAccessible(true);
        ((View) bottom.get(main)).setVisibility(View.VISIBLE);
        main.LayoutTaobao.setVisibility(View.GONE);
        main.LayoutIndex.setVisibility(View.VISIBLE);
        return main;
    }

    /** Runs the main looper until the AsyncTasks started so far (they run one after another) are done. */
    protected static void settle() throws Exception {
        // One idle pass lets handlers on the main looper start their tasks before the marker below
        // is queued.
        waitFor("the main looper", () -> true);
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks in submission order, so this marker runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the tasks started", done::get);
        // Idles once more so the results those tasks post back to the main looper are handled.
        waitFor("their results", () -> true);
    }

    /** A view of the topmost DialogPlus dialog (they are added last to the activity's content). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T inDialog(Activity a, int id) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // The last child added is taken, so with no dialog open the search runs in whatever child
        // is last, such as the screen's own layout.
        return (T) content.getChildAt(content.getChildCount() - 1).findViewById(id);
    }

    /** Runs the main looper until done holds, for at most 30 seconds. */
    protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // A wall-clock limit of 30000 ms. The 50 ms sleeps let the server and worker threads make
        // progress between idle passes.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
