package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.text.format.DateUtils;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's requests to its three servers. Each call returns the reply's body, or "" on failure.
 * Affiliate platform calls go to Resource.AlimamaUrl with the TaobaoCookie param as cookie (a reply
 * holding "nologin" means the sign-in has expired); vendor calls go to Resource.ServerUrl; calls
 * for the user's own website go to the service_url param. Vendor and site calls carry the user_id
 * and appkey params.
 */
public class Web19 {

    //人气搜索: a keyword, or a goods address naming one item; sort 9 by sales, 1 by commission
    public static String SearchAll(String q, int toPage, int dpyhq, int dxjh, int sort, int startPrice, int endPrice) {
        String url = Resource.AlimamaUrl + "/items/search.json?" + Query("q", q, "toPage", toPage, "dpyhq", dpyhq,
                "dxjh", dxjh, "sortType", sort, "startPrice", startPrice, "endPrice", endPrice);
        return CommonUse.GetData(url, CommonUse.GetParam("TaobaoCookie"), new HashMap<String, String>());
    }

    //频道搜索: qqhd, nzjh, muying, 9k9, 20k, hch
    public static String GfSearch(String ChannelName, String q, int toPage, int catIds, int dpyhq, int dxjh, int sort, int startPrice, int endPrice) {
        String url = Resource.AlimamaUrl + "/items/channel.json?" + Query("channel", ChannelName, "q", q, "toPage", toPage,
                "catIds", catIds, "dpyhq", dpyhq, "dxjh", dxjh, "sortType", sort, "startPrice", startPrice, "endPrice", endPrice);
        return CommonUse.GetData(url, CommonUse.GetParam("TaobaoCookie"), new HashMap<String, String>());
    }

    //推广位列表
    public static String GetAdZone(String tab, String gcid) {
        String url = Resource.AlimamaUrl + "/adzones.json?" + Query("tab", tab, "gcid", gcid);
        return CommonUse.GetData(url, CommonUse.GetParam("TaobaoCookie"), new HashMap<String, String>());
    }

    //转链: Source 1 is the common plan, 3 the queqiao plan
    public static String getAuctionCode(String GoodsID, String siteid, String adzoneid, int Source) {
        String url = Resource.AlimamaUrl + "/code/auction.json?" + Query("auctionId", GoodsID, "siteid", siteid,
                "adzoneid", adzoneid, "source", Source);
        return CommonUse.GetData(url, CommonUse.GetParam("TaobaoCookie"), new HashMap<String, String>());
    }

    //淘口令: the token text itself, "" on failure or when the sign-in has expired
    public static String Taokouling(String title, String url) {
        // The trim drops whitespace around the token, so a blank reply becomes "".
        String r = CommonUse.GetData(Resource.AlimamaUrl + "/tools/taokouling?" + Query("title", title, "url", url),
                CommonUse.GetParam("TaobaoCookie"), new HashMap<String, String>()).trim();
        // Only this call clears a "nologin" reply; the other platform calls return the reply as
        // is.
        if (r.contains("nologin")) {
            r = "";
        }
        return r;
    }

    //定向计划列表
    public static String getCommonCampaignByItemId(String itemId) {
        String url = Resource.AlimamaUrl + "/campaigns.json?" + Query("itemId", itemId);
        return CommonUse.GetData(url, CommonUse.GetParam("TaobaoCookie"), new HashMap<String, String>());
    }

    //申请定向计划
    public static String applyForCommonCampaign(String CampaignID, String ShopKeeperID) {
        return CommonUse.PostData(Resource.AlimamaUrl + "/campaigns/apply.json",
                Form(null, "campId", CampaignID, "shopkeeperId", ShopKeeperID),
                CommonUse.GetParam("TaobaoCookie"), new HashMap<String, String>());
    }

    //推广效果: clicks and estimated income of the last days
    public static String getXiaoguo(int days) {
        String url = Resource.AlimamaUrl + "/report/summary.json?" + Query("days", days);
        return CommonUse.GetData(url, CommonUse.GetParam("TaobaoCookie"), new HashMap<String, String>());
    }

    //订单: created from daylimit days ago up to today, one page
    public static String taokeOrders(int daylimit, int toPage) {
        // A new formatter each call, since SimpleDateFormat keeps state and these calls run on
        // worker threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long now = CommonUse.GetUnixTimeLong();
        // DAY_IN_MILLIS is a long, so the product is long arithmetic. Both dates use the local
        // time zone, so daylimit 7 spans eight calendar days, today included.
        String url = Resource.AlimamaUrl + "/report/orders.json?" + Query("startTime",
                sdf.format(new Date(now - daylimit * DateUtils.DAY_IN_MILLIS)), "endTime", sdf.format(new Date(now)), "toPage", toPage);
        return CommonUse.GetData(url, CommonUse.GetParam("TaobaoCookie"), new HashMap<String, String>());
    }

    //交流区搜索
    public static String SearchJiaoliuqu(String q, int toPage, int dpyhq, int dxjh, int sort, int startPrice, int endPrice) {
        return VendorGoods("/api/jiaoliuqu", q, toPage, dpyhq, dxjh, "sort", sort, startPrice, endPrice);
    }

    //大淘客搜索
    public static String SearchDataoke(String q, int toPage, int dpyhq, int dxjh, int sort, int startPrice, int endPrice) {
        return VendorGoods("/api/dataoke", q, toPage, dpyhq, dxjh, "sort", sort, startPrice, endPrice);
    }

