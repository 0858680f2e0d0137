/*
 * Stand-in for the three servers the app talks to, for tests and the start command only; none of
 * them can be had here. One HttpServer on 127.0.0.1 (a free port) plays:
 *   /alimama  the affiliate platform (an ad service): a plain stand-in that computes its answers
 *             from its data and the request; a request without a cookie gets {"nologin":true};
 *   /vendor   the vendor's server: a small working replacement (goods lists, hot keywords, newest
 *             app version, the reported site address);
 *   /site     the user's own website: a small working replacement that keeps the goods it is sent;
 *   /img      a tiny picture for every goods and QR code address.
 * Point Resource.AlimamaUrl at alimamaUrl(), Resource.ServerUrl at serverUrl() and the
 * service_url param at siteUrl(). Data is read at start from stubs/server/standin/data/ (relative
 * to the working directory, the project root). State a test may read or set is in public fields.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    public static final String DATA_DIR = "stubs/server/standin/data/";
    // A 1x1 PNG, served for every /img address.
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final Pattern ID_IN_URL = Pattern.compile("[?&]id=(\\d+)");

    /** Goods per page of every paged answer (searches, channels, orders). */
    public volatile int pageSize = 4;
    /** When set, an affiliate request whose Cookie header lacks this text gets nologin. */
    public volatile String sessionCookie = null;
    /** The newest app version the vendor's server offers. */
    public volatile int versionCode = 1;
    public volatile String versionName = "1.0";
    /** The site address last reported (ChangeDomain), and that report's fields. */
    public volatile String reportedServiceUrl = null;
    public volatile Map<String, String> domainReport = null;
    /** Campaigns applied for on the affiliate platform: {CampaignID, ShopKeeperID} each. */
    public final List<Map<String, String>> appliedCampaigns = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The user's site: GoodsID to the fields last posted. */
    public final Map<String, Map<String, String>> siteGoods = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** Every request as "METHOD /path?query", in arrival order. */
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());

    private final String dataDir;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl = "";
    /** The platform's orders (orders.json), read again for every answer. */
    public JSONArray orders;
    private JSONArray goods, adzones, clicks, keywords;
    private JSONObject campaigns;

    public StandInServer() {
        this(DATA_DIR);
    }

    public StandInServer(String dataDir) {
        this.dataDir = dataDir;
    }

    /** Reads the data, starts serving and returns the base address, e.g. http://127.0.0.1:40123. */
    public String start() throws IOException {
        try {
            goods = data("goods.json").getJSONArray("goods");
            adzones = data("adzones.json").getJSONArray("adzones");
            campaigns = data("campaigns.json").getJSONObject("campaigns");
            orders = data("orders.json").getJSONArray("orders");
            clicks = data("orders.json").getJSONArray("clicks");
            keywords = data("keywords.json").getJSONArray("keywords");
            for (int i = 0; i < goods.length(); i++) {
                goods.getJSONObject(i).put("row", i + 1); // the vendor's row id
            }
        } catch (JSONException e) {
            throw new IOException("bad stand-in data: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String alimamaUrl() {
        return baseUrl + "/alimama";
    }

    public String serverUrl() {
        return baseUrl + "/vendor";
    }

    public String siteUrl() {
        return baseUrl + "/site";
    }

    public void setLatestVersion(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        requestLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        int code = 200;
        String body;
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", PNG);
                return;
            } else if (path.startsWith("/alimama/")) {
                body = alimama(path.substring(8), p, ex.getRequestHeaders().getFirst("Cookie"));
            } else if (path.startsWith("/vendor/")) {
                body = vendor(path.substring(7), p);
            } else if (path.startsWith("/site/")) {
                body = site(path.substring(5), p);
            } else {
                body = null;
            }
            if (body == null) {
                code = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            code = 500;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        String type = body.startsWith("{") || body.startsWith("[") ? "application/json" : "text/plain";
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    // ---- the affiliate platform ----

    private String alimama(String path, Map<String, String> p, String cookie) throws JSONException {
        String session = sessionCookie;
        if (cookie == null || cookie.trim().isEmpty() || (session != null && !cookie.contains(session))) {
            return "{\"nologin\":true}";
        }
        switch (path) {
            case "/items/search.json":
            case "/items/channel.json": {
                JSONArray list = new JSONArray();
                for (JSONObject g : page(select(p.get("channel"), null, p), p.get("toPage"))) {
                    list.put(auction(g, str(p, "q")));
                }
                return new JSONObject().put("data", new JSONObject().put("pageList", list)).toString();
            }
            case "/adzones.json": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < adzones.length(); i++) {
                    JSONObject z = adzones.getJSONObject(i);
                    if (z.getString("tab").equals(str(p, "tab")) && z.getString("gcid").equals(str(p, "gcid"))) {
                        list.put(new JSONObject().put("adzonePid", z.getString("adzonePid")).put("name", z.getString("name"))
                                .put("siteid", z.getString("siteid")).put("adzoneid", z.getString("adzoneid")).put("gcid", z.getString("gcid")));
                    }
                }
                return new JSONObject().put("data", new JSONObject().put("pagelist", list)).toString();
            }
            case "/code/auction.json":
                return auctionCode(str(p, "auctionId"), str(p, "siteid"), str(p, "adzoneid"), (int) num(p, "source"));
            case "/tools/taokouling":
                return token(str(p, "title") + "|" + str(p, "url"));
            case "/campaigns.json": {
                JSONArray list = campaigns.optJSONArray(str(p, "itemId"));
                return new JSONObject().put("data", list == null ? new JSONObject() : list).toString();
            }
            case "/campaigns/apply.json": {
                Map<String, String> applied = new LinkedHashMap<>();
                applied.put("CampaignID", str(p, "campId"));
                applied.put("ShopKeeperID", str(p, "shopkeeperId"));
                appliedCampaigns.add(applied);
                return new JSONObject().put("ok", true).put("data", new JSONObject(applied)).toString();
            }
            case "/report/orders.json":
                return ordersPage(str(p, "startTime"), str(p, "endTime"), p.get("toPage"));
            case "/report/summary.json":
                return summary((int) num(p, "days"));
            default:
                return null;
        }
    }

    /** A goods in the platform's search shape; words of q are highlighted in the title. */
    private JSONObject auction(JSONObject g, String q) throws JSONException {
        String id = g.getString("id");
        JSONObject c = g.optJSONObject("coupon");
        JSONObject o = new JSONObject();
        o.put("auctionId", Long.parseLong(id));
        o.put("title", highlight(g.getString("title"), q));
        o.put("pictUrl", baseUrl + "/img/" + id + ".png");
        o.put("zkPrice", g.getDouble("zkPrice"));
        o.put("reservePrice", g.getDouble("reservePrice"));
        o.put("biz30day", g.getInt("sales"));
        o.put("tkRate", g.getDouble("tkRate"));
        o.put("eventRate", g.optDouble("eventRate", 0));
        o.put("tkSpecialCampaignIdRateMap", rateMap(g));
        o.put("couponActivityId", c == null ? "" : c.getString("id"));
        o.put("couponAmount", c == null ? 0 : c.getDouble("amount"));
        o.put("couponTotalCount", c == null ? 0 : c.getInt("total"));
        o.put("couponLeftCount", c == null ? 0 : c.getInt("left"));
        o.put("couponInfo", c == null ? "" : c.getString("info"));
        o.put("couponLink", c == null ? "" : couponLink(g, null));
        o.put("couponShortLink", c == null ? "" : baseUrl + "/alimama/s/" + hash(couponLink(g, null)));
        o.put("couponEffectiveEndTime", c == null ? "" : LocalDate.now().plusDays(c.getInt("endDays")).toString());
        o.put("sellerId", Long.parseLong(g.getString("sellerId")));
        return o;
    }

    /** Campaign id to rate: the goods' plan and the campaigns listed for it. */
    private JSONObject rateMap(JSONObject g) throws JSONException {
        JSONObject map = new JSONObject();
        JSONObject plan = g.optJSONObject("plan");
        if (plan != null) {
            map.put(plan.getString("campaignId"), plan.getDouble("rate"));
        }
        JSONArray list = campaigns.optJSONArray(g.getString("id"));
        for (int i = 0; list != null && i < list.length(); i++) {
            map.put(list.getJSONObject(i).getString("CampaignID"), list.getJSONObject(i).getDouble("commissionRate"));
        }
        return map;
    }

    /** Links for one goods and one zone; an unknown goods gets empty data. */
    private String auctionCode(String itemId, String siteid, String adzoneid, int source) throws JSONException {
        JSONObject g = find(itemId);
        if (g == null) {
            return new JSONObject().put("data", new JSONObject()).put("info", new JSONObject().put("message", "no such item")).toString();
        }
        String member = adzones.getJSONObject(0).getString("adzonePid").split("_")[1];
        String pid = "mm_" + member + "_" + siteid + "_" + adzoneid;
        for (int i = 0; i < adzones.length(); i++) {
            JSONObject z = adzones.getJSONObject(i);
            if (z.getString("siteid").equals(siteid) && z.getString("adzoneid").equals(adzoneid)) {
                pid = z.getString("adzonePid");
            }
        }
        // alimama() has no case for the click, short-link and coupon addresses built here, so a
        // request for one gets 404 here, or nologin without a cookie. The platform's own links of
        // these kinds lead on to the goods.
        String clickUrl = baseUrl + "/alimama/click?itemId=" + itemId + "&pid=" + pid + "&src=" + source;
        String couponLink = g.has("coupon") ? couponLink(g, pid) : "";
        JSONObject d = new JSONObject();
        d.put("taoToken", token(clickUrl));
        d.put("qrCodeUrl", baseUrl + "/img/qr/" + hash(clickUrl) + ".png");
        d.put("clickUrl", clickUrl);
        d.put("shortLinkUrl", baseUrl + "/alimama/s/" + hash(clickUrl));
        d.put("couponLink", couponLink);
        d.put("couponLinkTaoToken", couponLink.equals("") ? "" : token(couponLink));
        return new JSONObject().put("data", d).toString();
    }

    private String couponLink(JSONObject g, String pid) throws JSONException {
        return baseUrl + "/alimama/coupon?activityId=" + g.getJSONObject("coupon").getString("id")
                + "&itemId=" + g.getString("id") + (pid == null ? "" : "&pid=" + pid);
    }

    /** Orders whose day lies in [start, end] (yyyy-MM-dd, either may be empty), newest first, one page. */
    private String ordersPage(String start, String end, String toPage) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            String day = LocalDate.now().minusDays(o.getInt("dayOffset")).toString();
            if ((start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                list.add(new JSONObject().put("auctionId", o.getString("itemId")).put("auctionTitle", o.getString("auctionTitle"))
                        .put("createTime", day + " " + o.getString("time")).put("feeString", o.getString("fee"))
                        .put("payStatus", o.getInt("payStatus")));
            }
        }
        Collections.sort(list, (a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        JSONArray out = new JSONArray();
        for (JSONObject o : page(list, toPage)) {
            out.put(o);
        }
        return new JSONObject().put("data", new JSONObject().put("paymentList", out)).toString();
    }

    /** Clicks and income (orders not invalid, status 13 left out) of the last days, today included. */
    private String summary(int days) throws JSONException {
        int totalClick = 0;
        double totalRec = 0;
        for (int i = 0; i < clicks.length(); i++) {
            if (clicks.getJSONObject(i).getInt("dayOffset") < days) {
                totalClick += clicks.getJSONObject(i).getInt("count");
            }
        }
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getInt("dayOffset") < days && o.getInt("payStatus") != 13) {
                totalRec += Double.parseDouble(o.getString("fee"));
            }
        }
        JSONObject countMap = new JSONObject().put("totalMixClick", totalClick)
                .put("totalRec", String.format(Locale.US, "%.2f", totalRec));
        return new JSONObject().put("data", new JSONObject().put("countMap", countMap)).toString();
    }

    // ---- the vendor's server ----

    private String vendor(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/api/jiaoliuqu":
            case "/api/dataoke":
                return vendorList(page(select(null, path.substring(5), p), p.get("page")));
            case "/api/dataoke/all":
            case "/api/self/all": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject g : select(null, path.substring(5, path.length() - 4), p)) {
                    if (g.getInt("row") > num(p, "id")) {
                        list.add(g);
                    }
                }
                return vendorList(list);
            }
            case "/api/keywords":
                return keywords.toString();
            case "/api/version":
                // No route answers /vendor/download, so the offered address gives 404 here. A real
                // update check would point to the app file there.
                return new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
                        .put("url", baseUrl + "/vendor/download/taoxiaoxia.apk").toString();
            case "/api/domain":
                reportedServiceUrl = str(p, "service_url");
                domainReport = Collections.unmodifiableMap(new LinkedHashMap<>(p));
                return "{\"status\":1}";
            default:
                return null;
        }
    }

    /** Goods in the vendor's shape: {"data":[...]}. */
    private String vendorList(List<JSONObject> list) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : list) {
            JSONObject c = g.optJSONObject("coupon");
            JSONObject plan = g.optJSONObject("plan");
            String id = g.getString("id");
            JSONObject o = new JSONObject();
            o.put("id", g.getInt("row"));
            o.put("GoodsID", id);
            o.put("Title", g.getString("title"));
            o.put("D_title", g.getString("shortTitle"));
            o.put("Pic", baseUrl + "/img/" + id + ".png");
            o.put("cid", g.getInt("cid"));
            o.put("Org_Price", g.getDouble("zkPrice"));
            o.put("IsTmall", g.getInt("isTmall"));
            o.put("Dsr", g.getDouble("dsr"));
            o.put("SellerID", g.getString("sellerId"));
            o.put("Commission_jihua", g.getDouble("tkRate"));
            o.put("Commission_queqiao", g.optDouble("eventRate", 0));
            o.put("Commission_dingxiang", plan == null ? 0 : plan.getDouble("rate"));
            o.put("Jihua_link", plan == null ? "" : "http://pub.alimama.com/myunion.htm?campaignId="
                    + plan.getString("campaignId") + "&shopkeeperId=" + plan.getString("shopkeeperId"));
            o.put("Introduce", g.optString("introduce"));
            o.put("Quan_id", c == null ? "" : c.getString("id"));
            o.put("Quan_price", c == null ? 0 : c.getDouble("amount"));
            o.put("Sales_num", g.getInt("sales"));
            o.put("Quan_time", c == null ? "" : String.valueOf(LocalDate.now().plusDays(c.getInt("endDays"))
                    .atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toEpochSecond()));
            o.put("Quan_receive", c == null ? 0 : c.getInt("total") - c.getInt("left"));
            o.put("Quan_condition", c == null ? "" : c.getString("info"));
            o.put("Quan_link", c == null ? "" : couponLink(g, null));
            o.put("Quan_m_link", c == null ? "" : baseUrl + "/alimama/s/" + hash(couponLink(g, null)));
            o.put("Quan_surplus", c == null ? 0 : c.getInt("left"));
            out.put(o);
        }
        return new JSONObject().put("data", out).toString();
    }

    // ---- the user's website ----

    private String site(String path, Map<String, String> p) {
        String id = str(p, "GoodsID");
        switch (path) {
            case "/api/goods/add":
                if (id.isEmpty()) {
                    return "{\"status\":0,\"msg\":\"GoodsID missing\"}";
                }
                siteGoods.put(id, Collections.unmodifiableMap(new LinkedHashMap<>(p)));
                return "{\"status\":1}";
            case "/api/goods/delete":
                siteGoods.remove(id);
                return "{\"status\":1}";
            case "/api/goods/deleteall":
                siteGoods.clear();
                return "{\"status\":1}";
            default:
                return null;
        }
    }

    // ---- goods selection ----

    /**
     * Goods of a channel and/or vendor list matching the request: q (words in the title, or a goods
     * address whose id= names one item), dpyhq (coupon), dxjh (targeted plan), startPrice/endPrice
     * (0 = no bound), catIds; sorted by sort/sortType: 9 sales, 1 commission, else as stored.
     */
    private List<JSONObject> select(String channel, String list, Map<String, String> p) throws JSONException {
        String q = str(p, "q").trim();
        Matcher m = ID_IN_URL.matcher(q);
        String onlyId = m.find() ? m.group(1) : null;
        double lo = num(p, "startPrice"), hi = num(p, "endPrice"), cat = num(p, "catIds");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            double price = g.getDouble("zkPrice");
            boolean ok = (channel == null || channel.equals(g.getString("channel")))
                    && (list == null || g.getJSONArray("lists").toString().contains("\"" + list + "\""))
                    && (onlyId != null ? onlyId.equals(g.getString("id")) : !q.contains("://") && matches(g, q))
                    && (num(p, "dpyhq") != 1 || g.has("coupon"))
                    && (num(p, "dxjh") != 1 || g.has("plan"))
                    && (lo <= 0 || price >= lo) && (hi <= 0 || price <= hi)
                    && (cat <= 0 || g.getInt("cid") == (int) cat);
            if (ok) {
                out.add(g);
            }
        }
        int sort = (int) (p.containsKey("sortType") ? num(p, "sortType") : num(p, "sort"));
        if (sort == 9) {
            Collections.sort(out, (a, b) -> Integer.compare(b.optInt("sales"), a.optInt("sales")));
        } else if (sort == 1) {
            Collections.sort(out, (a, b) -> Double.compare(b.optDouble("tkRate"), a.optDouble("tkRate")));
        }
        return out;
    }

    private boolean matches(JSONObject g, String q) throws JSONException {
        String text = (g.getString("title") + " " + g.getString("shortTitle")).toLowerCase(Locale.ROOT);
        for (String w : q.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!w.isEmpty() && !text.contains(w)) {
                return false;
            }
        }
        return true;
    }

    private String highlight(String title, String q) {
        StringBuilder alt = new StringBuilder();
        for (String w : q.trim().split("\\s+")) {
            if (!w.isEmpty() && !q.contains("://")) {
                alt.append(alt.length() == 0 ? "" : "|").append(Pattern.quote(w));
            }
        }
        if (alt.length() == 0) {
            return title;
        }
        return Pattern.compile(alt.toString(), Pattern.CASE_INSENSITIVE).matcher(title).replaceAll("<span class=H>$0</span>");
    }

    private List<JSONObject> page(List<JSONObject> list, String toPage) {
        int size = Math.max(1, pageSize);
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(toPage == null ? "1" : toPage.trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private JSONObject find(String id) throws JSONException {
        for (int i = 0; i < goods.length(); i++) {
            if (goods.getJSONObject(i).getString("id").equals(id)) {
                return goods.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- small helpers ----

    /** A short token for a text, e.g. "￥1x2y3z4￥". */
    private static String token(String text) {
        return "\uffe5" + hash(text) + "\uffe5";
    }

    private static String hash(String text) {
        return Long.toString(text.hashCode() & 0xffffffffL, 36);
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static double num(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(str(p, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Parses k=v&k2=v2 with URL-decoding; a value that does not decode is kept as sent. */
    private static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private JSONObject data(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(dataDir, name)), StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
