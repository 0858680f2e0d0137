package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

/**
 * Values shared by the screens and the workers for the life of the process: the search filters,
 * the database version, the network and sign-in state, and the addresses of the two servers.
 */
public class Resource {
    // Main screen filter: 1 = only goods with a coupon (dpyhq) or a targeted plan (dxjh); prices
    // in yuan, 0 = no bound.
    public static int dpyhq = 0;
    public static int dxjh = 0;
    public static int BeginPrice = 0;
    public static int EndPrice = 0;
    // The same filter for the list screens.
    public static int dpyhq2 = 0;
    public static int dxjh2 = 0;
    public static int BeginPrice2 = 0;
    public static int EndPrice2 = 0;

    public static int DbVersion = 1;
    public static boolean NetworkStatus = false;
    // True while the sign-in page is shown again after message 7.
    public static boolean IsTaobaoLoginUi = false;
    public static long LastUpdateGoodsTime = 0;

    // The affiliate platform and the vendor's server.
    public static String AlimamaUrl = "https://pub.alimama.com";
    /**
     * Like AlimamaUrl, this has no trailing slash: every Web19 path begins with "/", and WebView19
     * matches pages by an AlimamaUrl prefix.
     */
    public static String ServerUrl = "http://www.company.example";
}
