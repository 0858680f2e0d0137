/*
 * Runs one channel search off the UI thread, appends each returned goods item to a caller-owned
 * list, then signals the caller through its Handler. Positional string params give the query,
 * page, sort, category id and channel name. The channel name chooses between Web19.SearchAll,
 * using the dpyhq2, dxjh2 and price2 filters in Resource, and Web19.GfSearch. The response loses
 * its line breaks and is parsed as an object whose "data" holds a "pageList" array. Each item gets
 * its title cleaned of HTML and a "tags" value before it is added, and onPostExecute sends message
 * 1 only when the list is non-empty.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Html19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchChannelAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * The list belongs to the caller and is only appended to, never cleared, so items from
     * successive runs on the same list accumulate.
     */
    private List<JSONObject> dataList;
    private Handler handler;
    public  SearchChannelAsyncTask(Handler handler, List<JSONObject> dataList ) {
        this.dataList = dataList;
        this.handler=handler;
    }

    /**
     * With this constructor dataList and handler stay null, so doInBackground throws on the first
     * item it appends.
     */
    public  SearchChannelAsyncTask(){

    }

    /**
     * 这里的String参数对应AsyncTask<String, Integer, String>中第一个参数
     * 这里的Integer参数对应AsyncTask<String, Integer, String>中第二个参数
     * 这里的String返回值对于AsyncTask<String, Integer, String>中的第三个参数
     */
    @Override
    protected String doInBackground(String... params) {
        //params是一个数组，如果只有一个参数，那么params[0]就行了。
        String ChannelName="";
        // Defaults apply when params is shorter: page 1, sort 3, category 0 and an empty channel
        // name, which takes the GfSearch branch.
        String q="";
        int toPage = 1;
        int sort = 3;
        int catIds=0;
        {
            int i = 0;
            for (String s : params) {
                switch (i) {
                    case 0:
                        q = s;
                        break;
                    case 1:
                        // A non-numeric value here or in any other numeric slot throws
                        // NumberFormatException uncaught, so the task fails before any request is
                        // made.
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
                        catIds = Integer.parseInt(s);
                        break;
                    case 6:
                        ChannelName = s;
                    //如果还需要参数的话继续添加case n，n需修改
                    default:
                        break;
                }
                i++;
            }
        }



        //根据不同channel 分别调用
        String r;
        // Example: params {"shoes","2","0","0","1","5","searchall"} calls SearchAll for page 2
        // with a fixed sort of 0, so sort 1 and category 5 are not passed; any other channel
        // passes both through to GfSearch.
        if(ChannelName.equals("searchall")){
            r = Web19.SearchAll(q,toPage,Resource.dpyhq2,Resource.dxjh2,0,Resource.BeginPrice2,Resource.EndPrice2);
        }else{
            r = Web19.GfSearch(ChannelName,q,toPage,catIds,Resource.dpyhq2,Resource.dxjh2,sort,Resource.BeginPrice2,Resource.EndPrice2);
        }

        // Every CR and LF character is removed before the response is parsed as JSON.
        r = r.replace("\r\n","");
        r = r.replace("\r","");
        r = r.replace("\n","");




        if ("".equals(r)) {

                r="";

        } else {
            // A parse failure leaves jo null, so a non-JSON response adds nothing but is still
            // returned as r.
            JSONObject jo = null;
            try {
                jo = new JSONObject(r);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jo != null && jo.has("data")) {
                JSONObject jb2=null;
                try {
                    // "data" is read as a string and parsed again, so it is accepted either as a
                    // nested object or as a JSON-encoded string.
                    jb2 = new JSONObject(jo.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(jb2!=null && jb2.has("pageList")){
                    try {
                        JSONArray ja = new JSONArray(jb2.getString("pageList"));
                        if (ja != null) {
                            for (int j = 0; j < ja.length(); j++) {
                                // If one item lacks "title" or is not an object, the JSONException
                                // ends the loop; items added before it stay in the list.
                                JSONObject goods = ja.getJSONObject(j);
                                //去除title html标签
                                String title=goods.getString("title");
                                title=Html19.delHTMLTag(title);
                                goods.put("title",title);

                                // For searchall the tag is the query, or the cleaned title when
                                // the query is empty; other channels get a fixed label per channel
                                // name, and an unlisted name gets an empty tag.
                                if(ChannelName.equals("searchall")){
                                    String tags=title;
                                    if(! q.equals(""))
                                    {
                                        tags=q;
                                    }
                                    goods.put("tags",tags);
                                }else{
                                    String tags="";
                                    switch(ChannelName){
                                        case "nzjh": tags="女装精选"; break;
                                        case "qqhd": tags="高佣精选|鹊桥" ;break;
                                        case "muying": tags="母婴优选"; break;
                                        case "9k9": tags="9块9"; break;
                                        case "20k": tags="20元封顶"; break;
                                        case "hch":tags="美食街";break;
                                    }
                                    goods.put("tags",tags);
                                }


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
            // Message 1 is the only signal, so an empty or failed search sends nothing to the
            // caller.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }  //end post exe
}
