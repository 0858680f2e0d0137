/*
 * Binds product rows held as JSON objects into a RecyclerView list, where each row comes in one of
 * two shapes: one keyed by auctionId and one keyed by GoodsID, each with its own field names for
 * price, coupon and commission. onBindViewHolder fills the price, coupon and commission lines and
 * an estimated income figure based on the highest available rate, and shows a mark when the row's
 * IsTuiguang flag is true. Tapping a row opens a dialog. Confirming calls AddTuiguang, which maps
 * the matching JSON row onto goods table columns through the per-user Db19 opened in the
 * constructor, flags the JSON object and removes that id from links. The other button starts the
 * shared detail intent with a page URL for the id. The adapter and its holders share dataList,
 * db19, source and detailIntent.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterFirstList extends RecyclerView.Adapter<RecyclerViewAdapterFirstList.ViewHolder> {
    /**
     * One intent object is reused for every detail request. Each tap puts a fresh url extra into
     * it before starting it, overwriting the value left by the previous tap.
     */
    Intent detailIntent = new Intent("android.intent.action.detail");
    /**
     * Read directly by binding, counting and AddTuiguang, and changed in place by AddTuiguang. A
     * null list counts as zero items, and other code that changes it has to call the adapter's
     * notify methods itself.
     */
    public List<JSONObject> dataList;
    private Activity mActivity;
    Db19 db19;
    /**
     * Stored unchanged into the Source column of each row that AddTuiguang writes.
     */
    int source;
    public RecyclerViewAdapterFirstList( Activity activity,List<JSONObject> dataList,int source) {
        this.dataList = dataList;
        mActivity=activity;
        this.source=source;
        // The database name is the user_id parameter followed by .db, so each user id value gets
        // its own file. It is opened once here and reused by every AddTuiguang call.
        db19 = new Db19(mActivity, CommonUse.GetParam("user_id")+".db");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_first_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row's shape decides which block runs. A row with both auctionId and GoodsID runs
        // both blocks, and the second overwrites the views the first set. A row with neither
        // leaves every view except HaveAdded as the recycled holder last showed it.
        final JSONObject CurrentData=dataList.get(position);
        try {
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.red2));
            ForegroundColorSpan orangeSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.orange2));

            if(CurrentData.has("auctionId")){
                holder.promotion_price_index.setText(CurrentData.get("zkPrice").toString());
                // The size suffix is appended unconditionally to pictUrl; the GoodsID shape does
                // the same with Pic.
                Uri uri = Uri.parse(CurrentData.get("pictUrl").toString()+"_270x270.jpg");

                CommonUse.showThumb(uri, holder.showImage_recommendindex);

                   String top_title="售价 ￥"+CurrentData.get("zkPrice").toString()+"  月销 "+CurrentData.getString("biz30day");
                   double Quan_price=0;
                   // The coupon line is hidden first and shown only for a positive couponAmount
                   // because holders are recycled. Without the reset, a row without a coupon would
                   // keep the previous row's coupon line. When the line stays hidden, the
                   // quan_price text is left as it was.
                   holder.quan_line.setVisibility(View.GONE);
                   if(CurrentData.has("couponAmount") && !CurrentData.isNull("couponAmount")){
                       if(CurrentData.getDouble("couponAmount")>0){
                           holder.quan_line.setVisibility(View.VISIBLE);
                           String quan_title=CurrentData.getString("couponAmount")+"元";
                           Quan_price=CurrentData.getDouble("couponAmount");
                           SpannableStringBuilder builder_quan = new SpannableStringBuilder(quan_title);
                           builder_quan.setSpan(orangeSpan, 0, quan_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           builder_quan.setSpan(new RelativeSizeSpan(1.2f), 0, quan_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           holder.quan_price.setText(builder_quan);
                       }
                   }
                    SpannableStringBuilder builder = new SpannableStringBuilder(top_title);
                    // The label before the price is four characters, so the red span from 3 covers
                    // the currency sign plus the price and the size span from 4 covers the price
                    // alone. For zkPrice "19.9" (length 4), red spans 3..8 and size spans 4..8.
                    builder.setSpan(redSpan, 3, CurrentData.getString("zkPrice").length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new RelativeSizeSpan(1.2f), 4, (CurrentData.getString("zkPrice").length()+4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.topprice_recommendindexlist.setText(builder);



                holder.title_recommendindexlist.setText(CurrentData.get("title").toString());



                holder.open_iid_GoodsID_index.setText(CurrentData.get("auctionId").toString());
                String commissionText="佣金比率 "+CurrentData.getString("tkRate")+"%";
                double queqiao_rate=0;
                // The checks short-circuit, so getDouble never sees a missing, null or empty
                // value. The bridge rate is added to the text and used for income only when it
                // beats tkRate. With tkRate 5 and eventRate 4, nothing is added and queqiao_rate
                // stays 0.
                if(CurrentData.has("eventRate") && !CurrentData.isNull("eventRate") && !CurrentData.getString("eventRate").equals("") && CurrentData.getDouble("eventRate")>CurrentData.getDouble("tkRate") ){
                    commissionText+=" 鹊桥 "+CurrentData.getString("eventRate")+"%";
                    queqiao_rate=CurrentData.getDouble("eventRate");
                }
                holder.yongjin.setText(commissionText);
                double dingxiang_rate=0;
                double tkRate=CurrentData.getDouble("tkRate");
                // Reset for the same recycling reason as the coupon line. The view is shown
                // whenever the campaign map is non-empty, even if none of its rates can be read.
                holder.dingxiang.setVisibility(View.GONE);
                if(CurrentData.has("tkSpecialCampaignIdRateMap")  && !CurrentData.isNull("tkSpecialCampaignIdRateMap")   && CurrentData.getJSONObject("tkSpecialCampaignIdRateMap").length()>0){
                    holder.dingxiang.setVisibility(View.VISIBLE);

                    try {
                        JSONObject obj=CurrentData.getJSONObject("tkSpecialCampaignIdRateMap");
                        Iterator<String> iter = obj.keys();
                        // Keeps the largest rate across all campaign keys; for example, rates 3,
                        // 7.5 and 6 give 7.5. A value that is not a number throws and ends the
                        // loop, and the largest rate seen before it is still shown.
                        while(iter.hasNext()){
                            String key = iter.next();
                            double value = obj.getDouble(key);
                            if(value>dingxiang_rate){
                                dingxiang_rate =value;
                            }
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    // A double is concatenated here, so 7.5 shows as 7.5 and a whole 7 shows as
                    // 7.0.
                    holder.dingxiang.setText("定向计划 "+dingxiang_rate+"%");

                }

                // income is estimated with the highest of the available commission rates
                if(dingxiang_rate>tkRate){
                    tkRate=dingxiang_rate;
                }
                if(queqiao_rate>tkRate){
                    tkRate=queqiao_rate;
                }
                // Income is the price after the coupon times the chosen rate as a percentage. With
                // zkPrice 100, couponAmount 20 and a winning rate of 12, that is 80 * 12 / 100 =
                // 9.6. The result goes negative if the coupon exceeds the price.
                double shouru_price=(CurrentData.getDouble("zkPrice")-Quan_price)*tkRate/100;
                // The integer digit is optional in this pattern, so 9.6 formats as 9.60 but 0.456
                // formats as .46, with no leading zero.
                DecimalFormat df = new DecimalFormat("#.00");
                String incomeText="预计收入 "+df.format(shouru_price)+"元";
                SpannableStringBuilder builder_max = new SpannableStringBuilder(incomeText);

                // The span starts at 5, just after the four-character label and its space, so only
                // the amount and the currency character after it are styled.
                builder_max.setSpan(redSpan, 5, incomeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder_max.setSpan(new RelativeSizeSpan(1.2f), 5, incomeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.shouru.setText(builder_max);
            }

            if(CurrentData.has("GoodsID")){
                Uri uri = Uri.parse(CurrentData.get("Pic").toString()+"_270x270.jpg");

                CommonUse.showThumb(uri, holder.showImage_recommendindex);
                // This shape has no separate sale price, so Org_Price fills the promotion price
                // view and the top line and is the base for income.
                holder.promotion_price_index.setText(CurrentData.get("Org_Price").toString());
                String top_title="售价 ￥"+CurrentData.get("Org_Price").toString()+"  月销 "+CurrentData.getString("Sales_num");
                   double Quan_price=0;
                   holder.quan_line.setVisibility(View.GONE);
                   if(CurrentData.has("Quan_price") && !CurrentData.isNull("Quan_price")){
                       if(CurrentData.getDouble("Quan_price")>0){
                           holder.quan_line.setVisibility(View.VISIBLE);
                           String quan_title=CurrentData.getString("Quan_price")+"元";
                           Quan_price=CurrentData.getDouble("Quan_price");
                           SpannableStringBuilder builder_quan = new SpannableStringBuilder(quan_title);
                           builder_quan.setSpan(orangeSpan, 0, quan_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           builder_quan.setSpan(new RelativeSizeSpan(1.2f), 0, quan_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                           holder.quan_price.setText(builder_quan);
                       }
                   }
                    SpannableStringBuilder builder = new SpannableStringBuilder(top_title);
                    // The span offsets follow the same layout as the auctionId shape, measured on
                    // Org_Price.
                    builder.setSpan(redSpan, 3, CurrentData.getString("Org_Price").length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new RelativeSizeSpan(1.2f), 4, (CurrentData.getString("Org_Price").length()+4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.topprice_recommendindexlist.setText(builder);



                holder.title_recommendindexlist.setText(CurrentData.get("Title").toString());



                holder.open_iid_GoodsID_index.setText(CurrentData.get("GoodsID").toString());
                // A commission of 0 or less, or an empty one, hides the rate line instead of
                // showing 0%.
                if(CurrentData.optDouble("Commission_jihua", 0)>0) {
                    String commissionText = "佣金比率 " + CurrentData.getString("Commission_jihua") + "%";

                    holder.yongjin.setText(commissionText);
                    holder.yongjin.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.yongjin.setVisibility(View.GONE);
                }
                double dingxiang_rate=0;
                double queqiao_rate=0;
                // Falls back to 0 when Commission_jihua is missing or not a number, so income then
                // rests only on the bridge and targeted rates.
                double tkRate=CurrentData.optDouble("Commission_jihua", 0);
                holder.dingxiang.setVisibility(View.GONE);
                // Unlike the auctionId shape, the bridge rate here counts whenever it is positive,
                // not only when it beats the plan rate.
                if(CurrentData.has("Commission_queqiao") && !CurrentData.isNull("Commission_queqiao") && !CurrentData.getString("Commission_queqiao").equals("") && CurrentData.getDouble("Commission_queqiao")>0){
                    holder.dingxiang.setVisibility(View.VISIBLE);
                    holder.dingxiang.setText("鹊桥佣金"+CurrentData.getString("Commission_queqiao")+"%");
                    queqiao_rate=CurrentData.getDouble("Commission_queqiao");
                }

                // Both optional rates write to the same dingxiang view. When both are positive,
                // this later write replaces the bridge text with the targeted text, though both
                // rates still count toward the income rate.
                if(CurrentData.has("Commission_dingxiang") && !CurrentData.isNull("Commission_dingxiang") && !CurrentData.getString("Commission_dingxiang").equals("") && CurrentData.getDouble("Commission_dingxiang")>0){
                    holder.dingxiang.setVisibility(View.VISIBLE);
                    holder.dingxiang.setText("定向佣金"+CurrentData.getString("Commission_dingxiang")+"%");
                    dingxiang_rate=CurrentData.getDouble("Commission_dingxiang");
                }


                // The income rate is the largest of the three. With Commission_jihua 5, no bridge
                // rate, Commission_dingxiang 20, Org_Price 50 and Quan_price 10, income is 40 * 20
                // / 100 = 8.00.
                if(dingxiang_rate>tkRate){
                    tkRate=dingxiang_rate;
                }
                if(queqiao_rate>tkRate){
                    tkRate=queqiao_rate;
                }
                // If Org_Price is not numeric this throws. The catch below then ends the bind, and
                // shouru and HaveAdded keep the recycled holder's values.
                double shouru_price=(CurrentData.getDouble("Org_Price")-Quan_price)*tkRate/100;
                DecimalFormat df = new DecimalFormat("#.00");
                String incomeText="预计收入 "+df.format(shouru_price)+"元";
                SpannableStringBuilder builder_max = new SpannableStringBuilder(incomeText);

                builder_max.setSpan(redSpan, 5, incomeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder_max.setSpan(new RelativeSizeSpan(1.2f), 5, incomeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.shouru.setText(builder_max);
            }
            // Reset before the check for the recycling reason. AddTuiguang sets the flag in
            // memory, so a row added earlier shows the mark on later binds.
            holder.HaveAdded.setVisibility(View.GONE);
            if(CurrentData.has("IsTuiguang") && CurrentData.getBoolean("IsTuiguang")){
                holder.HaveAdded.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero items instead of throwing.
        return dataList != null ? dataList.size():0;

    }

    /**
     * Non-static inner class, so its listeners can reach the adapter's mActivity, dataList, db19,
     * source and detailIntent.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_recommendindexlist,open_iid_GoodsID_index;
        TextView topprice_recommendindexlist;
        TextView yongjin;
        SimpleDraweeView showImage_recommendindex;
        TextView pic_url_index,price_index,Quan_m_link_index,quan_price,dingxiang;
        TextView promotion_price_index;
        TextView Quan_price_index;
        LinearLayout quan_line;
        TextView shouru,HaveAdded;
        public ViewHolder(View itemView) {
            super(itemView);
            title_recommendindexlist=(TextView)itemView.findViewById(R.id.title_recommendindexlist);

            topprice_recommendindexlist=(TextView)itemView.findViewById(R.id.topprice_recommendindexlist);
            open_iid_GoodsID_index=(TextView)itemView.findViewById(R.id.open_iid_GoodsID_index);
            yongjin=(TextView)itemView.findViewById(R.id.yongjin);

            showImage_recommendindex= (SimpleDraweeView) itemView.findViewById(R.id.showImage_recommendindex);
            pic_url_index=(TextView)itemView.findViewById(R.id.pic_url_index);
            price_index=(TextView)itemView.findViewById(R.id.price_index);
            Quan_m_link_index=(TextView)itemView.findViewById(R.id.Quan_m_link_index);
            Quan_price_index=(TextView)itemView.findViewById(R.id.Quan_price_index);
            promotion_price_index=(TextView)itemView.findViewById(R.id.promotion_price_index);
            quan_price=(TextView)itemView.findViewById(R.id.quan_price);
            dingxiang=(TextView)itemView.findViewById(R.id.dingxiang);
            quan_line=(LinearLayout)itemView.findViewById(R.id.quan_line);
            shouru=(TextView)itemView.findViewById(R.id.shouru);
            HaveAdded=(TextView)itemView.findViewById(R.id.HaveAdded);

            // The listener is set once per holder and reads the title, income and id back from the
            // views at click time. It therefore acts on whatever row was last bound into this
            // holder, with no position lookup.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog shows the row's title and its formatted income text. The confirm
                    // button adds the row, and the cancel button is relabelled to open details
                    // instead.
                    SweetAlertDialog dialog=new SweetAlertDialog(mActivity, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText(title_recommendindexlist.getText().toString())
                            .setContentText(shouru.getText().toString())
                            .setConfirmText("加入推广")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    // The lookup goes by the id text shown in the row. After a
                                    // write, the "added" mark is shown directly, without
                                    // rebinding.
                                    if(AddTuiguang(open_iid_GoodsID_index.getText().toString())) {
                                        HaveAdded.setVisibility(View.VISIBLE);
                                    }
                                    sDialog.dismissWithAnimation();
                                }
                            })
                            .showCancelButton(true)
                            .setCancelText("查看详情")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    Bundle bundle = new Bundle();
                                    // The id text shown in the row becomes the id query parameter
                                    // of the detail page. This handler starts the activity without
                                    // dismissing the dialog.
                                    bundle.putString("url","https://h5.m.taobao.com/awp/core/detail.htm?id="+open_iid_GoodsID_index.getText().toString()  );
                                    detailIntent.putExtras(bundle);
                                    mActivity.startActivity(detailIntent);
                                }
                            });
                    // Touching outside closes the dialog; otherwise only the confirm handler
                    // dismisses it.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.getProgressHelper().setBarColor(mActivity.getResources().getColor(R.color.brown));
                    dialog.show();

                }
            });

        }
        /**
         * Copies the matching row from dataList into the "goods" table, marks it "IsTuiguang" and
         * then deletes that id's rows from "links". The loop does not stop at the first match, so
         * every row with that id in either shape is written in turn. Returns false when a row
         * could not be read.
         */
        boolean AddTuiguang(String GoodsID){
            try {
                for(JSONObject s : dataList) {
                    // Fields this shape lacks get fixed values: cid and IsTmall are 0, and Dsr and
                    // Introduce are empty. The title fills both Title and D_title, reservePrice
                    // becomes Org_Price and zkPrice becomes price.
                    if(s.has("auctionId") && s.getString("auctionId").equals(GoodsID)){
                        ContentValues cv = new ContentValues();
                        cv.put("Title", s.getString("title"));
                        cv.put("GoodsID", s.getString("auctionId"));
                        cv.put("D_title",s.getString("title"));
                        cv.put("Pic",  s.getString("pictUrl"));
                        cv.put("cid",  0);
                        cv.put("tags",  s.getString("tags"));
                        cv.put("Org_Price",  s.getString("reservePrice"));
                        cv.put("price",  s.getString("zkPrice"));

                        cv.put("IsTmall",  0);
                        cv.put("Dsr",  "");
                        cv.put("SellerID",  s.getString("sellerId"));
                        cv.put("Commission_jihua",  s.getString("tkRate"));
                        cv.put("Sales_num",  s.getString("biz30day"));
                        if(s.has("eventRate") && !s.isNull("eventRate")) {
                            cv.put("Commission_queqiao", s.getString("eventRate"));
                        }
                        else
                        {
                            cv.put("Commission_queqiao", "");
                        }
                        // Only the highest campaign rate is stored, together with the key it came
                        // from as Jihua_link. A map {a: 3, b: 9} stores 9 and b, and an empty map
                        // stores 0 and an empty link. A non-numeric rate throws, so nothing is
                        // written for the row and false is returned.
                        if(s.has("tkSpecialCampaignIdRateMap") && !s.isNull("tkSpecialCampaignIdRateMap")) {
                            JSONObject js = s.getJSONObject("tkSpecialCampaignIdRateMap");
                            double rate = 0d;
                            String link = "";
                            if (js != null) {
                                Iterator<String> iter = js.keys();
                                while(iter.hasNext()){
                                    String key = iter.next();
                                    double value = js.getDouble(key);
                                    if(value>rate){
                                        rate =value;
                                        link=key;
                                    }
                                }

                            }

                            cv.put("Commission_dingxiang", rate);
                            cv.put("Jihua_link",  link);

                        }
                        else
                        {
                            cv.put("Commission_dingxiang", 0);
                            cv.put("Jihua_link",  "");
                        }

                        cv.put("Introduce", "");
                        if(s.has("couponActivityId") && !s.isNull("couponActivityId")) {
                            cv.put("Quan_id", s.getString("couponActivityId"));
                        }
                        else
                        {
                            cv.put("Quan_id", "");
                        }
                        // couponAmount, couponTotalCount, couponLeftCount, couponInfo and
                        // couponLink are read without checks, so a row lacking any of them throws,
                        // nothing is written for it, and false is returned.
                        cv.put("Quan_price", s.getString("couponAmount"));
                        if(s.has("couponEffectiveEndTime") && !s.isNull("couponEffectiveEndTime") && !s.getString("couponEffectiveEndTime").equals("")){
                            // The end time is converted by CommonUse.converStr2Unixtime; a
                            // missing, null or empty value stores an empty string instead.
                            cv.put("Quan_time", CommonUse.converStr2Unixtime(s.getString("couponEffectiveEndTime")));
                        }
                        else
                        {
                            cv.put("Quan_time","");
                        }
                        // Claimed coupons are the total minus the remainder; for example, 1000
                        // total and 300 left store 700. Both counts must parse as ints or the call
                        // throws.
                        cv.put("Quan_receive", s.getInt("couponTotalCount")-s.getInt("couponLeftCount"));
                        cv.put("Quan_condition", s.getString("couponInfo"));
                        cv.put("Quan_link",s.getString("couponLink"));
                        if(s.has("couponShortLink") && !s.isNull("couponShortLink")) {
                            cv.put("Quan_m_link", s.getString("couponShortLink"));
                        }
                        else
                        {
                            cv.put("Quan_m_link","");
                        }
                        cv.put("Quan_surplus",s.getString("couponLeftCount"));
                        cv.put("Source",  source);
                        cv.put("createtime", CommonUse.GetUnixTime());
                        // endtime is the current value from GetUnixTimeLong plus one week in
                        // milliseconds, that is 604,800,000.
                        cv.put("endtime", CommonUse.GetUnixTimeLong()+DateUtils.WEEK_IN_MILLIS);
                        // The four status columns start at 0 for every row written here, in both
                        // shapes.
                        cv.put("status", 0);
                        cv.put("towinone_status", 0);
                        cv.put("dingxiang_status", 0);
                        cv.put("taobao_trans", 0);
                        db19.replace("goods", cv);
                        // Flagging the JSON object lets the next bind of this row show the added
                        // mark without reloading the list.
                        s.put("IsTuiguang", true);
                        String[] arg =new String[]{GoodsID};
                        // The id is passed as the argument for the single placeholder in the where
                        // text.
                        db19.delete("links", "GoodsID=?", arg);

                   }

                    // This shape is copied mostly field for field. Every getString here is
                    // unchecked except tags and Quan_time, so a missing field throws, nothing is
                    // written for the row and false is returned. Org_Price fills both Org_Price
                    // and price.
                    if(s.has("GoodsID") && s.getString("GoodsID").equals(GoodsID)){
                        ContentValues cv = new ContentValues();
                        cv.put("Title", s.getString("Title"));
                        cv.put("GoodsID", s.getString("GoodsID"));
                        cv.put("D_title", s.getString("D_title"));
                        cv.put("Pic", s.getString("Pic"));
                        cv.put("cid", s.getString("cid"));
                        if(s.has("tags") && !s.isNull("tags")) {
                            // A fixed tag is appended after a | separator, or used alone when tags
                            // is missing or null.
                            cv.put("tags", s.getString("tags")+"|大淘客");
                        }
                        else
                        {
                            cv.put("tags", "大淘客");
                        }


                        cv.put("Org_Price", s.getString("Org_Price"));
                        cv.put("price", s.getString("Org_Price"));

                        cv.put("IsTmall", s.getString("IsTmall"));
                        cv.put("Dsr", s.getString("Dsr"));
                        cv.put("SellerID", s.getString("SellerID"));
                        cv.put("Commission_jihua", s.getString("Commission_jihua"));
                        cv.put("Commission_queqiao", s.getString("Commission_queqiao"));
                        cv.put("Commission_dingxiang", s.getString("Commission_dingxiang"));
                        cv.put("Jihua_link",  s.getString("Jihua_link"));

                        cv.put("Introduce", s.getString("Introduce"));
                        cv.put("Quan_id", s.getString("Quan_id"));
                        cv.put("Quan_price", s.getString("Quan_price"));
                        cv.put("Sales_num", s.getString("Sales_num"));
                        if(s.has("Quan_time") && !s.isNull("Quan_time") && !s.getString("Quan_time").equals("")){
                            String Quan_time=s.getString("Quan_time");
                            // Appending three zeros as text scales the stored number by 1000, so
                            // 1500 becomes 1500000. The value is never parsed here, so non-digit
                            // text passes through with the zeros added.
                            cv.put("Quan_time", Quan_time+"000");
                        }
                        else
                        {
                            cv.put("Quan_time","");
                        }

                        cv.put("Quan_receive", s.getString("Quan_receive"));
                        cv.put("Quan_condition", s.getString("Quan_condition"));
                        cv.put("Quan_link",s.getString("Quan_link"));
                        cv.put("Quan_m_link",s.getString("Quan_m_link"));
                        cv.put("Quan_surplus",s.getString("Quan_surplus"));
                        cv.put("Source", source);
                        cv.put("createtime", CommonUse.GetUnixTime());
                        cv.put("endtime", CommonUse.GetUnixTimeLong()+DateUtils.WEEK_IN_MILLIS);
                        cv.put("status", 0);
                        cv.put("towinone_status", 0);
                        cv.put("dingxiang_status", 0);
                        cv.put("taobao_trans", 0);
                        db19.replace("goods", cv);
                        s.put("IsTuiguang", true);
                        String[] arg =new String[]{GoodsID};
                        db19.delete("links", "GoodsID=?", arg);


                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Returning false makes the click handler skip showing the mark. Rows written
                // earlier in the loop stay written, and their JSON objects stay flagged.
                return false;
            }
            // Also returned when no row in dataList carries the id, in which case nothing was
            // written.
            return true;
        }
        void openYouhuiquan(String Quan_m_link){
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("cqa", "1");
        }
    }
}
