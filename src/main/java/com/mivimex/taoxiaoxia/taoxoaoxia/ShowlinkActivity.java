/*
 * Shows the stored promotion links for one goods item under one adzonePid and lets the user copy
 * each of them to the clipboard. onCreate reads the goods id, pid, title, prices and picture from
 * the intent extras, then looks up one links row and one goods row in the per-user database, and
 * calls LoadLinks only if both lookups return a row. LoadLinks hides the button for each link
 * field that is absent or empty, wires each button to copy its field, builds a combined share text
 * for the all button, and last of all loads the QR code picture if one is stored. The data and
 * goods fields set in onCreate are read by every click handler.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.PicHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowlinkActivity extends AppCompatActivity {


    TextView LinkTitle;
    ImageButton ShowlinkBack;
    Button couponLink;
    Button clickUrl;
    Button couponLinkTaoToken;
    Button taoToken;
    Button quanTaoToken;
    Button all;
    List<JSONObject> datalist;
    Db19 db19;
    /**
     * data is set when a links row is found, goods only when the goods row is found too; LoadLinks
     * runs only with both set.
     */
    JSONObject data,goods;
    SimpleDraweeView qrCodeView,goodsPicView;
    /**
     * Seeded from the intent extras; the all button later overwrites price with its formatted
     * label and Quan_price with the goods row value.
     */
    String price,Quan_price,Title;
    /**
     * Shared by every copy handler; each click replaces the primary clip.
     */
    ClipboardManager cm ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showlink);
        LinkTitle = (TextView) findViewById(R.id.LinkTitle);
        ShowlinkBack = (ImageButton) findViewById(R.id.ShowlinkBack);

        couponLink = (Button) findViewById(R.id.couponLink);
        clickUrl = (Button) findViewById(R.id.clickUrl);
        couponLinkTaoToken = (Button) findViewById(R.id.couponLinkTaoToken);
        taoToken = (Button) findViewById(R.id.taoToken);
        all = (Button) findViewById(R.id.all);
        quanTaoToken = (Button) findViewById(R.id.quanTaoToken);
        qrCodeView = (SimpleDraweeView) findViewById(R.id.qrCodeUrl);
        goodsPicView = (SimpleDraweeView) findViewById(R.id.sowpic);
        //剪切板管理工具
        cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

        ShowlinkBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowlinkActivity.this.finish();
            }
        });
        // Same per-user database file naming as the goods list, the stored user_id plus .db.
        db19=new Db19(this,CommonUse.GetParam("user_id")+".db");
        //获取商品主ID，adzonepid
        Bundle bundle = getIntent().getExtras();
        // getExtras() must be non-null, and the Pic extra must be present because Pic.equals is
        // called on it below.
        String GoodsID=bundle.getString("GoodsID");
        price=bundle.getString("price");
        Quan_price=bundle.getString("Quan_price");
        String adzonePid=bundle.getString("adzonePid");
        Title=bundle.getString("Title");
        String Pic=bundle.getString("Pic");


        //加载图片
        if(!Pic.equals("")){
            Uri uri= Uri.parse(Pic);
            // Enabled so the all button can later read the shown picture back as a bitmap through
            // getDrawingCache.
            goodsPicView.setDrawingCacheEnabled(true);//设置具有缓存属性
            CommonUse.showThumb(uri,goodsPicView);

        }

        //转义单引号
        String safeGoodsID=String.valueOf(GoodsID).replace("'","''");
        String safeAdzonePid=String.valueOf(adzonePid).replace("'","''");

        //加载推广链接和商品信息
        datalist=db19.search("links","GoodsID='"+safeGoodsID+"' and adzonePid='"+safeAdzonePid+"'" ,"", 1,1);
        if(datalist!=null&& datalist.size()>0){
            data=datalist.get(0);
            //加载商品信息
            List<JSONObject> goodsList=db19.search("goods","GoodsID='"+safeGoodsID+"' " ,"", 1,1);
            if(goodsList!=null&& goodsList.size()>0) {
                goods=goodsList.get(0);
                LoadLinks();
            }else{
                Toast.makeText(this, "找不到此商品", Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(this, "找不到此推广位的链接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must be called after data and goods are set, since every handler registered here reads them.
     */
    private void LoadLinks(){

        try {
            // A field counts as missing when the key is absent or its value is an empty string; if
            // getString throws, the remaining checks are skipped and those buttons stay visible.
            if (!data.has("couponLink") || data.getString("couponLink").equals("")) {
                couponLink.setVisibility(View.GONE);
            }
            if (!data.has("clickUrl") || data.getString("clickUrl").equals("")) {
                clickUrl.setVisibility(View.GONE);
            }
            if (!data.has("couponLinkTaoToken") || data.getString("couponLinkTaoToken").equals("")) {
                couponLinkTaoToken.setVisibility(View.GONE);
            }
            if (!data.has("quanTaoToken") || data.getString("quanTaoToken").equals("")) {
                quanTaoToken.setVisibility(View.GONE);
            }
            if (!data.has("taoToken") || data.getString("taoToken").equals("")) {
                taoToken.setVisibility(View.GONE);
            }
            if (!data.has("qrCodeUrl") || data.getString("qrCodeUrl").equals("")) {
                qrCodeView.setVisibility(View.GONE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        quanTaoToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text="";
                try {
                    // Rechecked at click time and ignored when empty; if getString throws, text
                    // stays empty and that empty string is still copied with the success toast,
                    // and the four handlers below follow the same pattern.
                    if (!data.has("quanTaoToken") || data.getString("quanTaoToken").equals("")) {
                        return;
                    }
                    text=data.getString("quanTaoToken");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ClipData myClip=ClipData.newPlainText("text", text);
                cm.setPrimaryClip(myClip);
                Toast.makeText(ShowlinkActivity.this, "成功复制优惠券淘口令", Toast.LENGTH_SHORT).show();
            }
        });

        couponLink .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text="";
                try {
                    if (!data.has("couponLink") || data.getString("couponLink").equals("")) {
                        return;
                    }
                    text=data.getString("couponLink");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ClipData myClip=ClipData.newPlainText("text", text);
                cm.setPrimaryClip(myClip);
                Toast.makeText(ShowlinkActivity.this, "成功复制优惠券二合一链接", Toast.LENGTH_SHORT).show();
            }
        });
        clickUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text="";
                try {
                    if (!data.has("clickUrl") || data.getString("clickUrl").equals("")) {
                        return;
                    }
                    text=data.getString("clickUrl");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ClipData myClip=ClipData.newPlainText("text", text);
                cm.setPrimaryClip(myClip);
                Toast.makeText(ShowlinkActivity.this, "成功复制商品长链接", Toast.LENGTH_SHORT).show();
            }
        });
        couponLinkTaoToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text="";
                try {
                    if (!data.has("couponLinkTaoToken") || data.getString("couponLinkTaoToken").equals("")) {
                        return;
                    }
                    text=data.getString("couponLinkTaoToken");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ClipData myClip=ClipData.newPlainText("text", text);
                cm.setPrimaryClip(myClip);
                Toast.makeText(ShowlinkActivity.this, "成功复制二合一淘口令", Toast.LENGTH_SHORT).show();

            }
        });
        taoToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text="";
                try {
                    if (!data.has("taoToken") || data.getString("taoToken").equals("")) {
                        return;
                    }
                    text=data.getString("taoToken");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ClipData myClip=ClipData.newPlainText("text", text);
                cm.setPrimaryClip(myClip);
                Toast.makeText(ShowlinkActivity.this, "成功复制商品淘口令", Toast.LENGTH_SHORT).show();
            }
        });
        // Builds the share text from the title and the goods row, and also saves the
        // product picture.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title comes from the intent extra, while the prices and coupon link below come
                // from the goods row.
                String text=Title+"\n";

                double newprice = 0;
                try {
                    String pricestr=goods.getString("price");
                    // Uses the goods row's price, not the price extra read in onCreate.
                    newprice = Double.parseDouble(pricestr);


                    //从商品信息重新获取优惠券金额
                    Quan_price=goods.getString("Quan_price");
                    if(Quan_price.equals("")==false) {
                            // Final price is price minus coupon, e.g. 59.9 - 10 gives 49.9; with
                            // no coupon it is the price itself.
                            newprice = Double.parseDouble(pricestr) - Double.parseDouble(Quan_price.trim());
                    }

                    // The label prints the computed double, so 59.9 with no coupon reads
                    // 下单价:59.9元.
                    price="下单价:"+newprice+"元";
                    text+=price+"\n";
                    if(Quan_price.equals("")==false) {
                        text+="优惠券:"+Quan_price+"元"+"\n";
                    }

                    // With a clickUrl there are three cases: a Quan_link gives the coupon link and
                    // the item link, otherwise a positive Quan_price gives the combined coupon
                    // link and its token, otherwise only the item link; without a clickUrl the
                    // combined link and token are used.
                    if(data.has("clickUrl") && !data.isNull("clickUrl") && !data.getString("clickUrl").equals("")){

                        //有券，领券下单
                        if(goods.has("Quan_link") && !goods.isNull("Quan_link") && !goods.getString("Quan_link").equals("")){
                            text+="领券链接:"+goods.getString("Quan_link")+"\n";

                            text+="商品链接:"+data.getString("clickUrl")+"\n";

                        }else if(!goods.isNull("Quan_price") && goods.optDouble("Quan_price")>0) {
                            //没有领券链接，用二合一链接下单
                            text+="领券下单二合一:"+data.getString("couponLink")+"\n";
                            text+="二合一淘口令:"+data.getString("couponLinkTaoToken")+"\n";
                        }else{
                            //没有券，下单
                            text+="商品链接:"+data.getString("clickUrl")+"\n";
                        }
                    }else{
                        text+="领券下单二合一:"+data.getString("couponLink")+"\n";
                        text+="二合一淘口令:"+data.getString("couponLinkTaoToken")+"\n";
                    }

                    // A JSONException anywhere above (a link missing from the row) copies
                    // nothing and says so.
                    text+=goods.getString("Introduce");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShowlinkActivity.this, "推广信息不全，未复制", Toast.LENGTH_SHORT).show();
                    return;
                }
                //保存商品图片到相册
                Bitmap bitmap = goodsPicView.getDrawingCache(true);
                PicHelper.saveImageToGallery(ShowlinkActivity.this,bitmap);


                ClipData myClip=ClipData.newPlainText("text", text);
                cm.setPrimaryClip(myClip);
                Toast.makeText(ShowlinkActivity.this, "成功复制推广信息\n商品图片保存在相册", Toast.LENGTH_SHORT).show();
            }
        });
        String qrCodeUrl="";
        try {
            // Returning here ends LoadLinks with no QR listener; this is the last step, so every
            // button has already been wired.
            if (!data.has("qrCodeUrl") || data.getString("qrCodeUrl").equals("")) {
                return;
            }
            qrCodeUrl=data.getString("qrCodeUrl");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!qrCodeUrl.equals("")){
            Uri uri= Uri.parse(qrCodeUrl);
            // Enabled so the click handler below can read the loaded QR picture back as a bitmap.
            qrCodeView.setDrawingCacheEnabled(true);//设置具有缓存属性
            CommonUse.showThumb(uri,qrCodeView);

            qrCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean saved = false;
                    // Any exception from reading the cache or saving is caught, leaving saved
                    // false so the failure toast is shown.
                    try {
                        Bitmap bitmap = qrCodeView.getDrawingCache(true);
                        saved = PicHelper.saveImageToGallery(ShowlinkActivity.this,bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The success toast is shown only when the picture was saved.
                    Toast.makeText(ShowlinkActivity.this, saved ? "成功保存二维码到相册" : "保存二维码失败", Toast.LENGTH_SHORT).show();

                }
            });

        }
    }
}
