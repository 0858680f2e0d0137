package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.os.Looper;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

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
        server = new StandInServer();
        server.start();
        Resource.AlimamaUrl = server.alimamaUrl();
        Resource.ServerUrl = server.serverUrl();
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

    /** Runs the main looper until done holds, for at most 30 seconds. */
    protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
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
