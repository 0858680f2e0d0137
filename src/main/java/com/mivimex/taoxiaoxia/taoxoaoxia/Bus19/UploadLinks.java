/*
 * Runs an endless background loop that uploads finished link data for goods rows and also starts
 * goods-fetch tasks at intervals. Each pass checks the shared Resource.LastUpdateGoodsTime and,
 * once enough time has passed, starts whichever of the Dataoke and self fetch tasks has its
 * setting at "1". It then takes the lowest-id goods row with status 1, which UrlTrans19 and
 * UrlTrans2in1 set after writing links. It merges that row's links row for the configured WebPid
 * into it, posts it with Web19.PostLinkData, and moves the row to status 2 once the server answers
 * status 1. Nothing runs until startUpload is called.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.SettingHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全自动上传转链成功的数据
 */

public class UploadLinks {
    Context mContext;
    Db19 db19;
    SettingHelper sh;
    DataokeAllGoodsAsyncTask dataokeTask;
    SelfAllGoodsAsyncTask selfTask;
    public UploadLinks(Context context,Db19 db19) {
        this.mContext = context;
        this.db19 = db19;
        this.sh = new SettingHelper(db19);
    }
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (true){
                //每隔5分钟执行一次获取商品操作
                if((CommonUse.GetUnixTimeLong()- Resource.LastUpdateGoodsTime)>300000){
                    Log.e("11","开始执行同步任务");
                    if(sh.GetValue("DataokeTask").equals("1")){
                        dataokeTask = new DataokeAllGoodsAsyncTask(db19);
                        dataokeTask.execute();
                    }
                    if(sh.GetValue("SelfTask").equals("1")){
                        selfTask = new SelfAllGoodsAsyncTask(db19);
                        selfTask.execute();
                    }
                    Resource.LastUpdateGoodsTime = CommonUse.GetUnixTimeLong();
                }
                // This is the oldest pending row by id. A row leaves status 1 only when it is set
                // to 2 below, so a failed post is tried again on the next pass.
                List<JSONObject> r = db19.search("goods", "status=1", "id asc", 1, 1);
                if (r != null && r.size() > 0) {
                    try {
                        JSONObject Current = r.get(0);
                        String GoodsID = Current.getString("GoodsID");
                        String WebPid = sh.GetValue("WebPid");
                        // A missing WebPid or service_url leaves the row at status 1 and waits 10
                        // seconds, so uploads resume by themselves once both settings are filled
                        // in.
                        if(null == WebPid || WebPid.equals("")){
                            //pid为空则跳过
                            try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        if(null == CommonUse.GetParam("service_url") || CommonUse.GetParam("service_url").equals("")|| CommonUse.GetParam("service_url").equals("http://")){
                            //后台地址为空不进行后台操作
                            try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        String[] args = {GoodsID,WebPid};
                        JSONObject link = db19.getByWhere("links","GoodsID=? and adzonePid=?", args);
                        if(link != null)
                        {
                            // Every links column except id is copied onto the goods object, so
                            // Current's id stays the goods row id that the update below needs. For
                            // example, a link carrying taoToken and clickUrl adds those two keys
                            // to the posted data.
                            Iterator<String> iterator = link.keys();
                            while (iterator.hasNext())
                            {
                                String key = iterator.next();
                                String value = link.getString(key);
                                if(!key.equals("id"))
                                {
                                    Current.put(key, value);
                                }
                            }
                            String reply= Web19.PostLinkData(Current);
                            JSONObject replyJson = new JSONObject(reply);
                            // A reply without status, or with any other status, leaves the row at
                            // 1. A reply that is not JSON throws JSONException, which is caught
                            // below and also leaves the row for the next pass.
                            if(replyJson.has("status")){
                                if(replyJson.getInt("status") == 1)
                                {
                                    ContentValues cv = new ContentValues();
                                    cv.put("status", 2);
                                    db19.update("goods",cv,Current.getString("id"));
                                }
                            }
                        }
                        else
                        {
                            // With no link for the configured pid there is nothing to post, so the
                            // row is moved to status 2 anyway and is not tried again.
                            ContentValues cv = new ContentValues();
                            cv.put("status", 2);
                            db19.update("goods",cv,Current.getString("id"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{

                    Log.e("555","全部数据上传结束");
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
     * Each call starts another thread running the same loop over the same rows.
     */
    public void startUpload(){
        new Thread(runnable).start();
    }
}
