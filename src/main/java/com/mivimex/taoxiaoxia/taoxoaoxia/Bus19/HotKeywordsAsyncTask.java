/*
 * Fetches a list of hot search keywords from Web19.KeywordList in the background. It parses the
 * reply as a JSON array and appends each element as a string to the caller's list. Once the list
 * is non-empty, onPostExecute sends message 1 to the handler.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class HotKeywordsAsyncTask extends AsyncTask<String, Integer, String> {
    private ArrayList<String> dataList;
    private Handler handler;

    public HotKeywordsAsyncTask(){

    }

    public  HotKeywordsAsyncTask(Handler handler,ArrayList<String> dataList){
        this.dataList=dataList;
        this.handler=handler;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        String r=Web19.KeywordList();
        Log.e("搜索结果是2",r);
        // An empty reply adds nothing and is returned as is.
        if ("".equals(r)) {
                r = "";
            } else {
                JSONArray keywords = null;
                try {
                    // A reply that is not a JSON array throws into the catch; an element that
                    // fails partway leaves the keywords before it in the list.
                    keywords = new JSONArray(r);
                    if (keywords != null) {
                        for (int j = 0; j < keywords.length(); j++) {
                            String keyword = keywords.getString(j);
                            dataList.add(keyword);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        return r;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        // A list that already held keywords also triggers message 1, even if this run added none.
        if (dataList!=null && dataList.size()!=0) {
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }


}
