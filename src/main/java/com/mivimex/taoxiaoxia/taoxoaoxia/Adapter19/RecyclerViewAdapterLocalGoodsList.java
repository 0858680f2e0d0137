/*
 * Binds a list of JSON goods records to item cards, each showing picture, title, price, coupon,
 * commission rates, estimated income and a link-conversion status label. onBindViewHolder handles
 * two record shapes, one keyed by "auctionId" and one keyed by "GoodsID", and each reads its own
 * field names. Bound values are written as text into the holder's views. The click listener in
 * ViewHolder reads them back and hands them, with the Handler, to a ShowPids built over a per-user
 * Db19. The click path therefore sees only what the last bind wrote into the views.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.ShowPids;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewAdapterLocalGoodsList extends RecyclerView.Adapter<RecyclerViewAdapterLocalGoodsList.ViewHolder> {


    /**
     * Context for color lookups, and passed to both Db19 and ShowPids.
     */
    private Activity mActivity;
    /**
     * Public and held by reference, so callers can change the list; rows refresh only after a
     * notify call on the adapter.
     */
    public List<JSONObject> dataList;
    /**
     * Shared by every row's click listener, which passes it the values read back from that row's
     * views.
     */
    ShowPids show;
    Db19 db19;
    int source;
    /**
     * Passed through unchanged on every click to ShowPids.Show or Show2.
     */
    Handler handler;

    public RecyclerViewAdapterLocalGoodsList(Activity activity, List<JSONObject> dataList, int source, Handler handler) {
        this.dataList = dataList;
        mActivity = activity;
        this.source = source;
        this.handler = handler;
        // The database file name is the stored "user_id" parameter plus ".db", so each user id
        // gets its own file; the ShowPids created next is built over this same instance.
        db19 = new Db19(mActivity, CommonUse.GetParam("user_id") + ".db");
        show = new ShowPids(mActivity, db19);

    }


    /**
     * Inflates one item layout for every view type, without attaching it, since RecyclerView
     * attaches the item itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_first_list, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Holders are reused, so each optional part (coupon row, directed-plan rate) is first hidden
     * and cleared, then shown only if the current record supplies it. A JSONException from a
     * required field ends the bind at the outer catch, and the views after it keep a previous
     * row's values.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        JSONObject CurrentData = dataList.get(position);

        try {

            // 实例化一个红色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.red2));

            // 实例化一个橙色
            ForegroundColorSpan orangeSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.orange2));

            // Shape keyed by "auctionId": price "zkPrice", picture "pictUrl", monthly sales
            // "biz30day", rate "tkRate"; the income here uses the full price with no coupon
            // deducted.
            if (CurrentData.has("auctionId")) {

                holder.promotion_price_index.setText(CurrentData.get("zkPrice").toString());

                // The suffix asks for a 270x270 variant of the picture URL.
                Uri url_uri = Uri.parse(CurrentData.get("pictUrl").toString() + "_270x270.jpg");

                CommonUse.showThumb(url_uri, holder.showImage_recommendindex);

                String top_title = "售价 ￥" + CurrentData.get("zkPrice").toString() + "  月销 " + CurrentData.getString("biz30day");

                // Reset first because the holder may still show a previous row's coupon.
                holder.quan_line.setVisibility(View.GONE);
                holder.quan_price.setText("");
                // A missing, null or non-positive "couponAmount" keeps the coupon row hidden.
                if (CurrentData.has("couponAmount") && !CurrentData.isNull("couponAmount") && CurrentData.getDouble("couponAmount") > 0) {
                    holder.quan_line.setVisibility(View.VISIBLE);
                    String quan_title = CurrentData.getString("couponAmount") + "元";

                    SpannableStringBuilder builder_quan = new SpannableStringBuilder(quan_title);
                    builder_quan.setSpan(orangeSpan, 0, quan_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder_quan.setSpan(new RelativeSizeSpan(1.2f), 0, quan_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.quan_price.setText(builder_quan);
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(top_title);
                // The prefix "售价 ￥" is four characters, so index 3 is the yuan sign and the price
                // starts at 4. For zkPrice "19.9" the title is "售价 ￥19.9  月销 120"; red covers 3..8
                // ("￥19.9") and the enlargement covers 4..8 ("19.9").
                builder.setSpan(redSpan, 3, CurrentData.getString("zkPrice").length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(1.2f), 4, CurrentData.getString("zkPrice").length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.topprice_recommendindexlist.setText(builder);
                holder.title_recommendindexlist.setText(CurrentData.get("title").toString());
                holder.open_iid_GoodsID_index.setText(CurrentData.get("auctionId").toString());

                holder.yongjin.setText("佣金比率 " + CurrentData.getString("tkRate") + "%");

                double tkRate = CurrentData.getDouble("tkRate");
                // Stays 0 when there is no directed-plan map, so maxrate falls back to tkRate.
                double dingxiang_rate = 0;

                holder.dingxiang.setVisibility(View.GONE);
                if (CurrentData.has("tkSpecialCampaignIdRateMap") && !CurrentData.isNull("tkSpecialCampaignIdRateMap") && CurrentData.getJSONObject("tkSpecialCampaignIdRateMap").length() > 0) {
                    holder.dingxiang.setVisibility(View.VISIBLE);

                    // 取定向计划中最高的比率
                    try {
                        // Keeps the largest value in the map. Because the search starts at 0,
                        // negative values never win, and a non-numeric value stops the scan with
                        // the maximum found so far.
                        JSONObject obj = CurrentData.getJSONObject("tkSpecialCampaignIdRateMap");
                        for (Iterator<String> iter = obj.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            double value = obj.getDouble(key);
                            if (value > dingxiang_rate) {
                                dingxiang_rate = value;
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The double is concatenated, so a rate of 30 shows as "30.0%".
                    holder.dingxiang.setText("定向计划 " + dingxiang_rate + "%");

                }

                double maxrate = tkRate;
                if (dingxiang_rate > tkRate) {
                    maxrate = dingxiang_rate;
                }

                // Example: zkPrice 100, tkRate 20 and a highest directed rate of 30 give 100 * 30
                // / 100 = 30, shown as "30.00".
                double shouru_price = CurrentData.getDouble("zkPrice") * maxrate / 100;

                // With "#.00" the integer part may be empty: 0.5 prints as ".50".
                DecimalFormat df = new DecimalFormat("#.00");

                String incomeText = "预计收入 " + df.format(shouru_price) + "元";

                SpannableStringBuilder builder_max = new SpannableStringBuilder(incomeText);
                // The label "预计收入 " is five characters, so the spans start at 5 and cover the
                // amount and the trailing "元".
                builder_max.setSpan(redSpan, 5, incomeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder_max.setSpan(new RelativeSizeSpan(1.2f), 5, incomeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.shouru.setText(builder_max);

            }

            // Shape keyed by "GoodsID": sale price "price", original price "Org_Price", picture
            // "Pic", coupon "Quan_price". A record holding both keys runs both branches, and this
            // one writes last.
            if (CurrentData.has("GoodsID")) {

                Uri url_uri = Uri.parse(CurrentData.get("Pic").toString() + "_270x270.jpg");

                CommonUse.showThumb(url_uri, holder.showImage_recommendindex);

                holder.promotion_price_index.setText(CurrentData.get("Org_Price").toString());

                String top_title = "售价 ￥" + CurrentData.get("price").toString();

                // An empty "Quan_receive" is checked first so getInt never sees it; zero or a
                // negative count is also left out of the title.
                if (CurrentData.has("Quan_receive") && !CurrentData.getString("Quan_receive").equals("") && CurrentData.getInt("Quan_receive") > 0) {
                    top_title = top_title + "  领券数量 " + CurrentData.getString("Quan_receive");
                }

                // Stays 0 without a positive coupon, so the income below then uses the full price.
                double Quan_price = 0;

                holder.quan_line.setVisibility(View.GONE);
                holder.quan_price.setText("");
                if (CurrentData.has("Quan_price") && !CurrentData.isNull("Quan_price") && !CurrentData.getString("Quan_price").equals("") && CurrentData.getDouble("Quan_price") > 0) {
                    holder.quan_line.setVisibility(View.VISIBLE);
                    String quan_title = CurrentData.getString("Quan_price") + "元";

                    Quan_price = CurrentData.getDouble("Quan_price");

                    SpannableStringBuilder builder_quan = new SpannableStringBuilder(quan_title);
                    builder_quan.setSpan(orangeSpan, 0, quan_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder_quan.setSpan(new RelativeSizeSpan(1.2f), 0, quan_title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.quan_price.setText(builder_quan);
                }

                // No spans are set in this shape, so the price line is drawn plain.
                SpannableStringBuilder builder = new SpannableStringBuilder(top_title);

                holder.topprice_recommendindexlist.setText(builder);
                holder.title_recommendindexlist.setText(CurrentData.get("Title").toString());
                holder.open_iid_GoodsID_index.setText(CurrentData.get("GoodsID").toString());

                String commissionText = "";
                // "Commission_jihua" must be present because getString throws without it and ends
                // the bind; an empty or non-positive value leaves the plan-rate text out.
                if (!CurrentData.getString("Commission_jihua").equals("") && CurrentData.getDouble("Commission_jihua") > 0) {
                    commissionText = "佣金比率 " + CurrentData.getString("Commission_jihua") + "%";
                }
                double queqiao_rate = 0;
                // The queqiao rate is shown and counted only when it is higher than the plan rate;
                // an empty plan rate counts as 0 here and below.
                if (CurrentData.has("Commission_queqiao") && !CurrentData.isNull("Commission_queqiao") && !CurrentData.getString("Commission_queqiao").equals("") && CurrentData.getDouble("Commission_queqiao") > CurrentData.optDouble("Commission_jihua", 0)) {
                    commissionText = commissionText + " 鹊桥 " + CurrentData.getString("Commission_queqiao") + "%";
                    queqiao_rate = CurrentData.getDouble("Commission_queqiao");
                }

                // When neither the plan rate nor the queqiao rate qualifies, the commission line
                // is hidden rather than shown empty.
                if (!commissionText.equals("")) {
                    holder.yongjin.setText(commissionText);
                    holder.yongjin.setVisibility(View.VISIBLE);
                } else {
                    holder.yongjin.setVisibility(View.GONE);
                }
                double tkRate = CurrentData.optDouble("Commission_jihua", 0);
                double dingxiang_rate = 0;

                holder.dingxiang.setVisibility(View.GONE);
                if (CurrentData.has("Commission_dingxiang") && !CurrentData.isNull("Commission_dingxiang") && !CurrentData.getString("Commission_dingxiang").equals("") && CurrentData.getDouble("Commission_dingxiang") > 0) {
                    holder.dingxiang.setVisibility(View.VISIBLE);

                    dingxiang_rate = CurrentData.getDouble("Commission_dingxiang");
                    holder.dingxiang.setText("定向计划 " + CurrentData.getString("Commission_dingxiang") + "%");

                }

                // maxrate ends as the largest of the plan, directed and queqiao rates.
                double maxrate = tkRate;
                if (dingxiang_rate > tkRate) {
                    maxrate = dingxiang_rate;
                }

                if (queqiao_rate > maxrate) {
                    maxrate = queqiao_rate;
                }

                // The coupon is deducted before the rate applies: price 50, coupon 10 and maxrate
                // 20 give (50 - 10) * 20 / 100 = 8, shown as "8.00".
                double shouru_price = (CurrentData.getDouble("price") - Quan_price) * maxrate / 100;

                DecimalFormat df = new DecimalFormat("#.00");

                String incomeText = "预计收入 " + df.format(shouru_price) + "元";

                SpannableStringBuilder builder_max = new SpannableStringBuilder(incomeText);
                builder_max.setSpan(redSpan, 5, incomeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder_max.setSpan(new RelativeSizeSpan(1.2f), 5, incomeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.shouru.setText(builder_max);


            }


            // The picture URL is kept in a view so that the click handler can read it back; the
            // "auctionId" shape keeps it under "pictUrl".
            holder.pic_url_index.setText(CurrentData.getString(CurrentData.has("GoodsID") ? "Pic" : "pictUrl"));

            // Status rules: 0 gives "未转链", and any other value or a missing "status" gives "已转链".
            // A 3 then overrides that to "已删除". The label is visible after every bind that reaches
            // this point.
            holder.HaveAdded.setVisibility(View.GONE);

            if (CurrentData.has("status") && CurrentData.getInt("status") == 0) {
                holder.HaveAdded.setVisibility(View.VISIBLE);
                holder.HaveAdded.setText("未转链");
            } else {
                holder.HaveAdded.setVisibility(View.VISIBLE);
                holder.HaveAdded.setText("已转链");
            }

            // Checked after the 0/else choice so that 3 replaces the "已转链" set there.
            if (CurrentData.has("status") && CurrentData.getInt("status") == 3) {
                holder.HaveAdded.setVisibility(View.VISIBLE);
                holder.HaveAdded.setText("已删除");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Inner (non-static) so the click listener can reach the adapter's show and handler fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView showImage_recommendindex;
        TextView title_recommendindexlist;
        TextView topprice_recommendindexlist;
        TextView open_iid_GoodsID_index;
        TextView price_index;
        TextView Quan_m_link_index;
        TextView Quan_price_index;
        TextView promotion_price_index;
        TextView pic_url_index;
        TextView yongjin;
        TextView shouru;
        TextView quan_price;
        TextView dingxiang;
        LinearLayout quan_line;
        TextView HaveAdded;


        public ViewHolder(View itemView) {
            super(itemView);
            title_recommendindexlist = (TextView) itemView.findViewById(R.id.title_recommendindexlist);
            topprice_recommendindexlist = (TextView) itemView.findViewById(R.id.topprice_recommendindexlist);
            open_iid_GoodsID_index = (TextView) itemView.findViewById(R.id.open_iid_GoodsID_index);
            yongjin = (TextView) itemView.findViewById(R.id.yongjin);
            showImage_recommendindex = (SimpleDraweeView) itemView.findViewById(R.id.showImage_recommendindex);
            pic_url_index = (TextView) itemView.findViewById(R.id.pic_url_index);
            price_index = (TextView) itemView.findViewById(R.id.price_index);
            Quan_m_link_index = (TextView) itemView.findViewById(R.id.Quan_m_link_index);
            Quan_price_index = (TextView) itemView.findViewById(R.id.Quan_price_index);
            promotion_price_index = (TextView) itemView.findViewById(R.id.promotion_price_index);
            quan_price = (TextView) itemView.findViewById(R.id.quan_price);
            dingxiang = (TextView) itemView.findViewById(R.id.dingxiang);
            quan_line = (LinearLayout) itemView.findViewById(R.id.quan_line);
            shouru = (TextView) itemView.findViewById(R.id.shouru);
            HaveAdded = (TextView) itemView.findViewById(R.id.HaveAdded);


            // Set once per holder, not per bind, so it reads the current row from the views' text
            // rather than from dataList.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The status label chooses the path: "未转链" goes to Show2, while "已转链" and
                    // "已删除" both go to Show.
                    if (HaveAdded.getText().toString().equals("未转链")) {

                        // toString drops the spans, so ShowPids gets plain text; quan_price is ""
                        // when the row has no coupon.
                        show.Show2(open_iid_GoodsID_index.getText().toString(), title_recommendindexlist.getText().toString(), pic_url_index.getText().toString(), topprice_recommendindexlist.getText().toString(), quan_price.getText().toString(), handler);

                    } else {
                        show.Show(open_iid_GoodsID_index.getText().toString(), title_recommendindexlist.getText().toString(), pic_url_index.getText().toString(), topprice_recommendindexlist.getText().toString(), quan_price.getText().toString(), handler);
                    }

                }
            });

        }
    }
}
