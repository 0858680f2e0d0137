/*
 * Shows a goods list screen with a back button, a filter button, a pager of goods fragments and a
 * tab strip of three sort labels. onCreate reads the title and channel from the intent, wires the
 * filter dialog and the pager, and then attaches the tab strip. The strip's adapter reads
 * sortTitleList, so that list must be filled before the navigator is set. The filter dialog saves
 * the chosen options into static fields of Resource and sends a broadcast whose sort extra depends
 * on the current page. For the "searchall" channel the title also becomes the search keyword and
 * the top bar is hidden.
 */
package com.mivimex.taoxiaoxia.taoxoaoxia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.CommonUse;
import com.mivimex.taoxiaoxia.taoxoaoxia.Lib19.Resource;
import com.mivimex.taoxiaoxia.taoxoaoxia.ext.titles.ColorFlipPagerTitleView;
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

public class LocalGoodsActivity extends AppCompatActivity {
    ImageButton backButton;
    LinearLayout goodslisttop;
    TextView GoodsListTitle;
    private ViewPager SearchGoodsPager;
    private ImageButton dropdownbtn;
    String title;
    String ChannelName;
    /**
     * State of the filter button: 0 means the next tap opens the dialog, 1 means it is open. Every
     * exit from the dialog (confirm, cancel, back) sets it back to 0.
     */
    int dropdown = 0;
    /**
     * Views of the filter dialog. They are looked up again each time the dialog is built, because
     * each opening inflates a new layout.
     */
    CheckBox IsSearchQuan;
    CheckBox IsSearchDingxiang;
    EditText StartPrice;
    EditText EndPrice;
    Button filter_confirm;
    Button filter_cancel;
    /**
     * Created only once, in setupSearchViewPager. Later calls reuse it, as they reuse
     * SearchAdapter1.
     */
    Fragment SearchFragment1;
    ViewPagerAdapter SearchAdapter1;
    MagicIndicator magic_indicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_localgoods_list);
        backButton = (ImageButton)findViewById(R.id.GoodslistBack);
        GoodsListTitle = (TextView)findViewById(R.id.GoodsListTitle);
        goodslisttop=(LinearLayout)findViewById(R.id.goodslisttop);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both strings are compared with equals and no null check, here and in
        // setupSearchViewPager, so the starting intent has to supply both "title" and
        // "ChannelName".
        Bundle bundle = this.getIntent().getExtras();
        title = bundle.getString("title");
        ChannelName = bundle.getString("ChannelName");
        // An empty title leaves the header text from the layout in place. For "searchall" the
        // header gets a fixed prefix before the keyword.
        if(!title.equals("")) {
            if(ChannelName.equals("searchall")) {
                GoodsListTitle.setText("搜索已推广:" + title);
            }else{
                GoodsListTitle.setText(title);

            }
        }
        // The pager and the dropdown button must be found before initDropdown and
        // setupSearchViewPager run, because both methods use them.
        SearchGoodsPager = (ViewPager)findViewById(R.id.view_pager_goodslist);
        dropdownbtn = (ImageButton)findViewById(R.id.dropdownbtn_goodslist);
        initDropdown();
        setupSearchViewPager();

        // Replaces the empty starting list with the three labels of sortTitles. This has to happen
        // before the navigator gets navigatorAdapter, whose getCount and getTitleView read this
        // list.
        sortTitleList = Arrays.asList(sortTitles);
        magic_indicator = (MagicIndicator)findViewById(R.id.magic_indicator_goodslist);
        //如果是搜索，则隐藏topbar
        if(ChannelName.equals("searchall")){
            goodslisttop.setVisibility(View.GONE);
            // For search, the pager fills its parent and sits 1 pixel below the top; setMargins
            // takes pixels.
            FrameLayout.LayoutParams  lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT); //创建LayoutParams对象
            lp.setMargins(0,1,0,0);
            SearchGoodsPager.setLayoutParams(lp);
        }
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(navigatorAdapter);
        magic_indicator.setNavigator(commonNavigator);

        SearchGoodsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magic_indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magic_indicator.onPageSelected(position);
                // Page 0 leaves the indicator's visibility as it is. Any other page makes the
                // indicator visible.
                switch (position){

                    case 0:
                        break;
                    default:
                        magic_indicator.setVisibility(View.VISIBLE);

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magic_indicator.onPageScrollStateChanged(state);
            }
        });


       magic_indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magic_indicator, SearchGoodsPager);
    }
    /**
     * Keeps up to 2 pages alive on each side of the current one. It reuses the adapter and the
     * first fragment if they already exist, appends that fragment with its label, and then hands
     * the adapter to the pager.
     */
    private void setupSearchViewPager() {
        SearchGoodsPager.setOffscreenPageLimit(2);
        if (SearchAdapter1 == null) {
            SearchAdapter1 = new ViewPagerAdapter(getSupportFragmentManager());
        }


        if (SearchFragment1 == null) {
            // The plain price bounds in Resource are reset only when the fragment is first built.
            // The filter dialog uses the separate BeginPrice2 and EndPrice2 fields.
            Resource.BeginPrice=0;
            Resource.EndPrice=0;
            SearchFragment1 = new SearchLocalGoodsFragment();
            Bundle bdl = new Bundle();
            // The fragment always starts with sort 1. For "searchall" it also receives the title
            // as its keyword.
            bdl.putInt("sort",1);
            bdl.putString("ChannelName",ChannelName);
            if(ChannelName.equals("searchall")) {
                bdl.putString("keyword",title);
            }
            SearchFragment1.setArguments(bdl);

        }


        // Page titles come from this adapter, but the indicator shows the three labels in
        // sortTitles. The adapter holds only the fragments added here.
        SearchAdapter1.addFrag(SearchFragment1, "人气");

        SearchGoodsPager.setAdapter(SearchAdapter1);
    }
    /**
     * Each tap with dropdown at 0 builds a new dialog, pre-filled from Resource. Its confirm
     * button writes the choices back to Resource and sends the filter broadcast.
     */
    private void initDropdown() {
        dropdownbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's confirm, cancel and back paths reset the icon and the flag, so
                // the next tap opens the dialog again.
                if (dropdown == 0) {
                    dropdown = 1;
                    dropdownbtn.setImageResource(R.mipmap.drop_down_selected_icon);
                    ViewHolder filterHolder = new ViewHolder(R.layout.dropdown_filter);
                    // The dialog body is 220 dp tall, converted to pixels for setExpanded.
                    int height = CommonUse.dip2px(LocalGoodsActivity.this, 220);
                    // The dialog is not cancelable, so a tap outside does not close it. The back
                    // key goes through the listener below, which also resets the flag and the
                    // icon.
                    final DialogPlus dialog = DialogPlus.newDialog(LocalGoodsActivity.this)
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
                    IsSearchQuan=(CheckBox)filterHolder.getInflatedView().findViewById(R.id.IsSearchQuan);
                    IsSearchDingxiang=(CheckBox)filterHolder.getInflatedView().findViewById(R.id.IsSearchDingxiang);
                    StartPrice=(EditText) filterHolder.getInflatedView().findViewById(R.id.StartPrice);
                    EndPrice=(EditText)filterHolder.getInflatedView().findViewById(R.id.EndPrice);
                    filter_confirm=(Button)filterHolder.getInflatedView().findViewById(R.id.filter_confirm);
                    filter_cancel=(Button)filterHolder.getInflatedView().findViewById(R.id.filter_cancel);
                    // Pre-fills from the values saved by the last confirm. A price of 0 means no
                    // bound, so its field stays empty.
                    if (Resource.dpyhq2 == 1) {
                        IsSearchQuan.setChecked(true);
                    }
                    if (Resource.dxjh2 ==  1) {
                        IsSearchDingxiang.setChecked(true);
                    }
                    if(Resource.BeginPrice2>0) {
                        StartPrice.setText(Resource.BeginPrice2+"");
                    }
                    if(Resource.EndPrice2>0) {
                        EndPrice.setText(Resource.EndPrice2+"");
                    }
                    filter_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dropdown = 0;
                            dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);
                            if (IsSearchQuan.isChecked()) {
                                Resource.dpyhq2 = 1;
                            } else {
                                Resource.dpyhq2 = 0;
                            }
                            if (IsSearchDingxiang.isChecked()) {
                                Resource.dxjh2 = 1;
                            } else {
                                Resource.dxjh2 = 0;
                            }
                            // An empty field clears its bound to 0, and so does anything but a
                            // whole number of up to nine digits (a decimal, an over-long number,
                            // blanks).
                            if(StartPrice.getText().toString().trim().matches("\\d{1,9}")) {
                                // At most nine digits keep the value at or below 999,999,999,
                                // under Integer.MAX_VALUE, so parseInt cannot overflow. For
                                // example, " 12 " becomes 12, while "12.5" becomes 0.
                                Resource.BeginPrice2=Integer.parseInt(StartPrice.getText().toString().trim());
                            }else{
                                Resource.BeginPrice2=0;
                            }
                            if(EndPrice.getText().toString().trim().matches("\\d{1,9}")) {
                                Resource.EndPrice2=Integer.parseInt(EndPrice.getText().toString().trim());
                            }else{
                                Resource.EndPrice2=0;
                            }
                            //先获取当前所在的Tabpage
                            int currentPage=  SearchGoodsPager.getCurrentItem() + 1;
                            Toast.makeText(LocalGoodsActivity.this,"正在筛选...",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com19.fiter19Activity");
                            // Maps the page to a sort code: page 1 sends 5, page 2 sends 9 and
                            // page 3 sends 1. On any other page the intent has no sort extra. With
                            // the single page the adapter holds, current item 0 gives page 1 and
                            // sort 5.
                            switch (currentPage){
                                case 1:intent.putExtra("sort",5);break;
                                case 2:intent.putExtra("sort",9);break;
                                case 3:intent.putExtra("sort",1);break;
                            }
                            // The intent carries only the sort code. The filter values stay in
                            // Resource's static fields.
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
                    dropdown = 0;
                    dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);

                }
            }
        });
    }
    /**
     * Keeps the fragments and their titles in two parallel lists filled by addFrag, so index i in
     * one list matches index i in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private FragmentManager fm;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            // Keeps the activity's support fragment manager for clear(). It is the same manager
            // that setupSearchViewPager passes to the constructor.
            fm = getSupportFragmentManager();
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

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager treat every page as gone on each notifyDataSetChanged
            // and ask for it again, so pages are rebuilt instead of kept in place.
            return POSITION_NONE;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * 清除FragmentPagerAdapter中的缓存
         */
        public void clear() {
            // Removes every held fragment from the manager in one transaction. Both lists stay as
            // they are, so getCount still counts the removed fragments.
            if (mFragmentList != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : mFragmentList) {
                    ft.remove(f);
                }
                ft.commit();
            }
        }
    }
    private List<String> sortTitleList = new ArrayList<String>();
    String[] sortTitles = {
            "人气高",
            "销量高",
            "佣金高"
    };
    /**
     * Tab strip adapter with one title per entry in sortTitleList, however many pages the pager
     * adapter holds.
     */
    private CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return sortTitleList.size();
            }
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new ColorFlipPagerTitleView(context);
                titleView.setNormalColor(Color.parseColor("#666666"));
                titleView.setSelectedColor(Color.parseColor("#ff819f"));
                titleView.setText(sortTitleList.get(index));
                titleView.setTextSize(16);
                // The text size is in sp and the minimum width in pixels, the default units for
                // these TextView and View calls.
                titleView.setMinimumWidth(26);

                titleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Tapping title index moves the pager to that page. ViewPager limits an
                        // index past its last page to the last page.
                        SearchGoodsPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Colors the indicator from this list of five colors according to the page
                // position.
                BezierPagerIndicator indicator = new BezierPagerIndicator(context);
                indicator.setColors(Color.parseColor("#ff4a42"), Color.parseColor("#fcde64"), Color.parseColor("#73e8f4"),
                        Color.parseColor("#76b0ff"), Color.parseColor("#c683fe"));
                return indicator;
            }
        };
}
