/*
 * Shows a goods search list, reading title, ChannelName and DataType from the launching intent to
 * pick the header text, the layout and the single page fragment. The ViewPager holds that one
 * fragment, while a MagicIndicator shows three sort tabs bound to the pager. A dropdown button
 * opens a filter dialog that reads and writes static filter fields on Resource (dpyhq2, dxjh2,
 * BeginPrice2, EndPrice2). On confirm it broadcasts an intent whose only extra is a sort code
 * taken from the current page. onCreate must read the extras before building the pager and must
 * fill sortTitleList before the navigator adapter is used.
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

/**
 * 大淘客的列表类界面
 */
public class DataokeListActivity extends AppCompatActivity {
    private ImageButton dropdownbtn;
    CheckBox IsSearchQuan,IsSearchDingxiang;
    EditText StartPrice,EndPrice;
    Button filter_confirm,filter_cancel;
    /**
     * Open state of the filter dialog, 0 closed and 1 open; every handler that changes it also
     * swaps the dropdown icon so the two stay in step.
     */
    int dropdown=0;
    private ViewPager SearchGoodsPager;
    /**
     * Tab labels in order; the confirm handler maps tab positions 0, 1 and 2 to sort codes 5, 9
     * and 1.
     */
    String[] sortTitles={"人气高","销量高","佣金高"};
    /**
     * Starts empty and is replaced in onCreate by a fixed-size list over sortTitles;
     * navigatorAdapter.getCount reads its size, so a navigator set up before that replacement
     * would show no tabs.
     */
    private List<String> sortTitleList=new ArrayList<>();
    Fragment SearchFragment1;
    ViewPagerAdapter SearchAdapter1;
    MagicIndicator magic_indicator;

    String title,ChannelName;
    ImageButton backButton;
    TextView GoodsListTitle;
    LinearLayout goodslisttop;

