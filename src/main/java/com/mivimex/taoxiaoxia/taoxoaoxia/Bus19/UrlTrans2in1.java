/*
 * Runs an endless background loop that prepares coupon links for goods rows carrying a coupon id,
 * without calling getAuctionCode. Each pass takes the lowest-id goods row with towinone_status 0
 * and a non-empty Quan_id. It inserts one links row per pid, holding a built coupon URL and two
 * tokens from Web19.Taokouling, then sets status 1 and towinone_status 1. Status 1 hands the row
 * to UploadLinks. towinone_status 1 makes the row eligible for UrlTrans19, which may later fill in
 * the remaining link fields of these same links rows.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里妈妈2合一自动转链
 */

public class UrlTrans2in1 {
    Context mContext;
    Handler UpdateUiHandler;

    Db19 db19;

    public UrlTrans2in1(Context context, Db19 db19, Handler UpdateUiHandler){
        this.mContext = context;
        this.db19 = db19;
        this.UpdateUiHandler = UpdateUiHandler;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (true){
                List<JSONObject> r = db19.search("goods", "towinone_status=0 and  (Quan_id is not null and Quan_id<>'')  " , "id asc" , 1, 1);
                if(null != r && r.size()>0){

                    try {
                        JSONObject Current =  r.get(0);
                        // Pids are reread for each goods row. With none, the row stays pending and
                        // the loop retries every 10 seconds.
                        List<JSONObject> pids = db19.search("pids","","",1,50);
                        if(null != pids && pids.size()>0){
                            for (JSONObject pid:pids) {
                                ContentValues cv = new ContentValues();
                                cv.put("pids_name", pid.getString("name"));
                                cv.put("GoodsID", Current.getString("GoodsID"));
                                cv.put("adzonePid", pid.getString("adzonePid"));
                                // The Taobao fields start empty. UrlTrans19 updates them by
                                // GoodsID and adzonePid if it later converts this row.
                                cv.put("taoToken","");
                                cv.put("qrCodeUrl", "");
                                cv.put("clickUrl", "");
                                // Example: Quan_id Q1, adzonePid P1 and GoodsID 42 give
                                // ...activityId=Q1&pid=P1&itemId=42.
                                String couponLink = "http://uland.taobao.com/coupon/edetail?activityId="+Current.getString("Quan_id")+"&pid="+pid.getString("adzonePid")+"&itemId="+Current.getString("GoodsID");
                                //生成淘口令接口: a missing title or coupon field is sent as ""
                                String couponLinkTaoToken = Web19.Taokouling(Current.optString("Title"),couponLink);
                                cv.put("couponLinkTaoToken",couponLinkTaoToken);

                                //生成领券链接淘口令
                                String quanTaoToken = Web19.Taokouling(Current.optString("Quan_condition"),Current.optString("Quan_link"));
                                cv.put("quanTaoToken",quanTaoToken);

                                cv.put("couponLink", couponLink);
                                cv.put("shortLinkUrl", "");
                                cv.put("createtime", CommonUse.GetUnixTime());
                                db19.insert("links", cv);
                            }
                        }else{
                            try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        //更新状态
                        ContentValues cv = new ContentValues();
                        cv.put("status", 1);
                        cv.put("towinone_status", 1);
                        db19.update("goods",cv,Current.getString("id"));
                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.e("自动任务","全部数据2合一转换结束");
                    try {
                        Thread.sleep(10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };
    public void startUrlTrans2in1(){
        new Thread(runnable).start();
    }
}
