/*
 * Runs a Web19.SearchJiaoliuqu query on a background thread and copies every item of the
 * response's "data" array into the caller's list without changing it. Only the query, page number
 * and sort come from params; the coupon and price filters are read from Resource. onPostExecute
 * then sends message 1 through the Handler if the list holds anything.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchJiaoliuquAsyncTask extends AsyncTask<String, Integer, String> {

    private List<JSONObject> dataList;
    private Handler handler;
    public  SearchJiaoliuquAsyncTask(Handler handler, List<JSONObject> dataList ) {
        this.dataList = dataList;
        this.handler=handler;
    }

    public  SearchJiaoliuquAsyncTask(){

    }

    /**
     * 这里的String参数对应AsyncTask<String, Integer, String>中第一个参数
     * 这里的Integer参数对应AsyncTask<String, Integer, String>中第二个参数
     * 这里的String返回值对于AsyncTask<String, Integer, String>中的第三个参数
     */
    @Override
    protected String doInBackground(String... params) {
        String q="";
        // Defaults: page 1 and sort 1 when params is shorter.
        int pageNo = 1;
        int sort = 1;
        int i = 0;
        for (String s : params) {
            // Parameters past index 6 match no case and are ignored. Positions: 0
            // query, 1 page, 4 sort. The other slots are format-checked only.
            switch(i) {
                case 0:
                    q=s;
                    break;
                case 1:
                    // A non-numeric page, sort or format-only slot throws NumberFormatException
                    // uncaught, before the request.
                    pageNo = Integer.parseInt(s);
                    break;
                case 2:
                    // 只做格式校验，值不使用
                    Integer.parseInt(s);
                    break;
                case 3:
                    Integer.parseInt(s);
                    break ;
                case 4:
                    sort = Integer.parseInt(s);
                    break ;
                case 5:
                    Float.parseFloat(s);
                    break ;
                case 6:
                    Float.parseFloat(s);
                    break ;
                //如果还需要参数的话继续添加case n，n需修改
            }
            i++;
        }

        // Example: params {"bag","2"} searches page 2 with sort 1; with no params the query is
        // empty and the page is 1.
        String r = Web19.SearchJiaoliuqu(q, pageNo,Resource.dpyhq,Resource.dxjh,sort,Resource.BeginPrice,Resource.EndPrice);



        // An empty response adds nothing and is returned as is.
        if ("".equals(r)) {
                r="";
        } else {
            // A response that is not a JSON object leaves jo null and is returned unparsed.
            JSONObject jo = null;
            try {
                jo = new JSONObject(r);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jo != null && jo.has("data")) {
                try {
                    // Here "data" is the item array itself, read as a string and parsed again.
                    JSONArray ja = new JSONArray(jo.getString("data"));
                    if (ja != null) {
                            for (int j = 0; j < ja.length(); j++) {
                                JSONObject goods = ja.getJSONObject(j);
                                // A bad element stops the loop; earlier items are kept in the
                                // list.
                                dataList.add(goods);

                            }
                    } else {
                        Log.e("huoqu", "获取列表失败");
                    }
                }catch (JSONException e) {
                    e.getStackTrace();
                }

            }
        }
        //doInBackground返回的值会被传递给onPostExecute(String result)中的result。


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
            // The list may hold items from earlier runs, which also triggers the message.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }  //end post exe
}
