/*
 * Stand-in for the sign-in service's page, which is not rebuilt. It plays what the page does after
 * a sign-in: it sets a session cookie for the address the page returns to (its redirectURL) and
 * tells the WebView's client that the returned-to page has finished loading.
 */
package standin;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SignInPage {
    public static final String SESSION = "cookie2=standin-session";

    /** Signs in on the page the WebView shows and returns the address it went back to. */
    public static String signIn(WebView webView) throws UnsupportedEncodingException {
        ShadowWebView page = Shadow.extract(webView);
        String url = page.getLastLoadedUrl();
        String back = URLDecoder.decode(url.substring(url.indexOf("redirectURL=") + "redirectURL=".length()), "UTF-8");
        CookieManager.getInstance().setCookie(back, SESSION + "; path=/");
        page.getWebViewClient().onPageFinished(webView, back);
        return back;
    }
}
