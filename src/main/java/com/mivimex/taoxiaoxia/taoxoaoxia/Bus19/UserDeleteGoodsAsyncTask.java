/*
 * AsyncTask that passes its first execute argument, a GoodsID, to Web19.UserDeleteGoods on a
 * background thread and returns the reply. execute therefore needs at least one argument.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;
import android.util.Log;

/**
 * 删除已上传商品
 */

public class UserDeleteGoodsAsyncTask extends AsyncTask<String, Integer, String> {


    @Override
    protected void onPreExecute() {
        //任务启动，可以在这里显示一个对话框，这里简单处理
    }

    @Override
    protected String doInBackground(String... params) {
        String GoodsID = params[0];
        String r = Web19.UserDeleteGoods(GoodsID);
        // Only a non-empty reply is logged.
        if("".equals(r)){
            r = "";
        }else{
            Log.e("删除"+GoodsID+"结果:",r);
        }
        return r;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        //这里可以根据参数progress更新进度显示
    }

    @Override
    protected void onPostExecute(String result) {
        //执行完毕后，根据参数result更新UI显示

    }
}
