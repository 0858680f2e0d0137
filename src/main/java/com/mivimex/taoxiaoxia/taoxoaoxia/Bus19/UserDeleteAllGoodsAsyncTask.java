/*
 * AsyncTask that calls Web19.UserDeleteAllGoods on a background thread, logs the reply and returns
 * it, while onPostExecute does nothing with the result.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;
import android.util.Log;

/**
 * 删除远程所有数据
 */

public class UserDeleteAllGoodsAsyncTask extends AsyncTask<String, Integer, String> {

    @Override
    protected void onPreExecute() {
        //任务启动，可以在这里显示一个对话框，这里简单处理
    }

    @Override
    protected String doInBackground(String... params) {
        String r = Web19.UserDeleteAllGoods();
        // The appended ** marks where the reply ends, so an empty reply still gives a visible log
        // line.
        Log.e("删除全部商品",r+"**");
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
