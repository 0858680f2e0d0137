/*
 * Shows a splash layout, then after 2.5 seconds starts the activity answering the action
 * "android.intent.action.main" and finishes itself; GoIndex, which takes a View so it can serve as
 * a click handler, skips the wait.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class LoadingActivity extends AppCompatActivity {
    Intent mainIntent;
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mainIntent = new Intent("android.intent.action.main");
        handler.postDelayed(new Runnable() {
                                      public void run() {
                                          // GoIndex removes this task when it opens the main
                                          // screen first.
                                          LoadingActivity.this.startActivity(mainIntent);
                                          LoadingActivity.this.finish();
                                      }
                                  }
                , 2500);
    }
    public void GoIndex(View view) {
        // Clearing every pending post stops the delayed runnable, which would otherwise start the
        // main screen a second time.
        handler.removeCallbacksAndMessages(null);
        startActivity(mainIntent);
        finish();
    }
}
