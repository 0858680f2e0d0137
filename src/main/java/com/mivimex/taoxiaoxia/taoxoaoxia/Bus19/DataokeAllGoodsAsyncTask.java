/*
 * Downloads a goods list in the background and stores each item in the "goods" table. It calls
 * Web19.AllDataokeGoods with fixed filter arguments and parses the reply's "data" array. Each item
 * is copied field by field into ContentValues, tagged with source 1, stamped with creation and
 * expiry times, and given zeroed status flags. A new GoodsID is inserted; a known one is replaced
 * only when its coupon id changed. Nothing happens on the UI thread.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataokeAllGoodsAsyncTask extends AsyncTask<String, Integer, String> {
    private Db19 db19;
    public DataokeAllGoodsAsyncTask(){}

    public DataokeAllGoodsAsyncTask(Db19 db19){
        this.db19=db19;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        int  page=1;
        // A first argument must be decimal text, or Integer.parseInt throws NumberFormatException
        // and the task fails.
        if (params.length>0){
            page=Integer.parseInt(params[0]);
        }
        // Every request argument is fixed: an empty query, page 1, and zero for each remaining
        // filter.
        String q="";
        int toPage=1;
        int dpyhq=0;
        int dxjh=0;
        int id=0;
        double startPrice=0;
        double endPrice=0;
        String r=Web19.AllDataokeGoods(q,toPage,dpyhq,dxjh,id,startPrice,endPrice);
        // An empty reply stores nothing.
        if (!"".equals(r)) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(r);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jo != null && jo.has("data")) {
                JSONArray ja;
                try {
                    // "data" is read as text and parsed again as an array; a reply whose data is
                    // not an array lands in the catch and stores nothing.
                    ja = new JSONArray(jo.getString("data"));
                    if(ja!=null && ja.length()>0){
                        for(int j=0;j<ja.length();j++){
                            // getString throws if any listed field is missing, ending the loop.
                            // Items before it stay stored; this item and later ones are skipped.
                            JSONObject s=ja.getJSONObject(j);
                            ContentValues cv=new ContentValues();
                            cv.put("Title",s.getString("Title"));
                            cv.put("GoodsID",s.getString("GoodsID"));
                            cv.put("D_title",s.getString("D_title"));
                            cv.put("Pic",s.getString("Pic"));
                            cv.put("cid",s.getString("cid"));
                            cv.put("tags","大淘客");
                            cv.put("Org_Price",s.getString("Org_Price"));
                            // price starts out equal to Org_Price.
                            cv.put("price",s.getString("Org_Price"));
                            cv.put("IsTmall",s.getString("IsTmall"));
                            cv.put("Dsr",s.getString("Dsr"));
                            cv.put("SellerID",s.getString("SellerID"));
                            cv.put("Commission_jihua",s.getString("Commission_jihua"));
                            cv.put("Commission_queqiao",s.getString("Commission_queqiao"));
                            cv.put("Commission_dingxiang",s.getString("Commission_dingxiang"));
                            cv.put("Jihua_link",s.getString("Jihua_link"));
                            cv.put("Introduce",s.getString("Introduce"));
                            cv.put("Quan_id",s.getString("Quan_id"));
                            cv.put("Quan_price",s.getString("Quan_price"));
                            cv.put("Sales_num",s.getString("Sales_num"));
                            if (s.has("Quan_time") && !s.isNull("Quan_time") && !s.getString("Quan_time").equals("")){
                                String Quan_time=s.getString("Quan_time");
                                // Appending "000" as text multiplies the number by 1000, so
                                // "86400" becomes "86400000".
                                cv.put("Quan_time",Quan_time+"000");
                            }else{
                                cv.put("Quan_time","");
                            }
                            cv.put("Quan_receive",s.getString("Quan_receive"));
                            cv.put("Quan_condition",s.getString("Quan_condition"));
                            cv.put("Quan_link",s.getString("Quan_link"));
                            cv.put("Quan_m_link",s.getString("Quan_m_link"));
                            cv.put("Quan_surplus",s.getString("Quan_surplus"));
                            cv.put("Source",1);
                            cv.put("createtime", CommonUse.GetUnixTime());
                            // The row expires seven days after the current time.
                            cv.put("endtime",CommonUse.GetUnixTimeLong()+DateUtils.WEEK_IN_MILLIS);
                            // The status flags start at 0, so a new or replaced row matches
                            // ApplyDingxiang's dingxiang_status=0 query.
                            cv.put("status",0);
                            cv.put("towinone_status",0);
                            cv.put("dingxiang_status",0);
                            cv.put("taobao_trans",0);
                            // Matches on GoodsID. An existing row with the same Quan_id is left
                            // untouched, keeping its status flags and times. A changed coupon
                            // replaces the row, which resets those flags to 0.
                            JSONObject OldData=db19.getByField("goods","GoodsID",s.getString("GoodsID"));
                            if (OldData!=null && OldData.length()>0){
                                if (!OldData.getString("Quan_id").equals(s.getString("Quan_id"))){
                                    db19.replace("goods",cv);
                                }
                            }else{
                                db19.insert("goods",cv);
                            }
                            int id1=s.getInt("id");
                        }

                    }else{
                        Log.e("全部大淘客商品","更新完成");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
