/*
 * Loads one page of commission orders on a background thread, but only while CommonUse holds a
 * non-empty "TaobaoCookie" parameter. Params are the day limit and the page number. The
 * "paymentList" array inside the response's "data" object is read, and its entries are appended
 * unchanged to the caller's list. A "nologin" answer clears the stored cookie, so later runs take
 * the not-logged-in path. That path and the expired case both sleep 10 seconds and return an empty
 * string, and onPostExecute sends message 1 only when the list is non-empty.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTAokeOrderAsyncTask extends AsyncTask<String, Integer, String> {

    private List<JSONObject> dataList;
    private Handler handler;
    public SearchTAokeOrderAsyncTask(Handler handler, List<JSONObject> dataList ) {
        this.dataList = dataList;
        this.handler=handler;
    }

    public  SearchTAokeOrderAsyncTask(){

    }

    /**
     * 这里的String参数对应AsyncTask<String, Integer, String>中第一个参数
     * 这里的Integer参数对应AsyncTask<String, Integer, String>中第二个参数
     * 这里的String返回值对于AsyncTask<String, Integer, String>中的第三个参数
     */
    @Override
    protected String doInBackground(String... params) {
        // Stays empty on the not-logged-in and expired paths, and that empty string is what the
        // method returns then.
        String r="";
        //如果是登陆了就做订单，否则睡10秒，不做
        if(!  CommonUse.GetParam("TaobaoCookie").equals("")) {

            //params是一个数组，如果只有一个参数，那么params[0]就行了。

            int toPage = 1;
            // Defaults: a 30-day limit and page 1; index 0 sets the day limit, index 1 the page,
            // and later entries are ignored.
            int daylimit = 30;
            {
                int i = 0;
                for (String s : params) {
                    switch (i) {
                        case 0:
                            daylimit = Integer.parseInt(s);
                            break;
                        case 1:
                            toPage = Integer.parseInt(s);
                            break;
                        //如果还需要参数的话继续添加case n，n需修改
                        default:
                            break;
                    }
                    i++;
                }
            }
            // Example: params {"7","2"} requests page 2 of orders within a 7-day limit; a
            // non-numeric entry throws NumberFormatException before the request.
            r = Web19.taokeOrders(daylimit, toPage);
            //检查是否过期
            if (r.contains("nologin")) {
                // Clearing the cookie makes every following run skip the request and sleep
                // instead, until a non-empty cookie is stored again.
                CommonUse.SetParam("TaobaoCookie", "");
                try {
                    // The sleep blocks this task's background thread for 10 seconds; an interrupt
                    // is caught and printed, and the method goes on.
                    Thread.sleep(10000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                r = "";
            }
            //过期检查结束

            r = r.replace("\r\n", "");
            r = r.replace("\r", "");
            r = r.replace("\n", "");

            if ("".equals(r)) {
                r = "";
            } else {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(r);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jo != null && jo.has("data")) {
                    JSONObject jb2 = null;
                    try {
                        jb2 = new JSONObject(jo.getString("data"));
                    } catch (JSONException e) {
                        // Logs the whole response when "data" is neither an object nor a string
                        // holding one.
                        Log.e("订单chu错的json是", r);
                        e.printStackTrace();
                    }
                    if (jb2 != null && jb2.has("paymentList")) {
                        try {
                            JSONArray ja = new JSONArray(jb2.getString("paymentList"));
                            if (ja != null) {
                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject order = ja.getJSONObject(j);


                                    // Order entries are added exactly as the server returned them.
                                    dataList.add(order);

                                }
                            } else {
                                Log.e("huoqu", "获取列表失败");
                            }
                        } catch (JSONException e) {
                            e.getStackTrace();
                        }
                    }


                }
            }
        }else{//如果没有登陆
            try {
                // Without a cookie no request is made, but the task still waits 10 seconds before
                // finishing.
                Thread.sleep(10000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            r="";
        }
        return r;

    }//end fun

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        //values是传递进来的最新进度值，是个数组
    }

    @Override
    protected void onPostExecute(String result) {//doInBackground传递进来的值

        if(null!=dataList && dataList.size()!=0){
            // Message 1 is sent only if the list is non-empty, so an expired login or empty page
            // sends nothing.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }  //end post exe
}
