/*
 * Displays goods for one channel, or for a keyword search when the passed ChannelName is
 * "searchall", as fragment pages in a ViewPager under a MagicIndicator title strip. onCreate reads
 * the title and channel from the launching intent, builds the pages through setupSearchViewPager,
 * then binds the indicator to the pager. A normal channel gets three SearchChannelFragment pages,
 * each given a different sort value. Search mode gets one page carrying the keyword and hides the
 * top bar. A dropdown button opens a filter dialog whose choices are kept in static Resource
 * fields, then announced by a broadcast carrying the current page's sort value.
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

public class GoodsListActivity extends AppCompatActivity {
    ImageButton backButton;
    TextView GoodsListTitle;
    String title;
    LinearLayout goodslisttop;
    Button filter_confirm, filter_cancel;
    String ChannelName;
    private ImageButton dropdownbtn;
    /**
     * Toggle flag for the filter button: it is 1 while the filter dialog is open and its icon
     * shows the selected image, and 0 otherwise; back, confirm, cancel and the second tap all set
     * it back to 0.
     */
    int dropdown = 0;
    EditText StartPrice,EndPrice;
    CheckBox IsSearchQuan,IsSearchDingxiang;
    ViewPagerAdapter SearchAdapter1;
    Fragment SearchFragment1,SearchFragment2,SearchFragment3;
    private ViewPager SearchGoodsPager;
    MagicIndicator magic_indicator;
    /**
     * Index i here matches pager page i and the sort value given to that page (5, 9, 1), both in
     * setupSearchViewPager and in the filter confirm handler.
     */
    String []  sortTitles={"人气高","销量高","佣金高"};
    /**
     * Replaced in onCreate by a fixed-size list backed by sortTitles, so nothing can be added to
     * or removed from it after that.
     */
    private List<String> sortTitleList = new ArrayList<>();
    /**
     * The indicator counts its titles from sortTitleList and not from the pager, so in
     * "searchall" mode it shows three titles over one page.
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
            titleView.setMinimumWidth(26);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a title moves the pager; in search mode indexes 1 and 2 lie past the
                    // single page, and ViewPager clamps such an index to the last page.
                    SearchGoodsPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            BezierPagerIndicator indicator = new BezierPagerIndicator(context);
            indicator.setColors(Color.parseColor("#ff4a42"), Color.parseColor("#fcde64"), Color.parseColor("#73e8f4"), Color.parseColor("#76b0ff"), Color.parseColor("#c683fe"));
            return indicator;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        backButton   = (ImageButton)findViewById(R.id.GoodslistBack);
        GoodsListTitle   = (TextView)findViewById(R.id.GoodsListTitle);
        goodslisttop    = (LinearLayout)findViewById(R.id.goodslisttop);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Precondition: the launching intent must carry both "title" and "ChannelName" as strings,
        // since the lines below call equals on them directly.
        Bundle bundle  = this.getIntent().getExtras();
        title = bundle.getString("title");
        ChannelName = bundle.getString("ChannelName");
        // An empty title leaves the title view with whatever text the layout gives it.
        if(!title.equals("")){
            if(ChannelName.equals("searchall")){
                GoodsListTitle.setText("搜索:"+title);
            }else{
                GoodsListTitle.setText(title);
            }
        }

        SearchGoodsPager = (ViewPager) findViewById(R.id.view_pager_goodslist);
        dropdownbtn  = (ImageButton)findViewById(R.id.dropdownbtn_goodslist);
        // The pager must be looked up first, because setupSearchViewPager uses it together with
        // ChannelName, which is set above.
        initDropdown();
        setupSearchViewPager();
        // Must be set before commonNavigator.setAdapter below, because the navigator reads its
        // count and titles from this list.
        sortTitleList = Arrays.asList(sortTitles);
        magic_indicator   = (MagicIndicator)findViewById(R.id.magic_indicator_goodslist);

        if(ChannelName.equals("searchall")){
            goodslisttop.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // With the top bar gone, the pager fills its parent, offset 1 pixel from the top;
            // FrameLayout params require the pager's parent to accept them.
            lp.setMargins(0, 1, 0, 0);
            SearchGoodsPager.setLayoutParams(lp);
        }
        final CommonNavigator commonNavigator = new CommonNavigator(this);
        // Sets where, as a fraction of the strip's width, the selected title is scrolled to when
        // the titles overflow the strip.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(navigatorAdapter);
        magic_indicator.setNavigator(commonNavigator);
        SearchGoodsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magic_indicator.onPageScrolled(position,positionOffset,positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magic_indicator.onPageSelected(position);
                // Only non-zero positions change visibility, making the indicator visible;
                // selecting page 0 leaves it as it is.
                switch (position){
                    case  0:
                        break;
                    default:
                        magic_indicator.setVisibility(View.VISIBLE);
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


    private void setupSearchViewPager(){
        // A limit of 2 keeps two pages on each side alive, so with three pages every one stays
        // created while swiping.
        SearchGoodsPager.setOffscreenPageLimit(2);
        if (SearchAdapter1 == null) {
            SearchAdapter1 = new ViewPagerAdapter(getSupportFragmentManager());
        }
        // The null checks create each fragment once per activity instance; its argument bundle
        // gives the fragment its sort value and channel.
        if (SearchFragment1 == null) {
            SearchFragment1 = new SearchChannelFragment();
            Bundle bdl = new Bundle();
            bdl.putInt("sort", 5);
            bdl.putString("ChannelName", ChannelName);
            if(ChannelName.equals("searchall")){
                // Only the search page receives a keyword, which is taken from the title extra.
                bdl.putString("keyword",title);
            }
            SearchFragment1.setArguments(bdl);
        }
        if(!ChannelName.equals("searchall")) {
            if (SearchFragment2 == null) {
                SearchFragment2 = new SearchChannelFragment();
                Bundle bdl = new Bundle();
                bdl.putInt("sort", 9);
                bdl.putString("ChannelName", ChannelName);
                SearchFragment2.setArguments(bdl);
            }
            if (SearchFragment3 == null) {
                SearchFragment3 = new SearchChannelFragment();
                Bundle bdl = new Bundle();
                bdl.putInt("sort", 1);
                bdl.putString("ChannelName", ChannelName);
                SearchFragment3.setArguments(bdl);
            }
        }
        // addFrag is not guarded, so each call of this method appends pages again; it runs once,
        // from onCreate. The page order here must match sortTitles and the sort switch in the
        // filter handler.
        SearchAdapter1.addFrag(SearchFragment1, "人气");
        if(!ChannelName.equals("searchall")){
            SearchAdapter1.addFrag(SearchFragment2, "销量");
            SearchAdapter1.addFrag(SearchFragment3, "佣金");
        }
        // Setting the adapter last lets the pager see every page added above at once.
        SearchGoodsPager.setAdapter(SearchAdapter1);
    }
    /**
     * Holds pages in two parallel lists: position i is mFragmentList[i] with title
     * mFragmentTitleList[i], and addFrag keeps the two lists the same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * The activity's own support FragmentManager, the same one onCreate passes to the
         * constructor; clear uses it.
         */
        private FragmentManager fm = getSupportFragmentManager();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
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
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
            // it rebuilds the pages from getItem instead of keeping the old fragments in place.
            return POSITION_NONE;
        }



        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
        /**
         * Removes every listed fragment from the fragment manager in one transaction, which commit
         * runs asynchronously; both lists keep their entries, so getCount is unchanged.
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
    private void initDropdown() {

        dropdownbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening builds a fresh dialog and looks up its views again each time, so the
                // view fields below refer to the latest dialog.
                if(dropdown == 0){
                    dropdown = 1;
                    dropdownbtn.setImageResource(R.mipmap.drop_down_selected_icon);
                    ViewHolder filterHolder=new ViewHolder(R.layout.dropdown_filter);
                    final int height=CommonUse.dip2px(GoodsListActivity.this,220);
                    // The dialog cannot be cancelled by tapping
                    // outside it, so only back, confirm or cancel close it and reset the icon.
                    final DialogPlus dialog= DialogPlus.newDialog(GoodsListActivity.this).setContentHolder(filterHolder).setPadding(10,10,10,10).setGravity(Gravity.CENTER).setExpanded(true,height).setCancelable(false).setOnBackPressListener(new OnBackPressListener() {
                        @Override
                        public void onBackPressed(DialogPlus dialog) {
                            dropdown = 0;
                            dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);
                            dialog.dismiss();
                        }
                    }).create();
                    IsSearchQuan = (CheckBox)filterHolder.getInflatedView().findViewById(R.id.IsSearchQuan);
                    IsSearchDingxiang = (CheckBox)filterHolder.getInflatedView().findViewById(R.id.IsSearchDingxiang);
                    StartPrice    = (EditText)filterHolder.getInflatedView().findViewById(R.id.StartPrice);
                    EndPrice      = (EditText)filterHolder.getInflatedView().findViewById(R.id.EndPrice);
                    filter_confirm     = (Button)filterHolder.getInflatedView().findViewById(R.id.filter_confirm);
                    filter_cancel    = (Button)filterHolder.getInflatedView().findViewById(R.id.filter_cancel);
                    // The dialog is prefilled from the static Resource fields, so confirmed
                    // choices carry over to the next opening; a price of 0 shows as an empty box.
                    if(Resource.dpyhq2==1){
                        IsSearchQuan.setChecked(true);
                    }
                    if(Resource.dxjh2==1){
                        IsSearchDingxiang.setChecked(true);
                    }
                    if(Resource.BeginPrice2 > 0){
                        StartPrice.setText(""+Resource.BeginPrice2);
                    }
                    if(Resource.EndPrice2 > 0){
                        EndPrice.setText(""+Resource.EndPrice2);
                    }
                    filter_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dropdown = 0;
                            dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);
                            if(IsSearchQuan.isChecked()){
                                Resource.dpyhq2 = 1;
                            }else{
                                Resource.dpyhq2 = 0;
                            }
                            if(IsSearchDingxiang.isChecked()){
                                Resource.dxjh2 = 1;
                            }else{
                                Resource.dxjh2 = 0;
                            }

                            // Empty input, or anything but a whole number of up to nine digits
                            // (a decimal such as "9.9", blanks, other text), saves 0: no bound.
                            if(StartPrice.getText().toString().trim().matches("\\d{1,9}")){
                                // At most nine digits keeps parseInt in int range: the largest
                                // accepted value, 999999999, is below 2147483647, while ten digits
                                // could overflow and throw. For example, " 120 " trims to "120"
                                // and saves 120.
                                Resource.BeginPrice2 = Integer.parseInt(StartPrice.getText().toString().trim());
                            }else{
                                Resource.BeginPrice2   = 0;
                            }


                            if(EndPrice.getText().toString().trim().matches("\\d{1,9}")){
                                Resource.EndPrice2   = Integer.parseInt(EndPrice.getText().toString().trim());
                            }else{
                                Resource.EndPrice2   = 0;
                            }
                            // Turns the zero-based page index into the 1-based case labels: page 0
                            // sends sort 5, page 1 sends 9 and page 2 sends 1, the same values the
                            // pages were built with. In search mode only case 1 can occur.
                            int currentPage = SearchGoodsPager.getCurrentItem() + 1;
                            Toast.makeText(GoodsListActivity.this,"正在筛选...",Toast.LENGTH_SHORT).show();
                            // Ask the channel fragments to reload with the sort order of the current page
                            Intent intent = new Intent();
                            // The intent carries only the sort value; the filter settings are not
                            // put in it and stay in the Resource fields, which are written above
                            // before sendBroadcast runs.
                            intent.setAction("com19.fiter19Activity");
                            switch (currentPage){
                                case 1:
                                    intent.putExtra("sort",5);
                                    break;
                                case 2:
                                    intent.putExtra("sort",9);
                                    break;
                                case 3:
                                    intent.putExtra("sort",1);
                                    break;
                            }
                            sendBroadcast(intent);
                            dialog.dismiss();
                        }
                    });
                    // Cancel closes without writing anything to Resource, so the next opening
                    // shows the last confirmed values again.
                    filter_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dropdown = 0;
                            dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    dropdown = 0;
                    dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);
                }
            }
        });
    }



}
