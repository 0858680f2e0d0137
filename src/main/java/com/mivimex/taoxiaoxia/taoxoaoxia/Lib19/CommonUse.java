/*
 * Static helpers shared across the app: reading the installed package's version, blocking HTTP
 * GET/POST that return the response body as text, image download and Fresco thumbnail display,
 * connectivity and status-bar setup, a runtime permission request, time and date conversion,
 * chunked logging, JSON-to-ContentValues copying and dp/px conversion. Loading the class also
 * loads the native library behind the many native declarations at the end, and UrlTrans2 builds a
 * request URL in Java and then hands it to native CommonUrlTran. The network helpers block the
 * calling thread and swallow I/O failures, returning "" or null, so callers run them off the main
 * thread and treat an empty result as failure.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Window;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUse {

    // Loads the 'hello-jni' native library when the class is first used.
    static {
        // Runs once, on class initialization; if the library can't be found the
        // UnsatisfiedLinkError fails initialization, and after that every member of CommonUse is
        // unusable, not only the native ones.
        System.loadLibrary("hello-jni");
    }

    /**
     * Looks up a fixed package name, not the caller's own package; -1 means the lookup threw
     * NameNotFoundException.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo("com.mivimex.taoxiaoxia.taoxoaoxia", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verCode;
    }

    /**
     * Same lookup as getVerCode but returns versionName, or "" when the package is not found.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo("com.mivimex.taoxiaoxia.taoxoaoxia", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("读取版本信息错误", e.getMessage());
        }
        return verName;
    }

    /**
     * Sends one blocking POST with the caller's headers, an optional cookie and a form-style body
     * built from param, and returns the whole response body. On a malformed URL or any
     * IOException, including an error status surfacing from getInputStream, the trace is printed
     * and the text read so far (usually "") is returned. cookie and map are dereferenced, so
     * neither may be null.
     */
    public static String PostData(String urlString, JSONObject param, String cookie, Map<String, String> map) {
        InputStream is = null;
        String resultData = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            for (Map.Entry<String, String> en : map.entrySet()) {
                conn.addRequestProperty(en.getKey(), en.getValue());
            }
            // An empty cookie means none, so the Cookie header is only set for a non-empty value;
            // being set after the map, it replaces any Cookie entry the map supplied.
            if (!cookie.equals("")) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // Pairs are joined with '&' in the JSONObject's key order, e.g. {a:1, b:"x&y"} gives
            // a=1&b=x%26y; only values containing '&' are URL-encoded, while keys and all other
            // values go out as they are.
            String paramstr = "";
            try {
                for (Iterator<String> it = param.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = param.getString(key);
                    if (value.contains("&")) {
                        value = URLEncoder.encode(value, "UTF-8");
                    }
                    if (paramstr.equals("")) {
                        paramstr = key + "=" + value;
                    } else {
                        paramstr = paramstr + "&" + key + "=" + value;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // getBytes uses the platform default charset, which is UTF-8 on Android; no
            // Content-Type is set here unless map supplies one.
            byte[] bytes = paramstr.getBytes();
            conn.getOutputStream().write(bytes);//输入参数
            is = conn.getInputStream();
            // readLine drops the original line endings and each line is re-terminated with "\n",
            // so a non-empty result always ends in a newline.
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferReader = new BufferedReader(isr);
            String inputLine = "";
            while ((inputLine = bufferReader.readLine()) != null) {
                resultData += inputLine + "\n";
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is closed and the connection released even after
            // an exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultData;

    }

    /**
     * Blocking GET counterpart of PostData with the same cookie and error rules; any query string
     * must already be in urlString. Returns the body with "\n" after each line, or "" on failure.
     */
    public static String GetData(String urlString, String cookie, Map<String, String> map) {
        InputStream is = null;
        String resultData = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            for (Map.Entry<String, String> en : map.entrySet()) {
                // setRequestProperty replaces any earlier value for the same key, so the last
                // value set wins.
                conn.setRequestProperty(en.getKey(), en.getValue());
            }
            if (!cookie.equals("")) {
                conn.setRequestProperty("Cookie", cookie);
            }


            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferReader = new BufferedReader(isr);
            String inputLine = "";
            while ((inputLine = bufferReader.readLine()) != null) {
                resultData += inputLine + "\n";
            }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultData;
    }


    /**
     * Downloads and decodes one image on the calling thread at full size with no sampling; returns
     * null when the URL is malformed, the request fails or BitmapFactory can't decode the stream.
     */
    public static Bitmap getImageBitmap(String url) {
        URL imgUrl = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            imgUrl = new URL(url);
            conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Asks Fresco to decode the image downscaled toward 200x200 pixels and attaches the new
     * controller to the view; passing the view's current controller as the old one lets Fresco
     * reuse it, and the listener is the base class with empty callbacks.
     */
    public static void showThumb(Uri uri, SimpleDraweeView draweeView) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(200, 200))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>())
                .build();
        draweeView.setController(controller);
    }

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is in state CONNECTED;
     * false when the service is missing, the list is null or empty, or nothing is connected.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only on API 21 and up is the status bar tinted with a fixed opaque color; on API 19 and 20
     * the window is fetched and left as it is, and below 19 nothing happens.
     */
    public static void initWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //android 5.0 该 API 可以直接设置状态栏颜色
                window.setStatusBarColor(Color.parseColor("#FFdcd9cf"));
            }
        }
    }

    /**
     * Requests four permissions with request code 101 through AndPermission on act. When the
     * library asks for a rationale, a dialog built on context is shown, and its positive button
     * closes it and resumes the request; context therefore has to be one that can show a dialog
     * window, such as an Activity.
     */
    public static void ApplyQuanxian(final Context context, Activity act) {
        RationaleListener mRationaleListener = new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                // 这里使用自定义对话框
                new AlertDialog.Builder(context).setTitle("友好提醒")
                        .setMessage("程序需要sd卡写入权限，以便保存数据！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 关闭对话框并继续申请权限
                                dialog.cancel();
                                rationale.resume();
                            }
                        }).show();
            }
        };
        AndPermission
                .with(act)
                .requestCode(101)
                .permission(Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .rationale(mRationaleListener)
                .send();
    }


    /**
     * String form of GetUnixTimeLong's value; UrlTrans2 sends it as the t query parameter.
     */
    public static String GetUnixTime() {
        Date d = new Date();
        return String.valueOf(d.getTime()); // in milliseconds
    }

    public static long GetUnixTimeLong() {
        Date d = new Date();
        return d.getTime(); // in milliseconds
    }

    /**
     * Parses a yyyy-MM-dd string in the device's default time zone and returns local midnight of
     * that day in epoch milliseconds. If parsing throws, date keeps the current time, so the
     * result is "now" rather than an error. SimpleDateFormat is lenient by default, so e.g. month
     * 13 rolls into January of the following year.
     */
    public static long converStr2Unixtime(String s) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = sdf.parse(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    /**
     * Accepts either a bare item id or a full http(s) item URL, reduces it to the id, wraps it in
     * a pre-encoded item-page link and builds a request URL carrying siteid, adzoneid, that link
     * and the current time in milliseconds; the URL goes to native CommonUrlTran and its result is
     * returned. siteid and adzoneid are inserted without encoding.
     */
    public static String UrlTrans2(String GoodsID, String siteid, String adzoneid) {
        String t = GetUnixTime();

        if (GoodsID.contains("http")) {   ///http提取ID和https提取ID   
            // Example: a URL ending in ?spm=a&id=123&ns=1 splits to "123&ns=1", and cutting at the
            // first '&' leaves 123. An http string with no id parameter passes through whole.
            if (GoodsID.contains("?id=") || GoodsID.contains("&id=")) {
                // Takes the text after the first "?id=" or "&id=".
                GoodsID = GoodsID.split("[?&]id=")[1];   ///http提取ID和https提取ID
                if (GoodsID.contains("&")) {  ///去除后面跟着的无用参数
                    GoodsID = GoodsID.split("&")[0];  ///http提取ID和https提取ID
                }
            }
        }
        // The prefix is already percent-encoded so the whole link can sit inside a single query
        // parameter of the outer URL.
        String GoodsLink = "https%3A%2F%2Fitem.taobao.com%2Fitem.htm%3Fid%3D" + GoodsID;

        String urlString = "http://pub.alimama.com/urltrans/urltrans.json?siteid=" + siteid + "&adzoneid=" + adzoneid + "&promotionURL=" + GoodsLink + "&t=" + t;
        return CommonUrlTran(urlString);
    }


    /**
     * Logs the trimmed string in slices of at most 4000 characters, each tagged with its start
     * offset; e.g. 9000 characters log at offsets 0, 4000 and 8000, the last slice holding 1000.
     * Each slice is trimmed again, so whitespace at slice edges is lost, and empty or
     * all-whitespace input logs nothing.
     */
    public static void log(String str)
    {
        // Log输出太长的字符会被截断，所以需要将String数据分割打印
        str = str.trim();
        int index = 0;
        int maxLength = 4000;
        String sub;
        while (index < str.length()) {
            if (str.length() <= index + maxLength) {
                sub = str.substring(index);
            } else {
                sub = str.substring(index, maxLength + index);
            }

            Log.e("测试" + index, sub.trim());
            index += maxLength;

        }
    }

    /**
     * Copies every top-level key into ContentValues as a string, so numbers and booleans become
     * their text and nested objects their JSON text. A JSONException stops the loop and the values
     * copied so far are returned.
     */
    public static ContentValues CovertJsonToCv(JSONObject o) {
        ContentValues cv = new ContentValues();
        Iterator<String> it = o.keys();
        try {
            while (it.hasNext()) {
                String key = it.next();
                String value = o.getString(key);
                cv.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cv;
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds to nearest for
     * non-negative input; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28px. Negative input rounds
     * toward zero instead.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 28px at density 2.75 gives 10.18 + 0.5, truncated
     * to 10dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * A native method that is implemented by the 'hello-jni' native library,
     * which is packaged with this application.
     */
    public static native String stringFromJNI();

    /**
     * Bodies of these native methods come from the library loaded in the static block; calling one
     * whose symbol the library lacks throws UnsatisfiedLinkError.
     */
    public static native String InitQuanxian();

    /**
     * UrlTrans2 is the Java caller shown here, always passing a fully built request URL.
     */
    public static native String CommonUrlTran(String url);

    public static native void SetParam(String key, String value);

    public static native String GetParam(String key);

    public static native String searchHch(String keyword, String sort, int nowPage, int pageSize, double min_price, double max_price);


    public static native String searchNzjh(String keyword, String sort, int nowPage, int pageSize, double min_price, double max_price);

    public static native String searchMuying(String keyword, String sort, int nowPage, int pageSize, double min_price, double max_price);

    public static native String search20k(String keyword, String sort, int nowPage, int pageSize, double min_price, double max_price);

    //淘宝9块9
    public static native String search9k9(String keyword, String sort, int nowPage, int pageSize, double min_price, double max_price);

    //淘宝全部
    public static native String searchAll(String keyword, int nowPage, int pageSize, int type, int jhstatus, double minQuan, double maxQuan);

    public static native String GySearch(String keyword, String sort, int nowPage, int pageSize, int pageCount, double minQuan, double maxQuan);


    public static native String GetWeb(String url, String cookie, String head);

    public static native String PostWeb(String url, String cookie, String postData, String head);


    public static native String getAuctionCode(String couponAmount, String imgUrl, String isTmall, int itemId);

    public static native String applyForCommonCampaign(String siteId, String adzoneId, String itemId);

    public static native String getCommonCampaignByItemId(String itemId);

    public static native String getTaobaoOrders(String tk_status_start, String tk_status_end, int page_no);

    public static native String taokeTongji();

    public static native String GetAdZone(String appKey, String sessionKey);

}
