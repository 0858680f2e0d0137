package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Splash screen that opens the main screen after 2.5 seconds, or at once through GoIndex.
 */
public class LoadingActivity extends AppCompatActivity {
    Intent mainIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mainIntent = new Intent("android.intent.action.main");
        new Handler().postDelayed(new Runnable() {
                                      public void run() {
                                          // This fires even after GoIndex has already started the
                                          // main screen, so that path can start it twice.
                                          LoadingActivity.this.startActivity(mainIntent);
                                          LoadingActivity.this.finish();
                                      }
                                  }
                , 2500);
    }
    /**
     * Click handler named from the layout; the View parameter is required for that binding.
     */
    public void GoIndex(View view) {
        startActivity(mainIntent);
        finish();
    }
}
