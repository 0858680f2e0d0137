/*
 * A search screen that takes a keyword from the text box or from a tapped hot word and hands it to
 * a list screen. It sends the keyword in an intent with "title" set to it and "ChannelName" set to
 * "searchall". HotKeywordsAsyncTask fills the shared HotKeywordList, and message 1 on the handler
 * turns the words into tappable rows. bottomCurrent comes from the intent and chooses whether the
 * screen shows the single local button or the three search routes.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.HotKeywordsAsyncTask;

import java.util.ArrayList;

/**
 * 搜索界面：输入关键词或点热门关键词，搜索已推广的商品(bottomCurrent为1时)，或在全网、大淘客、精选区中搜索。
 */
public class SearchActivity extends AppCompatActivity {
    EditText SearchKeyword;
    Button SearchBack;
    Button SearchLocalBtn, SearchAllBtn, SearchDataokeBtn, SearchJiaoliuquBtn;
    LinearLayout SearchRoutes;
    LinearLayout HotKeywords;
    /**
     * Stays 0 unless the intent carries bottomCurrent. Only the value 1 changes anything: it
     * decides which buttons are visible and what a hot word tap searches.
     */
    int bottomCurrent = 0;
    /**
     * This same list object is passed to HotKeywordsAsyncTask, and the handler draws from it on
     * message 1, so the field must not be replaced by a new list.
     */
    ArrayList<String> HotKeywordList = new ArrayList<>();

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * that thread and may touch the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://热门关键词已加载
                    // Clearing first means a repeated message 1 redraws the words instead of
                    // adding them a second time.
                    HotKeywords.removeAllViews();
                    // keyword is final so that each click listener keeps its own word.
                    for (final String keyword : HotKeywordList) {
                        TextView tv = new TextView(SearchActivity.this);
                        tv.setText(keyword);
                        tv.setTextSize(16);
                        tv.setPadding(20, 15, 20, 15);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped word also goes into the box, so it stays visible and
                                // a later button press reuses it.
                                SearchKeyword.setText(keyword);
                                // When bottomCurrent is not 1, a hot word tap always goes to the
                                // whole-network search, never to 大淘客 or 精选区.
                                if (bottomCurrent == 1) {
                                    SearchLocal(keyword);
                                } else {
                                    SearchAll(keyword);
                                }
                            }
                        });
                        HotKeywords.addView(tv);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        SearchKeyword = (EditText) findViewById(R.id.SearchKeyword);
        SearchBack = (Button) findViewById(R.id.SearchBack);
        SearchLocalBtn = (Button) findViewById(R.id.SearchLocalBtn);
        SearchRoutes = (LinearLayout) findViewById(R.id.SearchRoutes);
        SearchAllBtn = (Button) findViewById(R.id.SearchAllBtn);
        SearchDataokeBtn = (Button) findViewById(R.id.SearchDataokeBtn);
        SearchJiaoliuquBtn = (Button) findViewById(R.id.SearchJiaoliuquBtn);
        HotKeywords = (LinearLayout) findViewById(R.id.HotKeywords);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing extra reads as the default 0.
            bottomCurrent = bundle.getInt("bottomCurrent", 0);
        }
        //从已推广标签进来只搜已推广的商品，其他标签可选三个地方
        if (bottomCurrent == 1) {
            SearchLocalBtn.setVisibility(View.VISIBLE);
            SearchRoutes.setVisibility(View.GONE);
        } else {
            SearchLocalBtn.setVisibility(View.GONE);
            SearchRoutes.setVisibility(View.VISIBLE);
        }

        SearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        SearchLocalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLocal(GetKeyword());
            }
        });
        SearchAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAll(GetKeyword());
            }
        });
        SearchDataokeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDataoke(GetKeyword(), "dataoke");
            }
        });
        SearchJiaoliuquBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchDataoke(GetKeyword(), "jiaoliuqu");
            }
        });

        //加载热门关键词
        new HotKeywordsAsyncTask(handler, HotKeywordList).execute();
    }

    /**
     * 输入框里的关键词
     */
    private String GetKeyword() {
        // Trimmed, so a box holding only spaces gives "", and that empty keyword is still passed
        // on to the list screen.
        return SearchKeyword.getText().toString().trim();
    }

    //搜索已推广的商品
    private void SearchLocal(String keyword) {
        Intent intent = new Intent(this, LocalGoodsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", keyword);
        bundle.putString("ChannelName", "searchall");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //全网搜索
    private void SearchAll(String keyword) {
        // Started by an action string rather than a class, so the target is whichever activity
        // answers android.intent.action.goods_list.
        Intent intent = new Intent("android.intent.action.goods_list");
        Bundle bundle = new Bundle();
        bundle.putString("title", keyword);
        bundle.putString("ChannelName", "searchall");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //搜索大淘客(dataoke)或精选区(jiaoliuqu)
    private void SearchDataoke(String keyword, String DataType) {
        // Carries the same extras as SearchAll plus DataType. DataType is the only thing that
        // differs between the two buttons that call this method.
        Intent intent = new Intent(this, DataokeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", keyword);
        bundle.putString("ChannelName", "searchall");
        bundle.putString("DataType", DataType);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
