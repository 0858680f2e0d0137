/*
 * Searches all goods for a keyword off the UI thread and appends the parsed items to a
 * caller-owned list, then sends message 1 to the Handler when the list ends up non-empty. It
 * passes the sort from params, plus the dpyhq, dxjh and price filters from Resource, to
 * Web19.SearchAll. The response loses its line breaks and is parsed as an object whose non-null
 * "data" holds a "pageList" array. Each item's title is cleaned of HTML tags and its "tags" set
 * from the query before it is added.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Html19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsAsyncTask extends AsyncTask<String, Integer, String> {

    private List<JSONObject> dataList;
    private Handler handler;
    Db19 db19;
    public SearchGoodsAsyncTask(Handler handler, List<JSONObject> dataList, Db19 db19 ) {
        this.db19=db19;
        this.dataList = dataList;
        this.handler=handler;
    }

    public  SearchGoodsAsyncTask(){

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
        // Defaults: page 1 and sort 3 when params has fewer entries.
        int toPage = 1;
        int sort = 3;
        {
            int i = 0;
            for (String s : params) {
                switch (i) {
                    case 0:
                        q = s;
                        break;
                    case 1:
                        // A non-numeric page, sort or format-only slot throws
                        // NumberFormatException uncaught, before any request.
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
            }//end for
        }


        // Example: params {"tea","3","0","0","2"} requests page 3 with sort 2; the coupon, plan
        // and price filters come from Resource, not from slots 5 and 6.
        String r = Web19.SearchAll(q,toPage,Resource.dpyhq,Resource.dxjh,sort,Resource.BeginPrice,Resource.EndPrice);

        r = r.replace("\r\n","");
        r = r.replace("\r","");
        r = r.replace("\n","");




        if ("".equals(r)) {

                r="";

        } else {
            JSONObject jo = null;
            try {
                jo = new JSONObject(r);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSON null "data" is skipped here rather than reaching the nested object parse.
            if (jo != null && jo.has("data") && ! jo.isNull("data") ) {
                JSONObject jb2=null;
                try {
                    jb2 = new JSONObject(jo.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(jb2!=null && jb2.has("pageList")){
                    try {
                        // "pageList" is read as a string and parsed again, so it is accepted
                        // directly or as an encoded array.
                        JSONArray ja = new JSONArray(jb2.getString("pageList"));
                        if (ja != null) {
                            for (int j = 0; j < ja.length(); j++) {
                                JSONObject goods = ja.getJSONObject(j);
                                //去除title html标签
                                String title=goods.getString("title");
                                title=Html19.delHTMLTag(title);
                                goods.put("title",title);

                                // The tag is the query, or empty when the query is empty; unlike
                                // the searchall channel it never falls back to the title.
                                String tags="";
                                if(! q.equals(""))
                                { tags=q; }
                                goods.put("tags",tags);

                                // Items appended before a JSONException on a later item stay in
                                // the list.
                                dataList.add(goods);

                            }
                        } else {
                            Log.e("huoqu", "获取列表失败");
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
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
            // Nothing is sent when the list is empty, so the caller gets no signal for an empty
            // result.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }  //end post exe
}
