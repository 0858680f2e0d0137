/*
 * Connects the rows of the settings screen to dialogs and database actions: pid setup through
 * SetAdZone, batch operations on the goods table, the auto-task toggles, a contact link and manual
 * entry of one goods item. In the manual entry path, the confirm click stores the coupon link,
 * coupon price and introduction in fields. It then clears mDataList and passes that list and the
 * handler to SearchGoodsAsyncTask. When the handler gets message 1 with exactly one result, it
 * maps that JSON item to a goods row, replaces it into the table and removes the item's links
 * rows. The list and the three string fields are therefore state shared between the click and the
 * later message.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.ParseUrl;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.SettingHelper;
import com.mivimex.taoxiaoxia.taoxoaoxia.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Settings {
    Db19 db19;                      //数据库
    Activity mActivity;
    SettingHelper sh;
    SearchGoodsAsyncTask asyncTask;
    DataokeAllGoodsAsyncTask addall;
    UserDeleteAllGoodsAsyncTask deleteall;
    LinearLayout setPidsLink;         //按钮
    LinearLayout setWebPidLink;
    LinearLayout addGoods;
    LinearLayout piliang;           //批量操作
    LinearLayout autotask;          //自动任务
    LinearLayout ContactLine;       //联系我们选项
    List<JSONObject> mDataList = new ArrayList<>();     //解析
    /**
     * These three fields are set by the add-goods confirm click and read by the handler once the
     * search result arrives. A second submit before then overwrites them.
     */
    String Quan_link = "";
    String Quan_price = "";
    String Introduce = "";

    /**
     * Turns the search result that SearchGoodsAsyncTask leaves in mDataList into one goods row.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // An empty result writes nothing and shows no toast.
            if (mDataList.size() == 0) {
                return;
            }
            try {
                // A list with more than one entry is ignored as a whole, so the loop below runs at
                // most once.
                if (mDataList.size() <= 1) {   //只支持一次一个
                    if (msg.what == 1) {
                        for (int j = 0; j < mDataList.size(); j++) {
                            JSONObject s = mDataList.get(j);
                            ContentValues cv = new ContentValues();
                            cv.put("Title", s.getString("title"));
                            cv.put("GoodsID", s.getString("auctionId"));
                            cv.put("D_title", s.getString("title"));
                            cv.put("Pic", s.getString("pictUrl"));
                            cv.put("cid", 0);
                            cv.put("tags", "");
                            cv.put("Org_Price", s.getString("reservePrice"));  //获取原价
                            cv.put("price", s.getString("zkPrice"));   //优惠券后价
                            cv.put("IsTmall", 0);  //是否天猫
                            cv.put("Dsr", "");   //描述分
                            cv.put("SellerID", s.getString("sellerId"));   //sellerId
                            cv.put("Commission_jihua", s.getString("tkRate"));  //基础佣金
                            cv.put("Sales_num", s.getString("biz30day"));  //销量
                            if (s.has("eventRate") && !s.isNull("eventRate")) {
                                cv.put("Commission_queqiao", s.getString("eventRate"));  //鹊桥佣金
                            } else {
                                cv.put("Commission_queqiao", "");  //鹊桥佣金
                            }

                            // Keeps the campaign with the highest rate. Example: {"a":20.5,"b":30}
                            // gives rate 30 and link "b". On a tie the key seen first wins. An
                            // empty map, or one with no positive rate, stores 0 and "".
                            if (s.has("tkSpecialCampaignIdRateMap") && !s.isNull("tkSpecialCampaignIdRateMap")) {
                                JSONObject js = s.getJSONObject("tkSpecialCampaignIdRateMap");
                                double rate = 0;
                                String link = "";
                                if (js != null) {
                                    Iterator<String> it = js.keys();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        double value = js.getDouble(key);
                                        if (value > rate) {
                                            rate = value;
                                            link = key;
                                        }
                                    }
                                }
                                cv.put("Commission_dingxiang", rate);
                                cv.put("Jihua_link", link);
                            } else {
                                cv.put("Commission_dingxiang", 0);
                                cv.put("Jihua_link", "");
                            }

                            cv.put("Introduce", Introduce);  //商品介绍
                            //专享券ID
                            String Quan_id = "";
                            Log.e("Quan_link是", Quan_link);
                            // The coupon id comes from the activity_id or activityId query
                            // parameter of the coupon link. If both are present, activityId wins
                            // because it is checked second.
                            if (!Quan_link.equals("")) {
                                Map<String, String> mapRequest = ParseUrl.URLRequest(Quan_link);
                                if (mapRequest.containsKey("activity_id")) {
                                    Quan_id = mapRequest.get("activity_id").trim();
                                }

                                if (mapRequest.containsKey("activityId")) {
                                    Quan_id = mapRequest.get("activityId").trim();
                                }
                            }
                            cv.put("Quan_id", Quan_id);  //获取Quan_id
                            // A blank price is stored as "0"; this also changes the field itself.
                            if (Quan_price.equals("")) {
                                Quan_price = "0";
                            }
                            cv.put("Quan_price", Quan_price);  //优惠券金额
                            // The coupon end time is converted only when the key exists and is
                            // non-empty; otherwise an empty string is stored.
                            if (s.has("couponEffectiveEndTime") && !s.isNull("couponEffectiveEndTime") && !s.getString("couponEffectiveEndTime").equals("")) {
                                cv.put("Quan_time", CommonUse.converStr2Unixtime(s.getString("couponEffectiveEndTime")));
                            } else {
                                cv.put("Quan_time", "");
                            }
                            // Claimed coupons are total minus left. Example: 1000 total and 250
                            // left give 750. If either key is missing, getInt throws, and nothing
                            // is written for this item.
                            cv.put("Quan_receive", s.getInt("couponTotalCount") - s.getInt("couponLeftCount"));  //专享券领取
                            cv.put("Quan_condition", s.getString("couponInfo"));
                            cv.put("Quan_link", Quan_link);
                            if (s.has("couponShortLink") && !s.isNull("couponShortLink")) {
                                cv.put("Quan_m_link", Quan_link);
                            } else {
                                cv.put("Quan_m_link", "");
                            }

                            cv.put("Quan_surplus", s.getString("couponLeftCount"));  //专享券剩余额度
                            cv.put("Source", 9);
                            cv.put("createtime", CommonUse.GetUnixTime());
                            // Sets endtime 10 days (864000000 ms) past now.
                            cv.put("endtime", CommonUse.GetUnixTimeLong() + 864000000);
                            cv.put("status", 0);
                            // replace writes the row by its key. Deleting the links rows with the
                            // same GoodsID afterwards leaves no links stored from earlier for this
                            // item.
                            db19.replace("goods", cv);
                            String[] arg = {s.getString("auctionId")};
                            db19.delete("links", "GoodsID=?", arg);
                            Toast.makeText(mActivity, "商品:" + s.get("title") + "添加成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The Activity must already show a layout with the six row ids below. If an id is missing,
     * findViewById returns null and the setOnClickListener call that follows throws.
     */
    public Settings(Activity mActivity, Db19 db) {
        this.mActivity = mActivity;
        this.db19 = db;
        /*从xml中获取控件对象*/

        sh = new SettingHelper(db19);

        setPidsLink = (LinearLayout) mActivity.findViewById(R.id.setPidsLink);
        setWebPidLink = (LinearLayout) mActivity.findViewById(R.id.setWebPidLink);
        addGoods = (LinearLayout) mActivity.findViewById(R.id.addGoods);
        piliang = (LinearLayout) mActivity.findViewById(R.id.piliang);
        autotask = (LinearLayout) mActivity.findViewById(R.id.autotask);
        ContactLine = (LinearLayout) mActivity.findViewById(R.id.ContactLine);

        // Each tap creates a new SetAdZone, so no dialog state is shared between taps.
        setPidsLink.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                SetAdZone sz = new SetAdZone(mActivity, db19);
                sz.StartConfigAdzone();
            }
        });

        setWebPidLink.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                SetAdZone sz = new SetAdZone(mActivity, db19);
                sz.StartConfigWebAdzone();
            }
        });

        //批量操作
        piliang.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                ViewHolder piliangHolder = new ViewHolder(R.layout.piliang);
                final DialogPlus dialog = DialogPlus.newDialog(mActivity)
                        .setHeader(R.layout.header_piliang)
                        .setContentHolder(piliangHolder)
                        .setExpanded(true)
                        .create();
                Button add_adll_dataoke = (Button) piliangHolder.getInflatedView().findViewById(R.id.add_adll_dataoke);
                final Button resetgoodsstatus1 = (Button) piliangHolder.getInflatedView().findViewById(R.id.resetgoodsstatus1);
                Button deleteallgoods = (Button) piliangHolder.getInflatedView().findViewById(R.id.deleteallgoods);

                // Sets status to 1 on every row whose status is greater than 1; rows with status 0
                // or 1 are left as they are. Example: status 3 becomes 1.
                resetgoodsstatus1.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContentValues cv = new ContentValues();
                        cv.put("status", 1);
                        String[] args = {"1"};
                        db19.update("goods", cv, "status>?", args);
                        Toast.makeText(mActivity, "重新上传商品任务已经提交，系统正在处理...", Toast.LENGTH_SHORT).show();
                    }
                });

                add_adll_dataoke.setOnClickListener(new LinearLayout.OnClickListener() {
                    public void onClick(View v) {
                        // A new task is created on each click, so repeated taps start separate
                        // runs.
                        addall = new DataokeAllGoodsAsyncTask(db19);
                        addall.execute();
                        Toast.makeText(mActivity, "同步大淘客商品任务已经提交，系统正在处理...", Toast.LENGTH_SHORT).show();
                    }
                });

                deleteallgoods.setOnClickListener(new LinearLayout.OnClickListener() {
                    public void onClick(View v) {
                        // status>=0 removes every row with a non-negative status.
                        // UserDeleteAllGoodsAsyncTask starts only after the local delete.
                        String[] args = {"0"};
                        db19.delete("goods", "status>=?", args);
                        deleteall = new UserDeleteAllGoodsAsyncTask();
                        deleteall.execute();
                        Toast.makeText(mActivity, "删除商品成功", Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.show();
            }
        });

        autotask.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                ViewHolder autotaskHolder = new ViewHolder(R.layout.autotask);
                final DialogPlus dialog = DialogPlus.newDialog(mActivity)
                        .setHeader(R.layout.header_autotask)
                        .setContentHolder(autotaskHolder)
                        .setExpanded(true)
                        .create();
                CheckBox dataoke_task_isdo = (CheckBox) autotaskHolder.getInflatedView().findViewById(R.id.dataoke_task_isdo);
                CheckBox self_task_isdo = (CheckBox) autotaskHolder.getInflatedView().findViewById(R.id.self_task_isdo);

                // The initial check states are set before the listeners are attached, so opening
                // the dialog writes no settings.
                if (sh.GetValue("DataokeTask").equals("1")) {
                    dataoke_task_isdo.setChecked(true);
                }
                if (sh.GetValue("SelfTask").equals("1")) {
                    self_task_isdo.setChecked(true);
                }

                // The two tasks exclude each other: checking one sets the other to "0" and
                // unchecks it. That uncheck fires the other listener, which writes its "0" again.
                // Unchecking a box writes only its own key.
                dataoke_task_isdo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            sh.SetValue("DataokeTask", "1");
                            sh.SetValue("SelfTask", "0");
                            self_task_isdo.setChecked(false);
                        } else {
                            sh.SetValue("DataokeTask", "0");
                        }
                    }
                });

                self_task_isdo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            sh.SetValue("DataokeTask", "0");
                            sh.SetValue("SelfTask", "1");
                            dataoke_task_isdo.setChecked(false);
                        } else {
                            sh.SetValue("SelfTask", "0");
                        }
                    }
                });

                dialog.show();
            }
        });

        ContactLine.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                ViewHolder contactHolder = new ViewHolder(R.layout.contact);
                final DialogPlus dialog = DialogPlus.newDialog(mActivity)
                        .setHeader(R.layout.header_contact)
                        .setContentHolder(contactHolder)
                        .setExpanded(true)
                        .create();
                LinearLayout website_line = (LinearLayout) contactHolder.getInflatedView().findViewById(R.id.website_line);

                website_line.setOnClickListener(new LinearLayout.OnClickListener() {
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://www.company.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mActivity.startActivity(intent);
                    }
                });
                dialog.show();
            }
        });

        addGoods.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                ViewHolder add_goods = new ViewHolder(R.layout.add_goods);
                // Expands the dialog to 350 dp, converted to pixels for this screen.
                int h = CommonUse.dip2px(mActivity, 350);
                final DialogPlus dialog = DialogPlus.newDialog(mActivity)
                        .setHeader(R.layout.header_add_goods)
                        .setContentHolder(add_goods)
                        .setExpanded(true, h)
                        .create();

                final AutoCompleteTextView taobao_url_add = (AutoCompleteTextView) add_goods.getInflatedView().findViewById(R.id.taobao_url_add);
                final EditText Quan_price_Add = (EditText) add_goods.getInflatedView().findViewById(R.id.Quan_price_Add);
                final EditText quan_url_add = (EditText) add_goods.getInflatedView().findViewById(R.id.quan_url_add);
                final EditText introduceEdit = (EditText) add_goods.getInflatedView().findViewById(R.id.Introduce);

                Button addgoods_confirm = (Button) add_goods.getInflatedView().findViewById(R.id.addgoods_confirm);
                Button addgoods_cancel = (Button) add_goods.getInflatedView().findViewById(R.id.addgoods_cancel);

                addgoods_confirm.setOnClickListener(new LinearLayout.OnClickListener() {
                    public void onClick(View v) {
                        if (taobao_url_add.getText().toString().trim().equals("")) {
                            Toast.makeText(mActivity, "商品地址不可为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // The coupon fields are reset on each submit and are filled only when
                            // both the coupon URL and the price are given. If only one is given,
                            // both stay empty. Introduce is replaced only when its field has text.
                            Quan_link = "";
                            Quan_price = "";      //优惠券金额
                            if (!quan_url_add.getText().toString().trim().equals("") && !Quan_price_Add.getText().toString().trim().equals("")) {
                                Quan_price = Quan_price_Add.getText().toString().trim();
                                Quan_link = quan_url_add.getText().toString().trim();
                            }
                            if (!introduceEdit.getText().toString().trim().equals("")) {
                                Introduce = introduceEdit.getText().toString().trim();
                            }
                            Toast.makeText(mActivity, "已经提交，系统正在分析...", Toast.LENGTH_SHORT).show();
                            // The task fills this same list instance, so it is cleared first;
                            // otherwise the handler would see entries from an earlier search.
                            mDataList.clear();
                            asyncTask = new SearchGoodsAsyncTask(handler, mDataList, db19);
                            // The inputs are cleared right after submission while the dialog stays
                            // open, so another item can be entered while the search runs.
                            asyncTask.execute(taobao_url_add.getText().toString().trim(), "1", "0", "0", "1", "0", "0");
                            quan_url_add.setText("");
                            Quan_price_Add.setText("");
                            introduceEdit.setText("");
                            taobao_url_add.setText("");
                        }
                    }
                });

                addgoods_cancel.setOnClickListener(new LinearLayout.OnClickListener() {
                    public void onClick(View v) {
                        // Only closes the dialog; a search already submitted keeps running, and
                        // its result is still written by the handler.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
