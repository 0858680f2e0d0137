/*
 * Fetches a result summary from Web19.getXiaoguo in the background. The number of days comes from
 * the first argument and defaults to 14. The reply's data.countMap is appended to the caller's
 * dataList. Without a stored TaobaoCookie, or after a "nologin" reply, it waits ten seconds and
 * returns "" without adding anything; "nologin" also clears the cookie. onPostExecute sends
 * message 3 to the handler when the list is not empty.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetXiaoguoAsyncTask extends AsyncTask<String, Integer, String> {
    /**
     * The caller owns this list; it is written on the background thread and read by the caller
     * after message 3.
     */
    private List<JSONObject> dataList;
    private Handler handler;
    public GetXiaoguoAsyncTask(){

    }

    public  GetXiaoguoAsyncTask(Handler handler,List<JSONObject> dataList){
        this.dataList=dataList;
        this.handler=handler;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String r="";
        // The ten-second wait runs on the background thread and only delays the task's completion.
        if (CommonUse.GetParam("TaobaoCookie").equals("")){
            r="";
            try {
                Thread.sleep(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            int days=14;
            int i=0;
            // Only the first argument is used, and it must be decimal text or Integer.parseInt
            // throws.
            for (String s:params){
                switch (i){
                    case 0:
                        days= Integer.parseInt(s);
                        break;
                }
                i++;
            }
            r=Web19.getXiaoguo(days);
            if(r.contains("nologin")){
                // Clearing the cookie makes later runs, and other workers that check it, skip
                // their requests until login is redone.
                CommonUse.SetParam("TaobaoCookie","");

                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                r="";
            }else {
                // Line breaks are stripped before the emptiness check and the JSON parse.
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
                            e.printStackTrace();
                        }
                        if (jb2 != null && jb2.has("countMap")) {
                            try {
                                JSONObject countMap = new JSONObject(jb2.getString("countMap"));
                                if (countMap != null) {
                                    // Each successful run adds one countMap object, so a reused
                                    // list grows by one entry per call.
                                    dataList.add(countMap);
                                } else {
                                    Log.e("huoqu", "获取列表失败");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        }


        // Returns the cleaned reply text, or "" when logged out; onPostExecute does not use it.
        return r;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {

        // A list already holding entries from earlier runs triggers message 3 even when this run
        // added nothing.
        if (dataList!=null && dataList.size()!=0) {

            Message msg = handler.obtainMessage(3);
            handler.sendMessage(msg);
        }


    }



}
