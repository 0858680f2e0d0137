/*
 * Runs an endless background worker that applies for commission campaigns for stored goods, one
 * row at a time. Each pass takes the oldest "goods" row that has dingxiang_status 0 and a
 * non-empty Jihua_link. It then compares the row's commission rates, finds a campaign id through
 * Web19 or the link's query, calls Web19.applyForCommonCampaign and sets dingxiang_status to 1.
 * The worker depends on the stored "TaobaoCookie". When the cookie is empty or a reply says
 * "nologin", it sends message 7 to the UI handler unless Resource.IsTaobaoLoginUi is set, then
 * waits ten seconds and retries. startApplyDingxiang launches the loop on a new thread.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.ParseUrl;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDingxiang {
    Context mContext;
    Db19 db19;
    Handler UpdateUiHandler;
    /**
     * UpdateUiHandler receives message 7 whenever a Taobao login is needed.
     */
    public ApplyDingxiang(Context context,Db19 d,Handler UpdateUiHandler) {
        this.mContext=context;
        this.db19=d;
        this.UpdateUiHandler=UpdateUiHandler;
    }

    /**
     * The loop has no exit; it waits 3 s between goods, 10 s when the queue is empty and 10 s
     * while logged out.
     */
    Runnable runnable = new Runnable(){
        @Override
        public void run() {

                    do {
                        // Ordered by id ascending with one row per call, so pending goods are
                        // handled oldest first. A row leaves the queue only when its
                        // dingxiang_status is set to 1 further down.
                        List<JSONObject> pending=  db19.search("goods","dingxiang_status=0 and (Jihua_link is not null and Jihua_link<>'') ","id asc",1,1);
                        if (pending!=null && pending.size()>0){

                           // Without a cookie the row is left pending and is fetched again after
                           // the ten-second wait.
                           if (CommonUse.GetParam("TaobaoCookie").equals("")) {
                               // The flag keeps message 7 from being sent again while the login
                               // screen is already up.
                               if (!Resource.IsTaobaoLoginUi) {
                                   Message m = UpdateUiHandler.obtainMessage(7);
                                   UpdateUiHandler.sendMessage(m);
                               }
                               try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                               try {
                                   JSONObject goods=pending.get(0);
                                   int isDingxiang = 0;
                                   // isDingxiang is 1 only when Commission_dingxiang is positive,
                                   // above Commission_jihua, and above Commission_queqiao when
                                   // queqiao is set. Example: dingxiang 30, jihua 20, queqiao 25
                                   // gives 1; queqiao 35 gives 0. A missing or non-numeric rate
                                   // counts as 0.
                                   if (!goods.isNull("Commission_dingxiang") && goods.optDouble("Commission_dingxiang", 0)>0) {
                                       if (goods.optDouble("Commission_dingxiang", 0) > goods.optDouble("Commission_jihua", 0)) {
                                           // An empty-string queqiao rate is treated like a
                                           // missing one, so only the jihua comparison decides.
                                           if (!goods.isNull("Commission_queqiao") && !goods.getString("Commission_queqiao").equals("") && goods.optDouble("Commission_queqiao", 0) > 0) {
                                               if (goods.optDouble("Commission_queqiao", 0) < goods.optDouble("Commission_dingxiang", 0)) {
                                                   isDingxiang = 1;
                                               }
                                           } else {
                                               isDingxiang = 1;
                                           }

                                       }

                                   }
                                   if (isDingxiang == 1) {
                                       String CampaignID = "";
                                       String ShopKeeperID = "";
                                       // Starting at 0 with a strict comparison means only
                                       // positive rates are taken and ties keep the earlier
                                       // campaign. For example, rates 20, 35, 35 pick the second
                                       // campaign.
                                       double commissionRate = 0.00;
                                       String campaignReply = Web19.getCommonCampaignByItemId(goods.getString("GoodsID"));
                                       // The cookie is cleared so other code also sees the
                                       // logged-out state.
                                       if (campaignReply.contains("nologin")) {
                                           CommonUse.SetParam("TaobaoCookie", "");
                                           if (!Resource.IsTaobaoLoginUi) {
                                               Message m = UpdateUiHandler.obtainMessage(7);
                                               UpdateUiHandler.sendMessage(m);
                                           }
                                           try {
                                               Thread.sleep(10000);
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                           // retry the same goods once logged in again
                                           continue;
                                       } else {
                                           if (campaignReply != null && !campaignReply.equals("")) {
                                               JSONObject reply = new JSONObject(campaignReply);
                                               if (reply.has("data") && !reply.isNull("data")) {
                                                   // A "data" value of "{}" means there is no campaign
                                                   // list, so the ids are read from the query of
                                                   // Jihua_link instead.
                                                   if (!reply.getString("data").equals("{}")) {
                                                       JSONArray campaigns = reply.getJSONArray("data");
                                                       if (campaigns != null && campaigns.length() > 0) {
                                                           for (int x = 0; x < campaigns.length(); x++) {
                                                               JSONObject campaign = campaigns.getJSONObject(x);
                                                               if (campaign.getDouble("commissionRate") > commissionRate) {
                                                                   commissionRate = campaign.getDouble("commissionRate");
                                                                   CampaignID = campaign.getString("CampaignID");
                                                                   ShopKeeperID = campaign.getString("ShopKeeperID");
                                                               }
                                                           }
                                                       }
                                                   } else {
                                                       String Jihua_link = goods.getString("Jihua_link");
                                                       // Only links containing "http" are parsed; otherwise
                                                       // both ids stay empty and no application is made.
                                                       if (Jihua_link.contains("http")) {
                                                           Map<String, String> conf = ParseUrl.URLRequest(Jihua_link);
                                                           // A link without both ids names no campaign.
                                                           if (conf.get("campaignId") != null && conf.get("shopkeeperId") != null) {
                                                               CampaignID = conf.get("campaignId");
                                                               ShopKeeperID = conf.get("shopkeeperId");
                                                           }
                                                           Log.e("CampaignID是：", CampaignID);
                                                           Log.e("ShopKeeperID是：", ShopKeeperID);
                                                       }
                                                   }
                                               }

                                           }
                                       }
                                       // The two-second wait comes before the application request.
                                       // The row is marked done below whatever that request
                                       // returns.
                                       if (!CampaignID.equals("")) {
                                           try {
                                               Thread.sleep(2000);
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                           Web19.applyForCommonCampaign(CampaignID, ShopKeeperID);
                                       }


                                   }

                                   // Reached whether or not the goods qualified, so each row is
                                   // tried once. A JSONException anywhere above skips this update,
                                   // and the row is picked again on the next pass.
                                   ContentValues cv = new ContentValues();
                                   cv.put("dingxiang_status",1);
                                   db19.update("goods", cv, goods.getString("id"));
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                            // Three-second pause between goods after every attempt, including
                            // failed ones.
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                        }else {
                            // No pending goods: the loop polls again after ten seconds.
                            Log.e("全部计划转换完成", "休息10秒");
                            try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }while (true);


        }
    };


    /**
     * Each call starts another thread running the same endless loop.
     */
    public void startApplyDingxiang() {
        new Thread(runnable).start();
    }
}
