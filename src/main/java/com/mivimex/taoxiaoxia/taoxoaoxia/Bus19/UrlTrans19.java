/*
 * Runs an endless background loop that converts goods rows into Taobao promotion links for every
 * configured pid. Each pass takes the lowest-id goods row with taobao_trans 0 that either has no
 * coupon id, or has one, has been through UrlTrans2in1 (towinone_status 1) and has a queqiao
 * commission above both jihua and dingxiang. A stored TaobaoCookie is required. Without one, or
 * when a reply says nologin, the loop sends message 7 through UpdateUiHandler and waits. For each
 * pid it calls Web19.getAuctionCode and writes a links row from the reply. Once all pids are done
 * it sets taobao_trans 1 and status 1, which hands the row to UploadLinks.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 淘宝转链
 * 全自动转链，阿里妈妈未登录自动弹出后台登录界面
 */

public class UrlTrans19 {
    Context mContext;
    Handler UpdateUiHandler;

    Db19 db19;

    public UrlTrans19(Context context, Db19 db19, Handler UpdateUiHandler){
        this.mContext = context;
        this.db19 = db19;
        this.UpdateUiHandler = UpdateUiHandler;
    }

    /**
     * Each thread started by startUrlTrans runs this loop independently against the same goods
     * table.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The label lets a failure inside the per-pid loop abandon the whole goods row and
            // start a fresh pass, skipping the status update at the end.
            rows:
            while (true){
                // Example: a row with Quan_id set, towinone_status 1 and commissions queqiao 30,
                // jihua 20, dingxiang 25 is chosen. With dingxiang 35 the row is not chosen and
                // keeps only the links UrlTrans2in1 wrote.
                List<JSONObject> r = db19.search("goods", "taobao_trans=0 and ((Quan_id is null or Quan_id='') or (Commission_queqiao>Commission_jihua and Commission_queqiao>Commission_dingxiang and towinone_status=1 ))   " , "id asc" , 1, 1);
                if(null != r && r.size()>0){
                    // Without a cookie the row is left untouched. Message 7 goes out only while
                    // Resource.IsTaobaoLoginUi is false, so no second request is sent while that
                    // flag is set, and the check repeats every 10 seconds.
                    if(CommonUse.GetParam("TaobaoCookie").equals("")){

                        //如果未登录转链
                        if(!Resource.IsTaobaoLoginUi){
                            Message m = UpdateUiHandler.obtainMessage(7);
                            UpdateUiHandler.sendMessage(m);
                        }
                        try {
                            Thread.sleep(10000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    try {
                        JSONObject Current =  r.get(0);
                        // Source is passed on to getAuctionCode. A Source of 2 is treated as 1
                        // before the commission check below, so a row with Source 2 can also
                        // switch to 3.
                        int Source = Current.getInt("Source");
                        if(Source == 2){
                            Source = 1;
                        }
                        // Source 1 becomes 3 when a non-empty queqiao commission is strictly
                        // higher than jihua; equal values keep 1. A missing or non-numeric rate
                        // counts as 0.
                        if(Source == 1 && !Current.isNull("Commission_queqiao") && !Current.getString("Commission_queqiao").equals("")){
                            //如果鹊桥佣金更高则使用鹊桥转链
                            if(Current.optDouble("Commission_queqiao", 0)>Current.optDouble("Commission_jihua", 0)){
                                Source = 3;
                            }
                        }
                        // Pids are read afresh for each goods row, so pids added meanwhile are
                        // used from the next row on.
                        List<JSONObject> pids = db19.search("pids","","",1,50);
                        if(null != pids && pids.size()>0){
                            for (JSONObject pid:pids) {
                                String result = Web19.getAuctionCode(Current.getString("GoodsID"),pid.getString("siteid"),pid.getString("adzoneid"),Source);
                                // An empty reply (a failed request) leaves the goods row pending
                                // after 10 seconds, and the whole row is done again next pass.
                                if(result.equals("")){
                                    //请求错误
                                    try {
                                        Thread.sleep(10000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    continue rows;
                                }
                                //淘宝登录过期，等待cookie重新获取
                                Log.e("转链结果是",result);
                                // A nologin reply clears the cookie and leaves the goods row
                                // pending, so the outer check waits for a new login before the
                                // row is done again.
                                if(result.contains("nologin")){
                                    CommonUse.SetParam("TaobaoCookie","");
                                    //执行登录淘宝联盟
                                    if(!Resource.IsTaobaoLoginUi){
                                        Message m = UpdateUiHandler.obtainMessage(7);
                                        UpdateUiHandler.sendMessage(m);
                                    }
                                    try {
                                        Thread.sleep(10000); //等待登录成功
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    continue rows;
                                }
                                // A reply that is not JSON throws JSONException, caught after the
                                // pid loop. The row is then not marked and is redone after 3
                                // seconds, including the pids already handled.
                                JSONObject JsonResult = new JSONObject(result);
                                // A reply with no data, or with empty data, writes no link for
                                // this pid. The loop still goes on, and the row is still marked
                                // done after the last pid.
                                if(null != JsonResult && JsonResult.has("data") && !JsonResult.isNull("data")){
                                    JSONObject JsonData = JsonResult.getJSONObject("data");
                                    if(null != JsonData && JsonData.length()>0){
                                        //如果是营销计划转链
                                        if(Current.has("Quan_id") && !Current.isNull("Quan_id") && !Current.getString("Quan_id").equals("")) {
                                            ContentValues cv = new ContentValues();
                                            cv.put("pids_name", pid.getString("name"));
                                            cv.put("GoodsID", Current.getString("GoodsID"));
                                            cv.put("adzonePid", pid.getString("adzonePid"));
                                            // A taoToken key that is absent or JSON null is stored
                                            // as an empty string rather than left out of the row.
                                            if(JsonData.has("taoToken") && !JsonData.isNull("taoToken")){
                                                cv.put("taoToken", JsonData.getString("taoToken"));
                                            }else{
                                                cv.put("taoToken","");
                                            }

                                            // A key missing from the reply is stored as "".
                                            cv.put("qrCodeUrl", JsonData.optString("qrCodeUrl"));
                                            cv.put("clickUrl", JsonData.optString("clickUrl"));
                                            cv.put("shortLinkUrl", JsonData.optString("shortLinkUrl"));
                                            cv.put("createtime", CommonUse.GetUnixTime());
                                            String[] args = {Current.getString("GoodsID"), pid.getString("adzonePid")};
                                            db19.update("links", cv, " GoodsID=? and adzonePid=? ", args);
                                        }else{
                                            //普通计划转链
                                            ContentValues cv = new ContentValues();
                                            cv.put("pids_name", pid.getString("name"));
                                            cv.put("GoodsID", Current.getString("GoodsID"));
                                            cv.put("adzonePid", pid.getString("adzonePid"));
                                            if(JsonData.has("taoToken") && !JsonData.isNull("taoToken")){
                                                cv.put("taoToken", JsonData.getString("taoToken"));
                                            }else{
                                                cv.put("taoToken","");
                                            }
                                            cv.put("qrCodeUrl", JsonData.optString("qrCodeUrl"));
                                            cv.put("clickUrl", JsonData.optString("clickUrl"));

                                            // couponLinkTaoToken and couponLink fall back to empty
                                            // strings, so every plain link row has these columns
                                            // set even when the reply lacks them.
                                            if(JsonData.has("couponLinkTaoToken") && !JsonData.isNull("couponLinkTaoToken")){
                                                cv.put("couponLinkTaoToken", JsonData.getString("couponLinkTaoToken"));
                                            }else{
                                                cv.put("couponLinkTaoToken","");
                                            }
                                            String couponLink = "";
                                            if(JsonData.has("couponLink") && !JsonData.isNull("couponLink") && !JsonData.getString("couponLink").equals("")){
                                                couponLink = JsonData.getString("couponLink");
                                            }

                                            if(Current.has("Quan_id") && !Current.isNull("Quan_id") && !Current.getString("Quan_id").equals("")){
                                                couponLink = "http://uland.taobao.com/coupon/edetail?activityId="+Current.getString("Quan_id")+"&pid="+pid.getString("adzonePid")+"&itemId="+Current.getString("GoodsID");
                                                //生成淘口令接口
                                                String couponLinkTaoToken = Web19.Taokouling(Current.getString("Title"),couponLink);
                                                cv.put("couponLinkTaoToken",couponLinkTaoToken);
                                                Log.e("手工生成的淘口令是",couponLinkTaoToken);
                                            }


                                            cv.put("couponLink", couponLink);
                                            cv.put("shortLinkUrl", JsonData.optString("shortLinkUrl"));
                                            cv.put("createtime", CommonUse.GetUnixTime());
                                            // This branch inserts; a row done again replaces the
                                            // link it wrote before for the same goods and pid.
                                            db19.delete("links", " GoodsID=? and adzonePid=? ", new String[]{Current.getString("GoodsID"), pid.getString("adzonePid")});
                                            db19.insert("links", cv);
                                        }
                                    }
                                }
                                Log.e("转链结果",result);
                                //休息3秒
                                try {
                                    // The loop pauses 3 seconds between pid requests, so a goods
                                    // row with n pids takes at least 3n seconds; with 50 pids that
                                    // is 150 seconds.
                                    Thread.sleep(3000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }else{
                            // With no pids the row stays pending and the loop waits 10 seconds, so
                            // conversion begins once pids exist.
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
                        cv.put("taobao_trans", 1);
                        db19.update("goods",cv,Current.getString("id"));
                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                    try {
                        // The loop pauses 3 seconds between goods rows. The empty-reply and
                        // nologin exits skip this pause and wait 10 seconds instead.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Log.e("555","全部淘宝数据转换结束");
                    try {
                        Thread.sleep(10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Each call starts another thread running the loop. Nothing stops a started loop, and an
     * interrupted sleep is only printed.
     */
    public void startUrlTrans(){
        new Thread(runnable).start();
    }
}
