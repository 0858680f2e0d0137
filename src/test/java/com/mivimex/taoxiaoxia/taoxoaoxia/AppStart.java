/*
 * Drives the app in Robolectric from the splash screen to a signed-in main screen, printing each
 * step with an "[app]" prefix. The main looper's clock is moved by hand: 2.5 seconds for the
 * splash screen, then a single task, then a full idle. This means each printout shows the screen
 * as it is between those steps.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import standin.SignInPage;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): runs it in Robolectric from the splash screen with the stand-ins
 * up, and prints what the screen shows at each step. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        // Starts from an empty TaobaoCookie param, so a sign-in from an earlier run is not carried
        // over.
        CommonUse.SetParam("TaobaoCookie", "");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        say("启动页");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // resolveActivity shows which activity class the splash's intent reaches. It returns null
        // when nothing matches, and this line would then throw.
        say("2.5秒后打开 " + intent.getAction() + " -> "
                + splash.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        // The splash's own intent is reused, so MainActivity receives the same action and extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View webview = main.findViewById(R.id.webview);
        // Blocks until the request log records a request to /api/version, meaning the main
        // screen's update check has gone out.
        waitFor("the update check", () -> server.requestLog.toString().contains("/api/version"));
        screen(main);
        say("登录页: " + ((ShadowWebView) Shadow.extract(webview)).getLastLoadedUrl());

        say("登录后回到: " + SignInPage.signIn((android.webkit.WebView) webview));
        say("TaobaoCookie = " + CommonUse.GetParam("TaobaoCookie"));
        // Runs just one queued main-thread task, so the next printout catches an in-between screen
        // before idle() runs everything that is left.
        shadowOf(Looper.getMainLooper()).runOneTask();
        screen(main);
        shadowOf(Looper.getMainLooper()).idle();
        screen(main);
    }

    private void screen(MainActivity main) {
        // ids and names are parallel arrays, with names[i] labelling ids[i], so the two must be
        // changed together.
        int[] ids = {R.id.taobao, R.id.index, R.id.local_goods, R.id.content_xaioguo, R.id.content_my, R.id.bottomLayout};
        String[] names = {"登录页", "选商品", "已推广", "推广效果", "我的", "底部导航"};
        StringBuilder shown = new StringBuilder("显示:");
        for (int i = 0; i < ids.length; i++) {
            if (main.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown.append(" ").append(names[i]);
            }
        }
        say(shown.toString());
        // The list also holds dialogs that were shown and later dismissed, so isShowing keeps only
        // the open ones. A dialog without the title view is named by its class instead.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text);
            if (d.isShowing()) {
                say("对话框: " + (title != null ? title.getText() : d.getClass().getSimpleName()));
            }
        }
        // This is the latest toast of the whole run, so the same text can be printed again at
        // later steps.
        if (ShadowToast.getTextOfLatestToast() != null) {
            say("提示: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void say(String s) {
        System.out.println("[app] " + s);
    }
}