    //全部大淘客商品: the whole list after row id (0 for all)
    public static String AllDataokeGoods(String q, int toPage, int dpyhq, int dxjh, int id, double startPrice, double endPrice) {
        // Prices are doubles here and go through toString, so the query carries "0.0" where the
        // int searches send "0".
        return VendorGoods("/api/dataoke/all", q, toPage, dpyhq, dxjh, "id", id, startPrice, endPrice);
    }

    //全部精选区商品: the whole list after row id (0 for all)
    public static String AllSelfGoods(String q, int toPage, int dpyhq, int dxjh, int id, double startPrice, double endPrice) {
        return VendorGoods("/api/self/all", q, toPage, dpyhq, dxjh, "id", id, startPrice, endPrice);
    }

    /**
     * A goods list of the vendor's server: keyword, page, coupon and plan filters, a sort or a row
     * id (orderName, orderValue) and the price bounds.
     */
    private static String VendorGoods(String path, String q, int toPage, int dpyhq, int dxjh, String orderName, int orderValue,
                                      Object startPrice, Object endPrice) {
        // orderName lets one builder send either "sort" or "id" under the same parameter slot.
        String url = Resource.ServerUrl + path + "?" + Query("q", q, "page", toPage, "dpyhq", dpyhq, "dxjh", dxjh,
                orderName, orderValue, "startPrice", startPrice, "endPrice", endPrice,
                "user_id", CommonUse.GetParam("user_id"), "appkey", CommonUse.GetParam("appkey"));
        // Vendor calls send no cookie; the user_id and appkey in the query identify the user.
        return CommonUse.GetData(url, "", new HashMap<String, String>());
    }

    //热门关键词: a JSON array of words
    public static String KeywordList() {
        String url = Resource.ServerUrl + "/api/keywords?" + Query("user_id", CommonUse.GetParam("user_id"),
                "appkey", CommonUse.GetParam("appkey"));
        return CommonUse.GetData(url, "", new HashMap<String, String>());
    }

    //最新版本: {"versionCode":..,"versionName":..,"url":..}
    public static String GetVersion() {
        String url = Resource.ServerUrl + "/api/version?" + Query("user_id", CommonUse.GetParam("user_id"),
                "appkey", CommonUse.GetParam("appkey"));
        return CommonUse.GetData(url, "", new HashMap<String, String>());
    }

    //上报网站地址
    public static String ChangeDomain(String serviceUrl) {
        return CommonUse.PostData(Resource.ServerUrl + "/api/domain",
                Form(null, "service_url", serviceUrl, "user_id", CommonUse.GetParam("user_id"), "appkey", CommonUse.GetParam("appkey")),
                "", new HashMap<String, String>());
    }

    //上传商品和链接到用户网站
    public static String PostLinkData(JSONObject data) {
        // The base address is read from service_url on every call, so a changed site address
        // applies at once.
        return CommonUse.PostData(CommonUse.GetParam("service_url") + "/api/goods/add",
                Form(data, "user_id", CommonUse.GetParam("user_id"), "appkey", CommonUse.GetParam("appkey")),
                "", new HashMap<String, String>());
    }

    //上传未转链商品到用户网站
    public static String PostUnCheckedGoods(JSONObject data) {
        return CommonUse.PostData(CommonUse.GetParam("service_url") + "/api/goods/unchecked",
                Form(data, "user_id", CommonUse.GetParam("user_id"), "appkey", CommonUse.GetParam("appkey")),
                "", new HashMap<String, String>());
    }

    //删除用户网站的一个商品
    public static String UserDeleteGoods(String GoodsID) {
        return CommonUse.PostData(CommonUse.GetParam("service_url") + "/api/goods/delete",
                Form(null, "GoodsID", GoodsID, "user_id", CommonUse.GetParam("user_id"), "appkey", CommonUse.GetParam("appkey")),
                "", new HashMap<String, String>());
    }

    //删除用户网站的全部商品
    public static String UserDeleteAllGoods() {
        return CommonUse.PostData(CommonUse.GetParam("service_url") + "/api/goods/deleteall",
                Form(null, "user_id", CommonUse.GetParam("user_id"), "appkey", CommonUse.GetParam("appkey")),
                "", new HashMap<String, String>());
    }

    /**
     * Key/value pairs as a query string with URL-encoded values: Query("q", "a b", "toPage", 2)
     * gives "q=a+b&toPage=2".
     */
    private static String Query(Object... kv) {
        StringBuilder sb = new StringBuilder();
        try {
            // The test i + 1 < length stops a trailing key that has no value from being read past
            // the end.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // A null value is sent as an empty value rather than as the text "null".
                String value = kv[i + 1] == null ? "" : kv[i + 1].toString();
                // Only values are encoded; keys are used as given, which suits the fixed ASCII
                // names passed here.
                sb.append(kv[i]).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * A POST body: the fields of data (may be null) and then the pairs kv, every value
     * URL-encoded here, so PostData sends them unchanged and the server decodes all alike. A JSON
     * null is sent as "".
     */
    private static JSONObject Form(JSONObject data, String... kv) {
        JSONObject param = new JSONObject();
        try {
            if (data != null) {
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object value = data.opt(key);
                    // JSONObject.NULL is checked as well, because its toString would send the text
                    // "null".
                    String s = (value == null || value == JSONObject.NULL) ? "" : value.toString();
                    param.put(key, URLEncoder.encode(s, "UTF-8"));
                }
            }
            // The pairs are added after data, so user_id and appkey replace any field of the same
            // name in data.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                param.put(kv[i], URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            // On an exception the fields already added are still returned.
            e.printStackTrace();
        }
        return param;
    }
}
