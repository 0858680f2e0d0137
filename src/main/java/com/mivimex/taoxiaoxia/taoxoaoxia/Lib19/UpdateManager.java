/*
 * Checks for a newer app version. checkUpdate starts a background task for the version request,
 * and its result comes back on the main thread. There versionCode is compared with the installed
 * code, and a two-button dialog may be shown. The context given to the constructor is used both
 * for reading the installed code and for building that dialog.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Lib19;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.Web19;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新: asks the vendor's server for the newest version off the main thread and, when it is
 * newer than the installed one, offers the download in a dialog. A failed or unreadable reply
 * shows nothing.
 */
public class UpdateManager {
    /**
     * Used to read the installed version code and to build the AlertDialog, so it has to be a
     * context that can show a dialog, such as an activity.
     */
    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void checkUpdate() {
        // Each call creates a new task, because an AsyncTask instance can only be executed once.
        new CheckUpdateTask().execute();
    }

    /**
     * Fetches {"versionCode":2,"versionName":"1.1","url":"http://.../app.apk"} in the background;
     * onPostExecute decides on the main thread.
     */
    private class CheckUpdateTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return Web19.GetVersion();
        }

        @Override
        protected void onPostExecute(String result) {
            // Web19 returns "" on failure, so an empty or blank reply ends here and no dialog is
            // shown.
            if (result == null || result.trim().equals("")) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(result.trim());
                // getInt throws when versionCode is missing or not a number, and that goes to the
                // catch. Example: a reply code of 2 against an installed code of 1 shows the
                // dialog, while 1 against 1 shows nothing.
                int versionCode = jo.getInt("versionCode");
                String versionName = jo.optString("versionName", "");
                String url = jo.optString("url", "");
                if (versionCode > CommonUse.getVerCode(mContext)) {
                    showUpdateDialog(versionName, url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showUpdateDialog(String versionName, final String url) {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage("新版本 " + versionName + " 已经发布，是否现在下载？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // NEW_TASK lets startActivity work even when mContext is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
