/*
 * Calls Web19.AllSelfGoods with an empty query, page 1 and zero filters, then maps each item of
 * the response's "data" array onto a ContentValues row for the Db19 "goods" table. Rows are
 * matched by GoodsID: a new id is inserted, an existing one is replaced only when its Quan_id
 * differs, and a row whose coupon id is unchanged is left alone. Each row is stamped with the
 * current time, an end time one week later and zeroed status flags. The optional first param is
 * only checked as an integer, and the result string is always empty.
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

/**
 * Syncs all self-selected goods from the server into the local "goods" table. onPostExecute does
 * nothing.
 */
public class SelfAllGoodsAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * Only the one-argument constructor sets this; every item is looked up and written through it.
     */
    private Db19 db19;

    public  SelfAllGoodsAsyncTask() {
    }

    public SelfAllGoodsAsyncTask(Db19 db19) {
        this.db19 =db19;
    }

    @Override
    protected String doInBackground(String... params) {
        // A non-numeric first param throws NumberFormatException uncaught, before any request;
        // extra params are ignored.
        if(params.length>0){
           // 只做格式校验，值不使用
           Integer.parseInt(params[0]);
        }

        String q="";
        int toPage = 1;
        int dpyhq= 0;
        int dxjh= 0;
        int id= 0;

        double startPrice = 0.0 ;
        double endPrice = 0.0 ;

        // Every argument is fixed, so each run asks for the same first page with no query, coupon,
        // plan, id or price filter.
        String r = Web19.AllSelfGoods(q,toPage,dpyhq,dxjh,id,startPrice,endPrice);

        if (!"".equals(r)) {

            JSONObject jo = null;
            try {
                jo = new JSONObject(r);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jo != null && jo.has("data")) {
                try {
                    // "data" is read as a string and parsed again, so the array is accepted
                    // directly or as an encoded string.
                    JSONArray ja = new JSONArray(jo.getString("data"));

            // An empty array only logs; nothing is written.
            if(ja!=null&&ja.length()>0) {

                JSONObject s;

                for (int j = 0; j < ja.length(); j++) {
                    s = ja.getJSONObject(j);

                        ContentValues cv = new ContentValues();

                        // Each listed key must be present; getString throws JSONException for a
                        // missing one, which ends the loop and leaves rows from earlier items
                        // written.
                        cv.put("Title", s.getString("Title"));
                        cv.put("GoodsID", s.getString("GoodsID"));
                        cv.put("D_title", s.getString("D_title"));
                        cv.put("Pic", s.getString("Pic"));
                        cv.put("cid", s.getString("cid"));
                        // tags joins the original price and a fixed label, and price repeats
                        // Org_Price. Example: Org_Price "59.9" gives tags starting "59.9|".
                        cv.put("tags", s.getString("Org_Price")+"|大淘客");
                        cv.put("Org_Price", s.getString("Org_Price"));
                        cv.put("price", s.getString("Org_Price"));
                        cv.put("IsTmall",s.getString("IsTmall"));
                        cv.put("Dsr",s.getString("Dsr"));
                        cv.put("SellerID", s.getString("SellerID"));
                        cv.put("Commission_jihua", s.getString("Commission_jihua"));
                        cv.put("Commission_queqiao", s.getString("Commission_queqiao"));
                        cv.put("Commission_dingxiang", s.getString("Commission_dingxiang"));
                        cv.put("Jihua_link", s.getString("Jihua_link"));
                        cv.put("Introduce", s.getString("Introduce"));
                        cv.put("Quan_id", s.getString("Quan_id"));
                        cv.put("Quan_price", s.getString("Quan_price"));
                        cv.put("Sales_num", s.getString("Sales_num"));

                        //如果quan_time为空就存空串，否则在末尾补000
                        if(!s.has("Quan_time") || s.isNull("Quan_time") || s.getString("Quan_time").equals("") ){
                            cv.put("Quan_time","");
                        }else{
                            // Appending "000" multiplies the number by 1000. Example: "12345" is
                            // stored as "12345000", while a missing, null or empty value stores
                            // "".
                            cv.put("Quan_time",s.getString("Quan_time")+"000");
                        }

                        cv.put("Quan_receive", s.getString("Quan_receive"));
                        cv.put("Quan_condition", s.getString("Quan_condition"));
                        cv.put("Quan_link", s.getString("Quan_link"));
                        cv.put("Quan_m_link", s.getString("Quan_m_link"));
                        cv.put("Quan_surplus", s.getString("Quan_surplus"));
                        cv.put("Source", 1);
                        cv.put("createtime", CommonUse.GetUnixTime());
                        // DateUtils.WEEK_IN_MILLIS is 604800000, so endtime lies that many units
                        // after GetUnixTimeLong at the moment of the sync.
                        cv.put("endtime", CommonUse.GetUnixTimeLong() + DateUtils.WEEK_IN_MILLIS);  //7天后过期
                        cv.put("status", 0);
                        cv.put("towinone_status", 0);
                        cv.put("dingxiang_status", 0);
                        cv.put("taobao_trans",0);
                        //查询商品是否存在,如果不存在，就插入,如果存在，判断Quan_id,如果相同就不更新，如果不同就更新
                        JSONObject OldData=db19.getByField("goods","GoodsID",s.getString("GoodsID"));
                        if(OldData!=null && OldData.length()>0 ){
                            //如果是旧数据
                            if(!OldData.getString("Quan_id").equals(s.getString("Quan_id")) ){
                                db19.replace("goods",cv);
                            }
                        }else{
                            //如果数据库查到不存在，就插入
                            db19.insert("goods",cv);
                        }

                        // A missing "id" key throws here, after this item's row has already been
                        // written, and ends the loop.
                        int LastID=s.getInt("id");

                }//end for

            }else{
                Log.e("全部精选区商品", "更新完成");
            }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return "";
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
    }  //end post exe
}
