/*
 * Shows one web page in a WebView with JavaScript turned on. The address comes from the intent's
 * "url" extra, and the back button closes the screen.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * 商品详情：在WebView中打开传过来的url
 */
public class DetailActivity extends AppCompatActivity {
    Button DetailBack;
    WebView DetailWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        DetailBack = (Button) findViewById(R.id.DetailBack);
        DetailWebView = (WebView) findViewById(R.id.DetailWebView);
        DetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to the screen that started it.
                DetailActivity.this.finish();
            }
        });
        WebSettings settings = DetailWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        //链接在本页内打开
        DetailWebView.setWebViewClient(new WebViewClient());

        // If the bundle is absent or has no "url" extra, url stays "", nothing is loaded and the
        // WebView stays blank.
        String url = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("url") != null) {
            url = bundle.getString("url");
        }
        if (!url.equals("")) {
            DetailWebView.loadUrl(url);
        }
    }
}
