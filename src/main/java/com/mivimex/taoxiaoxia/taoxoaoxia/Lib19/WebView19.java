package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

import android.app.Activity;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The sign-in page in the main screen's WebView. The sign-in service returns to the affiliate
 * platform; when a platform page has finished loading, its cookies are kept as the "TaobaoCookie"
 * param and the handler gets message 2 (waiting dialog), then 3 (set up the session).
 */
public class WebView19 {
    static final String LoginUrl = "https://login.taobao.com/member/login.jhtml?redirectURL=";
    Activity mActivity;
    WebView webView;
    Handler UpdateUiHandler;

    public WebView19(Activity activity, WebView webView, Handler UpdateUiHandler) {
        this.mActivity = activity;
        this.webView = webView;
        this.UpdateUiHandler = UpdateUiHandler;
    }

    public void init() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Cookies must be accepted, or CookieManager has no sign-in cookie to read afterwards.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays in this WebView, so the sign-in redirects keep their
                // cookies here and onPageFinished sees the platform page.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pages on other hosts, including the sign-in page itself, are passed over by this
                // prefix test.
                if (url.startsWith(Resource.AlimamaUrl)) {
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (cookie != null && !cookie.equals("")) {
                        // This runs for every finished platform page, including after reGetCookie,
                        // so the cookie is overwritten and messages 2 and 3 may arrive more than
                        // once.
                        CommonUse.SetParam("TaobaoCookie", cookie);
                        // Messages are handled in the order sent, so the waiting dialog is up
                        // before the session is set up.
                        UpdateUiHandler.sendEmptyMessage(2);
                        UpdateUiHandler.sendEmptyMessage(3);
                    }
                }
            }
        });
    }

    /**
     * Opens the sign-in page, which returns to the affiliate platform after a sign-in.
     */
    public void taobaologin() {
        try {
            // redirectURL is itself an address, so it is encoded to keep its ":" and "/" out of
            // the outer query.
            webView.loadUrl(LoginUrl + URLEncoder.encode(Resource.AlimamaUrl + "/", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the platform page again, so that its cookie is read anew when it has finished.
     */
    public void reGetCookie() {
        webView.loadUrl(Resource.AlimamaUrl + "/");
    }
}
