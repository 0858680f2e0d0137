/*
 * Collects ad zone records in the background and lets the user pick from them in a dialog.
 * doInBackground calls Web19.GetAdZone once for each of four fixed tab/gcid pairs, pausing one
 * second after each call, and appends every entry of the reply's data.pagelist to dataList.
 * onPostExecute then runs on the UI thread. It marks zones already saved in the "pids" table,
 * sends message 1 to the handler and shows the list through AdzoneSelectAdpater in a DialogPlus.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Adapter19.AdzoneSelectAdpater;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.R;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onPostExecute uses the context, database and handler supplied by the three-argument constructor;
 * the no-argument constructor leaves them null.
 */
public class AdzoneAsyncTask extends AsyncTask<String, Integer, String> {
    Context mContext;
    Db19 db19;
    Handler handler;
    AdzoneSelectAdpater adapter;
    /**
     * Filled only on the background thread in doInBackground and read in onPostExecute, which
     * AsyncTask runs after doInBackground returns.
     */
    private List<JSONObject> dataList = new ArrayList<>();
    public  AdzoneAsyncTask(){

    }

    public  AdzoneAsyncTask(Context context,Db19 db19,Handler handler){
        this.mContext=context;
        this.db19=db19;
        this.handler=handler;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Each pass maps i to a fixed pair: 0 gives tab "1", gcid "0"; 1 gives "2", "7"; 2 gives
        // "3", "8"; 3 gives "4", "7".
        for (int i=0;i<4;i++){
            String  tab="";
            String  gcid="";
            switch (i){
                case 0:
                    tab="1";
                    gcid="0";
                    break;
                case 1:
                    tab="2";
                    gcid="7";
                    break;
                case 2:
                    tab="3";
                    gcid="8";
                    break;
                case 3:
                    tab="4";
                    gcid="7";
                    break;
            }
            if (tab.equals("")){
                break;
            }
            String r = Web19.GetAdZone(tab,gcid);
            // Line breaks are stripped before the emptiness check and the JSON parse, so a reply
            // of just "\r\n" counts as empty.
            r = r.replace("\r\n", "");
            r = r.replace("\r", "");
            r = r.replace("\n", "");
            // An empty reply ends the whole loop, so later tabs are not requested and only zones
            // from earlier tabs are shown.
            if ("".equals(r)) {
                r = "";
                break;
            } else {
                JSONObject jo = null;
                try {
                    // A reply that is not a JSON object leaves jo null, and this tab adds nothing.
                    jo = new JSONObject(r);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jo != null && jo.has("data")) {
                    JSONObject jb2=null;
                    try {
                        // "data" is read as text and parsed again, which works whether the server
                        // sends a nested object or a JSON string holding one.
                        jb2 = new JSONObject(jo.getString("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jb2 != null && jb2.has("pagelist")) {
                        JSONArray ja;
                        try {
                            ja = new JSONArray(jb2.getString("pagelist"));
                            if (ja != null) {
                                // Entries are appended in reply order across all tabs, and a zone
                                // returned by two tabs appears twice.
                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject adzone = ja.getJSONObject(j);
                                    if (adzone != null) {
                                        dataList.add(adzone);
                                    }
                                }

                            } else {
                                Log.e("huoqu", "获取列表失败");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            try {
                // The one-second pause also follows the last request, before onPostExecute can
                // run.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String result) {
        // With no zones collected, no message is sent and no dialog appears.
        if (dataList!=null && dataList.size()!=0) {
            // Loads the saved pid rows so fetched zones can be matched against them by adzonePid.
            List<JSONObject> list= db19.search("pids","","",1,100);
            try {
                int j=0;
                // j is the position of zone in dataList and x the position of savedPid in list, so
                // set() replaces the matching element in place. set() does not change the list
                // size, so it is allowed during the for-each.
                for (JSONObject zone:dataList){
                    int x=0;
                    for(JSONObject savedPid:list){
                        if (zone.getString("adzonePid").equals(savedPid.getString("adzonePid"))){
                            // JSONObject.put returns the same object, so the fetched zone is
                            // replaced by the saved row itself, now carrying IsChecked=true.
                            dataList.set(j,list.get(x).put("IsChecked",true));
                        }
                        x++;
                    }
                    j++;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Message 1 reaches the handler before the dialog is created.
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
            adapter = new AdzoneSelectAdpater(mContext,dataList);
            DialogPlus dialog = DialogPlus.newDialog(mContext)
                    .setAdapter(adapter)
                    .setHeader(R.layout.header)
                    .setExpanded(true)
                    .create();
            dialog.show();
        }
    }


}
