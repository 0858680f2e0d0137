package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.os.AsyncTask;
import android.util.Log;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;

/**
 * 上报网站地址: tells the vendor's server the new address of the user's website (the service_url
 * param) with the user's user_id and appkey. Started by SetAdZone after the address changes.
 */
public class ChangeDomain extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... params) {
        // The reply ("" on failure) is only logged; nothing on screen waits for it.
        String r = Web19.ChangeDomain(CommonUse.GetParam("service_url"));
        Log.e("上报网站地址结果", r + "**");
        return r;
    }
}
