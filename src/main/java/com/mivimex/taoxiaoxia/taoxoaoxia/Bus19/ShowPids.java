/*
 * Builds a centered DialogPlus popup for one goods item that offers the rows of the pids table in
 * a two-column grid, with a delete button in the footer. Show and Show2 each reload the pid list,
 * build a PidListAdpater carrying the goods fields, and then create and show the dialog. The
 * delete button removes the goods row from the local database and closes the dialog. Only then
 * does it send message 1 with the GoodsID to the caller's handler, so the caller refreshes after
 * the row is already gone.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.PidListAdpater;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择推广位的弹出框
 */

public class ShowPids {
    /**
     * These fields are replaced on every Show or Show2 call, so they hold only the latest dialog's
     * data.
     */
    List<JSONObject> dataList;
    PidListAdpater adapter;
    Context mContext;
    Db19 db19;
    public ShowPids(Context context,Db19 db19) {
        this.mContext = context;
        this.db19 = db19;
    }

    public void Show(final String GoodsID,String Title,String Pic,String Org_Price,String Quan_price,final Handler handler){
        dataList = db19.search("pids","","",1,100);
        adapter = new PidListAdpater(mContext,dataList,GoodsID,Title,Pic,Org_Price,Quan_price);
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setAdapter(adapter)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new GridHolder(2))
                .setHeader(R.layout.header_pidlist)
                .setExpanded(true)
                .setFooter(R.layout.pidlist_footer)
                .create();
        //button
        Button DeleteGoodsBtn = (Button)dialog.getFooterView().findViewById(R.id.DeleteGoodsBtn);
        // The listener reads GoodsID and handler from the enclosing call, which is why both
        // parameters are final.
        DeleteGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] args = {GoodsID};
                // The local goods row is deleted before the handler is told, so a handler that
                // re-queries goods no longer finds it.
                db19.delete("goods","GoodsID=?",args);
                dialog.dismiss();
                Message m = handler.obtainMessage(1);
                Bundle b = new Bundle();
                b.putString("GoodsID",GoodsID);
                m.setData(b);
                handler.sendMessage(m);
            }
        });

        dialog.show();
    }

    /**
     * Builds the same header, footer, two-column grid and delete button as Show.
     */
    public void Show2(final String GoodsID,String Title,String Pic,String Org_Price,String Quan_price,final Handler handler){
        dataList = db19.search("pids","","",1,100);
        adapter = new PidListAdpater(mContext,dataList,GoodsID,Title,Pic,Org_Price,Quan_price);
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setContentHolder(new GridHolder(2))
                .setHeader(R.layout.header_pidlist)
                .setExpanded(true)
                .setFooter(R.layout.pidlist_footer)
                .create();
        //button
        Button DeleteGoodsBtn = (Button)dialog.getFooterView().findViewById(R.id.DeleteGoodsBtn);
        DeleteGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] args = {GoodsID};
                db19.delete("goods","GoodsID=?",args);
                dialog.dismiss();
                Message m = handler.obtainMessage(1);
                Bundle b = new Bundle();
                b.putString("GoodsID",GoodsID);
                m.setData(b);
                handler.sendMessage(m);
            }
        });

        dialog.show();
    }

}