    /**
     * Only "dataoke" and "jiaoliuqu" lead to a page fragment in setupSearchViewPager.
     */
    String DataType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dataoke_list);
        backButton=(ImageButton)findViewById(R.id.GoodslistBack);
        GoodsListTitle=(TextView)findViewById(R.id.GoodsListTitle);
        goodslisttop=(LinearLayout)findViewById(R.id.goodslisttop);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The launcher must supply all three extras: each string is later compared with equals, so
        // a missing extra or bundle ends in an exception rather than a default.
        Bundle bundle = this.getIntent().getExtras();
        title = bundle.getString("title");//得到传过来的bundle
        ChannelName = bundle.getString("ChannelName");
        DataType = bundle.getString("DataType");
        // An empty title leaves the header text from the layout. Otherwise only ChannelName
        // "searchall" with DataType "dataoke" gets the first prefix; every other pair, such as
        // "searchall" with "jiaoliuqu", gets the second.
        if (!title.equals("")) {
            if(ChannelName.equals("searchall")&&DataType.equals("dataoke")){
                GoodsListTitle.setText("搜索大淘客:" + title);
            }else{
               GoodsListTitle.setText("搜索精选区:" + title);
            }

        }
        SearchGoodsPager = (ViewPager) findViewById(R.id.view_pager_goodslist);
        dropdownbtn = (ImageButton)findViewById(R.id.dropdownbtn_goodslist);

        // The dropdown listener only needs the button found above, and setupSearchViewPager must
        // follow the extras because it copies ChannelName and title into the fragment's arguments.
        initDropdown();
        setupSearchViewPager();
        sortTitleList= Arrays.asList(sortTitles);
        magic_indicator=(MagicIndicator) findViewById(R.id.magic_indicator_goodslist);
        // For a search-all list the top bar is hidden and the pager is given FrameLayout params
        // that fill the parent, with a 1-pixel top margin.
        if(ChannelName.equals("searchall")){
            goodslisttop.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            lp.setMargins(0, 1, 0, 0);

            SearchGoodsPager.setLayoutParams(lp);
        }

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        // Three tab titles come from sortTitles, while the pager holds a single fragment, so only
        // index 0 maps to a page.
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
                // Position 0 changes nothing; any other position makes the indicator visible. With
                // a single page only position 0 occurs.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                    case 2:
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
    /**
     * As an instance field initializer this runs when the activity object is constructed, before
     * onCreate, so it is already set when onCreate passes it to the navigator.
     */
    private CommonNavigatorAdapter navigatorAdapter = new CommonNavigatorAdapter() {
        @Override
        public int getCount() {
            return sortTitleList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            // Each tab is grey when idle and pink when selected; its text comes from sortTitleList
            // at the same index, which is why that list must hold all three titles first.
            SimplePagerTitleView titleView = new ColorFlipPagerTitleView(context);
            titleView.setNormalColor(Color.parseColor("#666666"));
            titleView.setSelectedColor(Color.parseColor("#ff819f"));
            titleView.setText(sortTitleList.get(index));
            titleView.setTextSize(16);
            titleView.setMinimumWidth(26);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab index goes straight to the pager, so tab 0 selects the only page.
                    SearchGoodsPager.setCurrentItem(index);
                }
            });
            return titleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // The bezier indicator is given five colours for the moving marker under the tabs.
            BezierPagerIndicator indicator = new BezierPagerIndicator(context);
            indicator.setColors(Color.parseColor("#ff4a42"), Color.parseColor("#fcde64"), Color.parseColor("#73e8f4"),
                    Color.parseColor("#76b0ff"), Color.parseColor("#c683fe"));
            return indicator;
        }
    };
    private void setupSearchViewPager() {
        // Keeps up to two pages on each side of the current one alive instead of letting the pager
        // destroy them.
        SearchGoodsPager.setOffscreenPageLimit(2);
        // The adapter and the fragment are created only when absent, but addFrag below runs on
        // every call, so each further call would append another page.
        if (SearchAdapter1 == null) {
            SearchAdapter1 = new ViewPagerAdapter(getSupportFragmentManager());

        }

        if (SearchFragment1 == null) {
            // The unsuffixed price bounds are reset to 0 before a new fragment is made; the filter
            // dialog uses the separate fields with the 2 suffix.
            Resource.BeginPrice=0;
            Resource.EndPrice=0;
                // If DataType matches neither value, SearchFragment1 stays null and setArguments
                // below throws.
                if(DataType.equals("dataoke")){
                    SearchFragment1=new SearchDataokeFragment();
                }
                if(DataType.equals("jiaoliuqu")){
                    SearchFragment1=new SearchJiaoliuquFragment();
                }
                // Arguments always carry sort 1 and ChannelName; the search text is added as
                // keyword only for "searchall", so other channels get no keyword.
                Bundle bdl = new Bundle();
                bdl.putInt("sort",1);
                bdl.putString("ChannelName",ChannelName);
                if(ChannelName.equals("searchall")){
                    bdl.putString("keyword",title);
                }
                SearchFragment1.setArguments(bdl);
            }



        // The single page is titled "人气", matching the first tab label.
        SearchAdapter1.addFrag(SearchFragment1, "人气");

        SearchGoodsPager.setAdapter(SearchAdapter1);
    }
    /**
     * Keeps parallel lists of fragments and titles, so position i gives the i-th added fragment
     * and its title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private FragmentManager fm;
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            // The manager used by clear is always the activity's support fragment manager,
            // whatever manager was passed to the constructor.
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

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as removed whenever
            // notifyDataSetChanged is called, so all pages are rebuilt from the lists.
            return POSITION_NONE;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
        //关键点.清除FragmentManager对fragment的引用，以达到释放的目的.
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
                // dropdown is 1 while the dialog is open; confirm, cancel and back set it to 0
                // again, so the next tap opens the dialog.
                if (dropdown == 0) {
                    dropdown = 1;
                    dropdownbtn.setImageResource(R.mipmap.drop_down_selected_icon);

                    ViewHolder filterHolder=new ViewHolder(R.layout.dropdown_filter);
                    // Fixes the dialog content height at 220 dp, converted to pixels for the
                    // current screen density.
                    int height= CommonUse.dip2px(DataokeListActivity.this,220);
                    // setCancelable(false) stops a tap outside from closing the dialog, so it
                    // closes only through back, confirm or cancel, and each of these resets
                    // dropdown to 0.
                    final DialogPlus dialog = DialogPlus.newDialog(DataokeListActivity.this)
                            .setContentHolder(filterHolder)
                            .setPadding(10,10,10,10)
                            .setGravity(Gravity.CENTER)
                            .setExpanded(true,height)
                            .setCancelable(false)
                            .setOnBackPressListener(new OnBackPressListener() {
                                @Override
                                public void onBackPressed(DialogPlus dialog) {
                                    dropdown = 0;
                                    dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);
                                    dialog.dismiss();
                                }
                            }).create();
                    // The filter controls are looked up in the holder's inflated view each time
                    // the dialog is built, so the fields always point at the dialog currently
                    // shown.
                    IsSearchQuan=(CheckBox)filterHolder.getInflatedView().findViewById(R.id.IsSearchQuan);
                    IsSearchDingxiang=(CheckBox)filterHolder.getInflatedView().findViewById(R.id.IsSearchDingxiang);
                    StartPrice=(EditText)filterHolder.getInflatedView().findViewById(R.id.StartPrice);
                    EndPrice=(EditText)filterHolder.getInflatedView().findViewById(R.id.EndPrice);
                    filter_confirm=(Button)filterHolder.getInflatedView().findViewById(R.id.filter_confirm);
                    filter_cancel=(Button)filterHolder.getInflatedView().findViewById(R.id.filter_cancel);

                    // The form is filled from the last confirmed values; a stored price of 0 means
                    // no bound and leaves that field empty.
                    if(Resource.dpyhq2==1)
                        IsSearchQuan.setChecked(true);

                    if(Resource.dxjh2==1)
                        IsSearchDingxiang.setChecked(true);

                    if(Resource.BeginPrice2>0){
                        StartPrice.setText(Resource.BeginPrice2+"");
                    }
                    if(Resource.EndPrice2>0){
                        EndPrice.setText(Resource.EndPrice2+"");
                    }

                    filter_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dropdown = 0;
                            dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);

                            // Checkbox states are stored as 1 or 0, the same encoding the prefill
                            // checks read back.
                            if(IsSearchQuan.isChecked()){
                                Resource.dpyhq2=1;
                            }else{
                                Resource.dpyhq2=0;
                            }
                            if(IsSearchDingxiang.isChecked()){
                                Resource.dxjh2=1;
                            }else{
                                Resource.dxjh2=0;
                            }

                            // Empty input, or anything but a whole number of up to nine digits,
                            // stores 0, meaning no bound.
                            if(StartPrice.getText().toString().trim().matches("\\d{1,9}")){
                                // Nine digits reach at most 999999999, below Integer.MAX_VALUE, so
                                // parseInt cannot overflow here. For example "  42 " trims to 42,
                                // while "4.5" or "-3" fail the pattern and store 0.
                                Resource.BeginPrice2=Integer.parseInt(StartPrice.getText().toString().trim());
                            }else{
                                Resource.BeginPrice2=0;
                            }
                            if(EndPrice.getText().toString().trim().matches("\\d{1,9}")){
                                Resource.EndPrice2=Integer.parseInt(EndPrice.getText().toString().trim());
                            }else{
                                Resource.EndPrice2=0;
                            }
                            // currentPage is the 1-based tab position; with one page it is 1,
                            // giving sort 5. A value outside 1 to 3 would send the intent without
                            // a sort extra.
                            int currentPage=SearchGoodsPager.getCurrentItem()+1;
                            Toast.makeText(DataokeListActivity.this,"正在筛选...",Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent();
                            // Only the sort code goes in the intent; any receiver for this action
                            // must read the filter values from the Resource fields set above.
                            intent.setAction("com19.fiter19Activity");
                            switch (currentPage){
                                case 1:intent.putExtra("sort",5);break;
                                case 2:intent.putExtra("sort",9);break;
                                case 3:intent.putExtra("sort",1);break;
                            }
                            sendBroadcast(intent);
                            dialog.dismiss();
                        }
                    });
                    //取消筛选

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

                    // A tap while dropdown is 1 only resets the flag and icon; this branch holds
                    // no reference to the dialog and does not dismiss it.
                    dropdown = 0;
                    dropdownbtn.setImageResource(R.mipmap.drop_down_unselected_icon);


                }
            }
        });
    }
}
