/*
 * Runs the main screen: onCreate builds the toolbar, bottom tabs and refresh button, then starts a
 * web login through WebView19, which is handed UpdateUiHandler. Messages to that handler, by their
 * what code, drive the rest of setup. Code 3 checks the account and, on success, opens the
 * per-user Db19, prunes old rows, builds the top tab and search pager and starts the background
 * workers. Bottom tabs swap which content area is visible and build their pagers on first use. The
 * filter dialog and the refresh button both broadcast "com19.fiter19" with a sort code for the
 * visible page, and filter values are kept in static Resource fields.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.ApplyDingxiang;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.SetAdZone;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.Settings;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.UploadLinks;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.UrlTrans19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Bus19.UrlTrans2in1;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Db19;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.UpdateManager;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.WebView19;
import com.mivimex.taoxiaoxia.taoxoaoxia.ext.titles.ColorFlipPagerTitleView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnBackPressListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.BezierPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    ApplyDingxiang applydingxiang;
    private BottomNavigationBar bottomLayout;
    private ImageButton dropdownbtn;
    ViewPagerAdapter localGoodsAdapter;
    private ViewPager localGoodsPager;
    UploadLinks uploadlinks;
    Settings settings;
    LinearLayout content_my;
    Intent searchGoodsIntent;
    private ViewPager xiaoguoPager;
    Fragment FragmentXiaoguo;
    Fragment channelFragment;
    RelativeLayout content_xaioguo;
    CheckBox IsSearchQuan;
    CheckBox IsSearchDingxiang;
    EditText StartPrice;
    EditText EndPrice;
    Button filter_confirm;
    Button filter_cancel;
    RelativeLayout LocalGoodsLayout;
    public Db19 db19;
    EditText searchEditText;
    ViewPagerAdapter SearchAdapter1;
    Fragment SearchDataoke;
    Fragment SearchFragment0, SearchFragment1, SearchFragment4;
    MagicIndicator magic_indicator;
    private ViewPager SearchGoodsPager;
    public RelativeLayout LayoutTaobao;
    public RelativeLayout LayoutIndex;
    /**
     * Time of the last back press that showed the exit hint; with its start value of 0, the first
     * press shows the hint.
     */
    private long exitTime = 0;
    MainActivity mContext;
    SweetAlertDialog loadingDialog;
    WebView19 wv19;
    /**
     * Starts empty and is replaced in onCreate by a fixed-size list backed by channels; mAdapter
     * takes its title count and texts from it.
     */
    private List<String> ChannelDataList =new ArrayList<String>();//装着标题的集合，是一个泛型，String类型的集合
    private ImageButton searchAllGoods_btn;
    int dropdown = 0;

    /**
     * Four titles, one per page of SearchGoodsPager; the indicator draws them by index, so tapping
     * title i selects page i.
     */
    String[] channels = {"精选区", "人气高", "大淘客", "专题活动"};
    UrlTrans19 urltrans;
    UrlTrans2in1 urltrans2in1;
    WebView webView;
    List<JSONObject> l = new ArrayList<>();
    /**
     * Quitting takes two back presses within 2000 ms. Example: a press at 10000 with exitTime 0
     * gives 10000 > 2000, so the hint shows and exitTime becomes 10000; a press at 11500 gives
     * 1500, so the activity finishes and the process exits. Returning true in both branches keeps
     * the default back handling from closing the screen on the first press. Other keys and key-up
     * events go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds only the screen shell; the top tab, search pager and database wait for message 3 on
     * UpdateUiHandler, once the account is known. setUpBottomNavigationBar runs before mContext is
     * set, which works because its listener reads mContext only when a tab is tapped later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CommonUse.initWindow(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Opening search is done through this action string. The current bottom tab goes along as
        // the "bottomCurrent" extra.
        searchGoodsIntent = new Intent("android.intent.action.search_goods");
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        LocalGoodsLayout = (RelativeLayout) findViewById(R.id.local_goods);
        content_xaioguo = (RelativeLayout) findViewById(R.id.content_xaioguo);
        content_my = (LinearLayout) findViewById(R.id.content_my);
        // Created once and reused: message 2 shows it unless it is already up, and message 3 hides
        // it. It cannot be cancelled, so it stays until message 3 arrives.
        loadingDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("正在初始化!");
        loadingDialog.setContentText("大概需要3-5秒...");
        loadingDialog.setCancelable(false);
        ChannelDataList = Arrays.asList(channels);// 设置标题
        LayoutTaobao = (RelativeLayout) findViewById(R.id.taobao);
        LayoutIndex = (RelativeLayout) findViewById(R.id.index);
        setUpBottomNavigationBar();
        mContext = this;
        // Resource.NetworkStatus is only ever set to true here, never to false, and it gates the
        // update check below.
        if (CommonUse.isNetworkAvailable(this)) {
            Resource.NetworkStatus = true;
        } else {
            Toast.makeText(getApplicationContext(), "当前没有可用网络,请联网后再试！", Toast.LENGTH_LONG).show();
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fb2);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button spins two full turns in one second whatever happens next.
                ObjectAnimator oaAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 720f);
                oaAnimator.setDuration(1000);
                oaAnimator.start();
                // Before the session is set up (message 3) there are no pages to refresh.
                if (SearchGoodsPager == null) {
                    return;
                }
                // Sort code per tab and page: on tab 0, pages 0, 1 and 2 send 7, 3 and 5, the
                // values their fragments got as arguments in setupSearchViewPager; tab 1 sends 11,
                // tab 2 sends 12, and tab 3 sends nothing. Example: tab 0 on page 1 broadcasts
                // sort 3.
                int currentTab = bottomLayout.getCurrentSelectedPosition();
                int currentPage = SearchGoodsPager.getCurrentItem();
                Intent intent = new Intent();
                intent.setAction("com19.fiter19");
                if (currentTab == 0) {
                    switch (currentPage) {
                        case 0:
                            intent.putExtra("sort", 7);
                            break;
                        case 1:
                            intent.putExtra("sort", 3);
                            break;
                        case 2:
                            intent.putExtra("sort", 5);
                            break;
                        default:
                            intent.putExtra("sort", 0);
                            break;
                    }
                    sendBroadcast(intent);
                }
                if (currentTab == 1) {
                    intent.putExtra("sort", 11);
                    sendBroadcast(intent);
                }
                if (currentTab == 2) {
                    intent.putExtra("sort", 12);
                    sendBroadcast(intent);
                }
            }
        });
        CommonUse.ApplyQuanxian(this, this);
        // The update check runs only when a network was found above.
        if(Resource.NetworkStatus) {
            UpdateManager updateManager = new UpdateManager(mContext);
            updateManager.checkUpdate();
        }
        // init must run before taobaologin; the handler passed here is UpdateUiHandler, whose
        // message codes carry the rest of the startup.
        webView=(WebView)findViewById(R.id.webview);
        wv19= new WebView19(this,webView,UpdateUiHandler);
        wv19.init();
        wv19.taobaologin();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * No menu item is handled here; every selection goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    //底部导航
    public void setUpBottomNavigationBar() {
        // Tab positions 0 to 3 follow the order of the addItem calls and map to LayoutIndex,
        // LocalGoodsLayout, content_xaioguo and content_my. Each case hides the other three areas
        // and shows its own; LayoutTaobao, the login view, is not touched by tab changes.
        bottomLayout = (BottomNavigationBar) findViewById(R.id.bottomLayout);
        bottomLayout
                .addItem(new BottomNavigationItem(R.mipmap.home, "选商品"))
                .addItem(new BottomNavigationItem(R.mipmap.tuiguang, "已推广"))
                .addItem(new BottomNavigationItem(R.mipmap.xiaoguo, "推广效果"))
                .addItem(new BottomNavigationItem(R.mipmap.my, "我的"))
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setActiveColor("#6b5547")
                .setInActiveColor("#999999")
                .setBarBackgroundColor("#f4f5f6")
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC)
                .initialise();
        bottomLayout.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                switch (position) {
                    case 0:
                        LayoutIndex.setVisibility(View.VISIBLE);
                        LocalGoodsLayout.setVisibility(View.GONE);
                        if (content_my != null) {
                            content_my.setVisibility(View.GONE);
                        }
                        content_xaioguo.setVisibility(View.GONE);
                        break;
                    case 1:
                        LayoutIndex.setVisibility(View.GONE);
                        if (content_my != null) {
                            content_my.setVisibility(View.GONE);
                        }
                        content_xaioguo.setVisibility(View.GONE);
                        // The pager is built before the area is shown; the setup does real work
                        // only on the first selection, as later calls find the fragment already
                        // made.
                        setupSearchLocalGoodsViewPager();
                        LocalGoodsLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        LayoutIndex.setVisibility(View.GONE);
                        LocalGoodsLayout.setVisibility(View.GONE);
                        if (content_my != null) {
                            content_my.setVisibility(View.GONE);
                        }
                        setupXiaoguoViewPager();
                        content_xaioguo.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        LayoutIndex.setVisibility(View.GONE);
                        LocalGoodsLayout.setVisibility(View.GONE);
                        content_xaioguo.setVisibility(View.GONE);
                        // Settings is built once, on the first visit to this tab, with the db19
                        // value held at that moment; db19 is assigned only in message 3.
                        if (settings == null) {
                            settings = new Settings(mContext, db19);
                        }
                        content_my.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Unselect and reselect do nothing, so tapping the current tab leaves its area and
            // pager as they are.
            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });
    }

    //初始化顶部搜索栏、筛选框和频道标签
    private void initTopTab() {
        // Runs only from message 3, after the account check succeeds. It wires the search box, the
        // filter button and the channel indicator, and looks up the three pagers that the pager
        // setups and the refresh button use.
        dropdownbtn = (ImageButton) findViewById(R.id.dropdownbtn);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        searchAllGoods_btn = (ImageButton) findViewById(R.id.searchAllGoods_btn);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // putExtras merges into the one shared intent, so each tap overwrites
                // bottomCurrent with the tab selected at that moment, for example 1 on the second
                // tab.
                int bottomCurrent = bottomLayout.getCurrentSelectedPosition();
                bundle.putInt("bottomCurrent", bottomCurrent);
                searchGoodsIntent.putExtras(bundle);
                    startActivity(searchGoodsIntent);
            }
        });
        dropdownbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dropdown is 1 while the dialog is open; confirm, cancel and back set it to 0
                // again. Only the tap that moves it from 0 to 1 builds and shows the dialog.
                if (dropdown == 0) {
                    dropdown = 1;
                    dropdownbtn.setImageResource(R.mipmap.drop_down_selected_icon);
                    DialogPlus dialog;
                    // A new dialog and view holder are built on every open, so the checkbox, price
                    // and button fields point to the new views each time.
                    ViewHolder filterHolder = new ViewHolder(R.layout.dropdown_filter);
                    // 220 dp is converted to pixels for the expanded dialog height.
                    int height = CommonUse.dip2px(MainActivity.this, 220);
                    // The dialog is not cancelable, so only back, confirm or cancel close it, and
                    // each of these resets dropdown and the icon.
                    dialog = DialogPlus.newDialog(MainActivity.this)
                            .setContentHolder(filterHolder)
                            .setPadding(10, 10, 10, 10)
                            .setGravity(Gravity.CENTER)
                            .setExpanded(true, height)
                            .setCancelable(false)
                            .setOnBackPressListener(new OnBackPressListener() {
                                @Override
                                public void onBackPressed(DialogPlus dialog) {
                                    dropdown = 0;
                                    dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    IsSearchQuan = (CheckBox) filterHolder.getInflatedView().findViewById(R.id.IsSearchQuan);
                    IsSearchDingxiang = (CheckBox) filterHolder.getInflatedView().findViewById(R.id.IsSearchDingxiang);
                    StartPrice = (EditText) filterHolder.getInflatedView().findViewById(R.id.StartPrice);
                    EndPrice = (EditText) filterHolder.getInflatedView().findViewById(R.id.EndPrice);
                    filter_confirm = (Button) filterHolder.getInflatedView().findViewById(R.id.filter_confirm);
                    filter_cancel = (Button) filterHolder.getInflatedView().findViewById(R.id.filter_cancel);
                    // The form is filled from the Resource filter fields that confirm writes back,
                    // so the last confirmed filter reappears; dpyhq and dxjh use 1 for checked and
                    // 0 for unchecked.
                    if (Resource.dpyhq == 1) {
                        IsSearchQuan.setChecked(true);
                    }
                    if (Resource.dxjh == 1) {
                        IsSearchDingxiang.setChecked(true);
                    }
                    if (Resource.BeginPrice > 0) {
                        StartPrice.setText("" + Resource.BeginPrice);
                    }
                    if (Resource.EndPrice > 0) {
                        EndPrice.setText("" + Resource.EndPrice);
                    }
                    filter_confirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dropdown = 0;
                            dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);

                            if (IsSearchQuan.isChecked()) {
                                Resource.dpyhq = 1;
                            } else {
                                Resource.dpyhq = 0;
                            }
                            if (IsSearchDingxiang.isChecked()) {
                                Resource.dxjh = 1;
                            } else {
                                Resource.dxjh = 0;
                            }
                            // An empty price field, or anything but a whole number of up to nine
                            // digits, is stored as 0, and 0 means no bound. When the dialog opens,
                            // only values above 0 are filled back in.
                            if (StartPrice.getText().toString().trim().matches("\\d{1,9}")) {
                                // The nine-digit limit keeps the value below Integer.MAX_VALUE, so
                                // parseInt cannot throw. Example: " 120 " trims to "120" and
                                // stores 120, while "12.5" stores 0.
                                Resource.BeginPrice = Integer.parseInt(StartPrice.getText().toString().trim());

                            } else {
                                Resource.BeginPrice = 0;
                            }
                            if (EndPrice.getText().toString().trim().matches("\\d{1,9}")) {

                                Resource.EndPrice = Integer.parseInt(EndPrice.getText().toString().trim());
                            } else {
                                Resource.EndPrice = 0;
                            }
                            // The Resource values are written before the broadcast goes out, so
                            // anything that reads them on receipt sees the new filter.
                            int currentPage = SearchGoodsPager.getCurrentItem();
                            Toast.makeText(mContext, "正在筛选...", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com19.fiter19");
                            // Only pages 0 to 2 get their sort code here. The channel page gets
                            // 0, which no page answers, as with the refresh button: the receivers
                            // read the extras without a null check.
                            switch (currentPage) {
                                case 0:
                                    intent.putExtra("sort", 7);
                                    break;
                                case 1:
                                    intent.putExtra("sort", 3);
                                    break;
                                case 2:
                                    intent.putExtra("sort", 5);
                                    break;
                                default:
                                    intent.putExtra("sort", 0);
                                    break;
                            }
                            sendBroadcast(intent);
                            dialog.dismiss();

                        }

                    });
                    filter_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dropdown = 0;
                            dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);
                            dialog.dismiss();


                        }
                    });
                    dialog.show();

                } else {
                    // A tap while dropdown is 1 only resets the flag and the icon.
                    dropdown = 0;
                    dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);
                }

            }
        });
        // The three pagers are looked up here and nowhere else, so SearchGoodsPager,
        // localGoodsPager and xiaoguoPager stay null until message 3 has run initTopTab.
        SearchGoodsPager = (ViewPager) findViewById(R.id.view_pager);
        localGoodsPager = (ViewPager) findViewById(R.id.view_pager_local_goods);
        xiaoguoPager=(ViewPager) findViewById(R.id.view_pager_xiaoguo);
        magic_indicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        // The navigator asks mAdapter for one title view per entry of ChannelDataList; adjust mode
        // spreads the titles across the bar's width rather than scrolling them.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65F);
        commonNavigator.setAdapter(mAdapter);
        commonNavigator.setAdjustMode(true);
        magic_indicator.setNavigator(commonNavigator);
        // Passes swipe progress and state to the indicator so its marker follows the pager; every
        // page selected leaves the indicator visible.
        SearchGoodsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magic_indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            public void onPageSelected(int position) {
                magic_indicator.onPageSelected(position);
                switch (position) {
                    case 0:
                        magic_indicator.setVisibility(View.VISIBLE);
                        SearchGoodsPager.setCurrentItem(0);
                        break;
                    case 11:
                        SearchGoodsPager.setCurrentItem(11);
                        break;
                    case 12:
                        SearchGoodsPager.setCurrentItem(12);
                        break;
                    default:
                        magic_indicator.setVisibility(View.VISIBLE);
                        break;
                }
            }

            public void onPageScrollStateChanged(int state) {
                magic_indicator.onPageScrollStateChanged(state);
            }
        });
        magic_indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magic_indicator, SearchGoodsPager);
    }
    /**
     * Built with the no-argument Handler constructor while the activity's fields are set up, so it
     * runs on the main thread and may touch views. Codes: 1 toasts msg.obj, 2 and 3 carry the step
     * from login to ready, 4 fetches cookies again, 5 exits, 6 toasts the list l, and 7 goes back
     * to manual login.
     */
    public Handler UpdateUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 6) {
                Log.e("推广为是", l.toString());
                Toast.makeText(mContext, l.toString(), Toast.LENGTH_LONG).show();
            } else {
                if (msg.what == 1) {
                    // String.valueOf turns a null obj into the text "null" rather than throwing.
                    Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                }
                if (msg.what == 2) {//隐藏手动登录页，加载正在等待窗口
                    LayoutTaobao.setVisibility(View.GONE);
                    // A repeated message 2 is skipped while the dialog is already showing.
                    if(!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
                if (msg.what == 3) {//初始化会员
                    // Cleared before the check so the flag is false even if the account check
                    // fails; message 7 sets it back to true.
                    Resource.IsTaobaoLoginUi = false;
                    // The result picks the branch: an empty string shows the cannot-connect text,
                    // "StatusError" shows the suspended text, and any other value continues the
                    // setup. The error dialog cannot be cancelled, and bottomLayout is not made
                    // visible on that path.
                    String r = CommonUse.InitQuanxian();
                    loadingDialog.hide();
                    if (r.equals("") || r.equals("StatusError")) {
                        SweetAlertDialog sd = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
                        String ShowMsg = "您的账户已被暂停\n";
                        if (r.equals(""))
                            ShowMsg = "无法连接服务器，稍候再试\n";
                        sd.setTitleText(ShowMsg);
                        sd.setContentText("详细情况联系客服qq:12345678");
                        sd.setCancelable(false);
                        sd.show();
                    } else {
                        // Each account gets its own database file named from user_id; for user_id
                        // 123 it is "123.db". The pruning below runs on every successful message
                        // 3.
                        db19 = new Db19(MainActivity.this, CommonUse.GetParam("user_id") + ".db");
                        String now = CommonUse.GetUnixTime();
                        String whereClause = "endtime<? or (Quan_time<>'' and Quan_time<?)";
                        // The second argument is now plus one day. Goods are
                        // deleted when endtime is already past, or when they have a non-empty
                        // Quan_time that falls before this time tomorrow.
                        String[] whereArgs = {now, String.valueOf(CommonUse.GetUnixTimeLong() + DateUtils.DAY_IN_MILLIS)};
                        db19.delete("goods", whereClause, whereArgs);
                        // The cutoff is seven days ago, so links whose createtime is more than a
                        // week old are removed on each successful start.
                        long ctime=CommonUse.GetUnixTimeLong()-DateUtils.WEEK_IN_MILLIS;
                        String[] whereArgs2 = {String.valueOf(ctime)};
                        db19.delete("links", "createtime<?", whereArgs2);
                        // initTopTab must come before setupSearchViewPager, which calls methods on
                        // SearchGoodsPager that initTopTab looks up; the other way round would
                        // throw a NullPointerException.
                        initTopTab();
                        setupSearchViewPager();
                        bottomLayout.setVisibility(View.VISIBLE);
                        LayoutIndex.setVisibility(View.VISIBLE);
                        SetAdZone sa = new SetAdZone(MainActivity.this, db19);
                        sa.judgAdzone();
                        // Each worker is made and started once per activity; a later message 3,
                        // such as after a re-login through message 7, finds them set and skips
                        // them, while the top tab and search pager are set up again. UploadLinks
                        // is the only one not given the handler.
                        if (urltrans == null) {
                            urltrans = new UrlTrans19(mContext, db19, UpdateUiHandler);
                            urltrans.startUrlTrans();
                        }
                        if (applydingxiang == null) {
                            applydingxiang = new ApplyDingxiang(mContext, db19, UpdateUiHandler);
                            applydingxiang.startApplyDingxiang();
                        }
                        if (urltrans2in1 == null) {
                            urltrans2in1 = new UrlTrans2in1(mContext, db19, UpdateUiHandler);
                            urltrans2in1.startUrlTrans2in1();
                        }
                        if (uploadlinks == null) {
                            uploadlinks = new UploadLinks(mContext, db19);
                            uploadlinks.startUpload();
                        }
                    }
                }
                // Message 4 asks WebView19 for fresh cookies and changes no view.
                if (msg.what == 4) {//重新获取Cookie
                    wv19.reGetCookie();
                } else if (msg.what == 7) {

                    Log.e("执行handle7","xx");
                    // Message 7 hides every content area and shows the login layout again, leaving
                    // bottomLayout as it is; login then restarts, and the next message 3 sets
                    // IsTaobaoLoginUi back to false.
                    LayoutIndex.setVisibility(View.GONE);
                    LocalGoodsLayout.setVisibility(View.GONE);
                    if (content_my != null) {
                        content_my.setVisibility(View.GONE);
                    }
                    content_xaioguo.setVisibility(View.GONE);
                    LayoutTaobao.setVisibility(View.VISIBLE);
                    wv19.taobaologin();
                    Resource.IsTaobaoLoginUi=true;//标识现在手动登录中。
                } else if (msg.what == 5) {//重登失败退出
                    Toast.makeText(mContext, "登录失败，请退出重新再试", Toast.LENGTH_SHORT).show();
                    // System.exit(1) ends the whole process, not just this activity.
                    System.exit(1);
                }
            }
        }
    };

    /**
     * Holds the pages of one pager as two parallel lists, fragment i titled by title i; three
     * instances serve the search, already-promoted and results pagers. Pages are only appended, so
     * each keeps the index it was added at.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private FragmentManager fm;

        /**
         * The manager argument goes to FragmentPagerAdapter, while fm, used by clear, is always
         * the activity's support fragment manager; every call site passes that same manager.
         */
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            this.fm = getSupportFragmentManager();
        }


        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * POSITION_NONE tells ViewPager that no page keeps its position, so after a data change
         * every page is taken down and set up again through getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            return FragmentPagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Removes every held fragment from fm in one transaction. The lists are left as they are,
         * so getCount and getItem still return the removed fragments.
         */
        public void clear() {
            if (mFragmentList != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : mFragmentList) {
                    ft.remove(f);
                }
                ft.commit();
            }
        }
    }

    //初始化ViewPager
    private void setupSearchViewPager() {
        // A limit of 4 keeps pages up to four steps from the current one alive; with four pages
        // that is all of them, so swiping destroys none.
        SearchGoodsPager.setOffscreenPageLimit(4);
        if (SearchAdapter1 == null) {
            SearchAdapter1 = new ViewPagerAdapter(getSupportFragmentManager());
        }
        // Each fragment is created once and gets its sort code as an argument: 7, 3, 5 and 6 for
        // pages 0 to 3. The first three match the codes the filter and refresh broadcasts send for
        // the same pages.
        if (SearchFragment0 == null) {
            SearchFragment0 = new SearchJiaoliuquFragment();
            Bundle bdl = new Bundle(1);
            bdl.putInt("sort", 7);
            SearchFragment0.setArguments(bdl);
            //绑定透传参数
        }
        if (SearchFragment1 == null) {
            SearchFragment1 = new SearchAllFragment();
            Bundle bdl = new Bundle(1);
            bdl.putInt("sort", 3);
            SearchFragment1.setArguments(bdl);
            //绑定透传参数
        }
        if (SearchDataoke == null) {
            SearchDataoke = new SearchDataokeFragment();
            Bundle bdl = new Bundle(1);
            bdl.putInt("sort", 5);
            SearchDataoke.setArguments(bdl);
            //绑定透传参数
        }
        if (channelFragment == null) {
            channelFragment = new ChannelFragment();
            Bundle bdl = new Bundle(1);
            bdl.putInt("sort", 6);
            channelFragment.setArguments(bdl);
            //绑定透传参数
        }

        // The order of these calls fixes the page indices 0 to 3 that the sort mapping and the
        // channel titles rely on. A second message 3 finds them added already.
        if (SearchAdapter1.getCount() == 0) {
            SearchAdapter1.addFrag(SearchFragment0, "交流区");
            SearchAdapter1.addFrag(SearchFragment1, "人气");
            SearchAdapter1.addFrag(SearchDataoke, "大淘客");
            SearchAdapter1.addFrag(channelFragment, "频道列表");
        }
        // setAdapter runs on every call, so a repeat message 3 binds the same adapter to the pager
        // again.
        Toast.makeText(mContext, "正在初始化数据...", Toast.LENGTH_SHORT).show();
        SearchGoodsPager.setAdapter(SearchAdapter1);
    }

    /**
     * Runs on each selection of tab 1 but does its work once: the first call makes the adapter,
     * adds the single page with sort 1 and binds it, and later calls see SearchFragment4 set and
     * return.
     */
    private void setupSearchLocalGoodsViewPager() {
        if (SearchFragment4 == null) {
            if (localGoodsAdapter == null) {
                localGoodsAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            }
            SearchFragment4 = new SearchLocalGoodsFragment();
            Bundle bdl = new Bundle(1);
            bdl.putInt("sort", 1);
            SearchFragment4.setArguments(bdl);
            //绑定透传参数
            localGoodsAdapter.addFrag(SearchFragment4, "已推广");
            localGoodsPager.setAdapter(localGoodsAdapter);
        }
    }
    /**
     * The same once-only steps for tab 2, with XiaoguoFragment as the single page, also given sort
     * 1.
     */
    private void setupXiaoguoViewPager() {
            if (FragmentXiaoguo == null) {
                if (XiaoguoAdapter == null) {
                    XiaoguoAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                }
                FragmentXiaoguo = new XiaoguoFragment();
                Bundle bdl = new Bundle(1);
                bdl.putInt("sort", 1);
                FragmentXiaoguo.setArguments(bdl);
                //绑定透传参数
                XiaoguoAdapter.addFrag(FragmentXiaoguo, "淘客订单");
                xiaoguoPager.setAdapter(XiaoguoAdapter);
            }
    }
    /**
     * Declared after its use in setupXiaoguoViewPager, which Java allows for fields; it stays null
     * until tab 2 is first chosen.
     */
    ViewPagerAdapter XiaoguoAdapter;

    /**
     * Feeds the channel indicator: getCount and the title texts come from ChannelDataList, which
     * onCreate fills before initTopTab attaches this adapter. Tapping title i moves
     * SearchGoodsPager to page i.
     */
    private CommonNavigatorAdapter mAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return ChannelDataList.size();
        }
        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView titleView = new ColorFlipPagerTitleView(context);
            titleView.setNormalColor(Color.parseColor("#666666"));
            titleView.setSelectedColor(Color.parseColor("#ff819f"));
            titleView.setText(ChannelDataList.get(index));
            titleView.setTextSize(16);
            titleView.setMinimumWidth(40);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchGoodsPager.setCurrentItem(index);

                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            BezierPagerIndicator indicator = new BezierPagerIndicator(context);
            indicator.setColors(Color.parseColor("#ff4a42"),Color.parseColor("#fcde64"),Color.parseColor("#73e8f4"), Color.parseColor("#76b0ff"), Color.parseColor("#c683fe"));
            return indicator;
        }
    };
}
