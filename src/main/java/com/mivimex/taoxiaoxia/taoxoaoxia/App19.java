package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Starts Fresco once for the process, before any layout with a SimpleDraweeView is inflated.
 */
public class App19 extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so every layout may use Fresco views.
        Fresco.initialize(this);
    }
}
