/*
 * Fetches one page of goods through Web19.SearchDataoke on a background thread and appends each
 * element of the response's "data" array, unchanged, to the caller's list. Params supply the query
 * at index 0, the page at 1 and the sort at 4; indexes 2, 3, 5 and 6 are only parsed to check
 * their format. After the run, onPostExecute sends message 1 on the Handler when the list is
 * non-empty. The no-argument constructor leaves the list and the Handler null.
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

public class SearchDataokeAsyncTask extends AsyncTask<String, Integer, String> {

    private List<JSONObject> dataList;
    private Handler handler;
    public SearchDataokeAsyncTask(Handler handler, List<JSONObject> dataList ) {
        this.dataList = dataList;
        this.handler=handler;
    }

    public  SearchDataokeAsyncTask(){

    }

    /**
     * 这里的String参数对应AsyncTask<String, Integer, String>中第一个参数
     * 这里的Integer参数对应AsyncTask<String, Integer, String>中第二个参数
     * 这里的String返回值对于AsyncTask<String, Integer, String>中的第三个参数
     */
    @Override
    protected String doInBackground(String... params) {
        //params是一个数组，如果只有一个参数，那么params[0]就行了。
        String q="";
        // Defaults: page 1 and sort 1 when params has fewer than two or five entries.
        int toPage = 1;
        int sort = 1;
        {
            int i = 0;
            for (String s : params) {
                switch (i) {
                    case 0:
                        q = s;
                        break;
                    case 1:
                        // A non-numeric value here or in a format-only slot throws
                        // NumberFormatException uncaught, ending the task before the request.
                        toPage = Integer.parseInt(s);
                        break;
                    case 2:
                        // 只做格式校验，值不使用
                        Integer.parseInt(s);
                        break;
                    case 3:
                        Integer.parseInt(s);
                        break;
                    case 4:
                        sort = Integer.parseInt(s);
                        break;
                    case 5:
                        Float.parseFloat(s);
                        break;
                    case 6:
                        Float.parseFloat(s);
                        break;
                    //如果还需要参数的话继续添加case n，n需修改
                    default:
                        break;
                }
                i++;
            }
        }




         // Filter values come from Resource.dpyhq, dxjh, BeginPrice and EndPrice, not from params.
         // As in SearchJiaoliuquAsyncTask, this response is not stripped of line breaks.
         String r = Web19.SearchDataoke(q,toPage,Resource.dpyhq,Resource.dxjh,sort,Resource.BeginPrice,Resource.EndPrice);


        if ("".equals(r)) {

                r="";

        } else {
            JSONObject jo = null;
            try {
                jo = new JSONObject(r);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Here "data" is the item array itself, with no pageList wrapper as in the channel and
            // goods searches.
            if (jo != null && jo.has("data")) {
                try {
                    JSONArray ja = new JSONArray(jo.getString("data"));
                    if (ja != null) {
                            for (int j = 0; j < ja.length(); j++) {
                                JSONObject goods = ja.getJSONObject(j);

                                // Items are added as returned, without title cleaning or tags.
                                dataList.add(goods);

                            }
                    } else {
                        Log.e("huoqu", "获取列表失败");
                    }
                }catch (JSONException e) {
                    // A JSONException on one element stops the loop; items already added remain in
                    // the list.
                    e.getStackTrace();
                }

            }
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
            // The check is on the list size, so a list that already held items from an earlier run
            // also sends message 1.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }  //end post exe
}
