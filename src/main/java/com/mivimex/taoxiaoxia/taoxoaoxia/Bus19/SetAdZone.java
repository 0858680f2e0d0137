/*
 * Sets up promotion slot ids (pids). One path runs when the local "pids" table is empty: it shows
 * a progress dialog that can't be cancelled and starts AdzoneAsyncTask with this class's handler,
 * which closes the dialog on message 1. The other path opens a dialog with one radio button per
 * stored pid. It preselects the pid saved under the "WebPid" setting and saves a new choice. The
 * same dialog shows the appkey, which can be tapped to copy it, and the editable service_url host.
 * Both paths use the Activity and Db19 given to the constructor.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia.Bus19;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.SettingHelper;
import com.mivimex.taoxiaoxia.taoxoaoxia.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAdZone {
    Activity mActivity;
    ClipboardManager cm;
    Db19 db19;
    SweetAlertDialog sweetAlertDialog;

    /**
     * Only message code 1 has an effect: it dismisses the dialog created in StartConfigAdzone.
     * sweetAlertDialog is assigned only there, so that call must come before the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                sweetAlertDialog.dismiss();
            }
        }
    };

    public SetAdZone(Activity activity, Db19 db) {
        mActivity = activity;
        cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        db19 = db;
    }

    /**
     * Configuration starts only when the pids count is zero; with one or more stored rows this
     * does nothing.
     */
    public void judgAdzone() {
        if (db19.count("pids", "") == 0) {
            StartConfigAdzone();
        }
    }

    /**
     * The dialog can't be cancelled, so it stays on screen until the task sends message 1 through
     * handler.
     */
    public void StartConfigAdzone() {
        sweetAlertDialog = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText("正在从服务器读取pid信息!");
        sweetAlertDialog.setContentText("大概需要4秒...");
        sweetAlertDialog.setCancelable(false);
        sweetAlertDialog.show();
        new AdzoneAsyncTask(mActivity, db19, handler).execute();
    }

    public void StartConfigWebAdzone() {

        ViewHolder holder_web = new ViewHolder(R.layout.web_pid_grid_item);
        final DialogPlus dialog = DialogPlus.newDialog(mActivity)
                .setHeader(R.layout.header_web)
                .setContentHolder(holder_web)
                .setExpanded(true)
                .create();
        final RadioGroup selectWebPidRadioGroup = (RadioGroup) holder_web.getInflatedView().findViewById(R.id.selectWebPidRadioGroup);
        final TextView appkey = (TextView) holder_web.getInflatedView().findViewById(R.id.appkey);
        final EditText service_url = (EditText) holder_web.getInflatedView().findViewById(R.id.service_url);
        List<JSONObject> list = db19.search("pids", "", "", 1, 100);
        SettingHelper sh = new SettingHelper(db19);
        // Compared with each row's adzonePid below to decide which radio button starts checked.
        final String WebPid = sh.GetValue("WebPid");

        appkey.setText("appkey:   " + CommonUse.GetParam("appkey") + "    (点击复制)");
        String serviceUrl = CommonUse.GetParam("service_url");
        // Without this null guard, the replace call below would throw when service_url has never
        // been stored.
        if (serviceUrl == null) {
            serviceUrl = "";
        }
        service_url.setText(serviceUrl.replace("http://", ""));

        appkey.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                cm.setPrimaryClip(ClipData.newPlainText("text", CommonUse.GetParam("appkey")));
                Toast.makeText(mActivity, "成功复制appkey", Toast.LENGTH_SHORT).show();
            }
        });

        service_url.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String str = ((EditText) v).getText().toString().trim();
                    if (!str.equals("") && !(("http://" + str).equals(CommonUse.GetParam("service_url")))) {
                        CommonUse.SetParam("service_url", "http://" + str);
                        new ChangeDomain().execute();
                    }
                }
            }
        });

        try {
            for (JSONObject jo : list) {
                RadioButton tempButton = new RadioButton(mActivity);
                tempButton.setText(jo.getString("adzonePid") + ":" + jo.getString("name"));
                // A unique id lets the RadioGroup track the checked button and lets
                // findViewById(checkedId) in the listener find it.
                tempButton.setId(View.generateViewId());
                // This runs before the change listener is attached, so preselecting a button
                // doesn't write WebPid again.
                if (WebPid.equals(jo.getString("adzonePid"))) {
                    tempButton.setChecked(true);
                }
                selectWebPidRadioGroup.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        selectWebPidRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                RadioButton tb = (RadioButton) group.findViewById(checkedId);
                if (tb.isChecked()) {
                    SettingHelper sh = new SettingHelper(db19);
                    // The button text is "pid:name", so the part before the first ':' is saved.
                    // Example: "123:Shop" stores "123".
                    sh.SetValue("WebPid", tb.getText().toString().split(":")[0]);
                }
            }
        });
        dialog.show();
    }

}
