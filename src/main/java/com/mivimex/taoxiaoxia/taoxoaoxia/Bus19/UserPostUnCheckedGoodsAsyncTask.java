/*
 * AsyncTask that reads the local goods row whose GoodsID is its first execute argument and posts
 * it with Web19.PostUnCheckedGoods, returning the server's reply.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;

import org.json.JSONObject;

/**
 * 上传一个商品信息任务
 */

public class UserPostUnCheckedGoodsAsyncTask extends AsyncTask<String, Integer, String> {

    Db19 db19;

    public UserPostUnCheckedGoodsAsyncTask(Db19 db19) {
        this.db19 = db19;
    }
    /**
     * This constructor leaves db19 unset. doInBackground reads through db19, so a task that is run
     * needs the Db19 constructor.
     */
    public UserPostUnCheckedGoodsAsyncTask() {

    }

    @Override
    protected void onPreExecute() {
        //任务启动，可以在这里显示一个对话框，这里简单处理
    }

    @Override
    protected String doInBackground(String... params) {
        String r = "";
        String GoodsID = params[0];
        JSONObject data = db19.getByField("goods","GoodsID",GoodsID);
        // If no row is found, the task returns an empty string without posting.
        if(null != data && data.length()>0){
            r = Web19.PostUnCheckedGoods(data);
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
