// Stand-in for the MagicIndicator library, which no registry serves: only what this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row with one title per adapter item and the adapter's indicator under them. In adjust mode
 * the titles share the width equally; otherwise they keep their own widths and the row scrolls
 * sideways so that the current title stays near the pivot.
 * The titles are built when the navigator is put into a MagicIndicator (setNavigator).
 */
public class CommonNavigator extends FrameLayout {
    private CommonNavigatorAdapter mAdapter;
    private boolean mAdjustMode;
    private float mScrollPivotX = 0.5f;

    private HorizontalScrollView mScrollView;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private final List<IPagerTitleView> mTitles = new ArrayList<>();
    private final List<Rect> mPositions = new ArrayList<>();

    private int mSelected;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
    private float mLastScroll;
    private boolean mLeftToRight = true;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    /** Builds the titles and the indicator from the adapter again. */
    public void notifyDataSetChanged() {
        removeAllViews();
        mTitles.clear();
        mPositions.clear();
        mIndicator = null;
        mScrollView = null;
        Context context = getContext();

        FrameLayout row = new FrameLayout(context);
        mTitleContainer = new LinearLayout(context);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        int count = mAdapter.getCount();
        mIndicator = mAdapter.getIndicator(context);
        if (mIndicator instanceof View) {
            row.addView((View) mIndicator, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp;
            if (mAdjustMode) {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // A title that is not a View makes this cast throw here. The library's navigator
            // checks each title with instanceof and leaves out any title that is not a View.
            mTitleContainer.addView((View) title, lp);
            mTitles.add(title);
        }
        row.addView(mTitleContainer, new FrameLayout.LayoutParams(
                mAdjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (mAdjustMode) {
            addView(row, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.setFillViewport(true);
            mScrollView.addView(row, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mScrollView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (mSelected >= count) {
            mSelected = Math.max(count - 1, 0);
        }
        mLastScroll = mSelected;
        updateTitles();
        if (mIndicator != null) {
            mIndicator.onPageSelected(mSelected);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTitleContainer == null) {
            return;
        }
        // The indicator and the title row both sit at the top left of the same frame, so a
        // title's place in the row is also its place over the indicator.
        mPositions.clear();
        for (int i = 0; i < mTitleContainer.getChildCount(); i++) {
            View v = mTitleContainer.getChildAt(i);
            // Only each title's outer bounds reach the indicator, as a Rect. The library's
            // navigator gives its indicator position data that also holds the bounds of a
            // measurable title's content.
            mPositions.add(new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
        }
        if (mIndicator != null) {
            mIndicator.onTitlePositions(mPositions);
        }
        // While idle, this only scrolls back to the current title. The library's navigator, with
        // its default settings, also reselects the current page on layout by calling its own
        // onPageSelected and onPageScrolled, so the titles and the indicator are told again.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollToTitle(mSelected, 0f);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicator != null) {
            mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        int count = mTitles.size();
        if (count == 0) {
            return;
        }
        float current = position + positionOffset;
        if (current != mLastScroll) {
            mLeftToRight = current > mLastScroll;
            mLastScroll = current;
        }
        scrollToTitle(position, positionOffset);
        // Titles follow the finger; once the pager settles, the chosen page is already shown.
        if (positionOffset == 0f || mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
            return;
        }
        int leaving;
        int entering;
        float percent;
        if (mLeftToRight) {
            leaving = position;
            entering = position + 1;
            percent = positionOffset;
        } else {
            leaving = position + 1;
            entering = position;
            percent = 1f - positionOffset;
        }
        if (leaving >= 0 && leaving < count) {
            mTitles.get(leaving).onLeave(leaving, count, percent, mLeftToRight);
        }
        if (entering >= 0 && entering < count) {
            mTitles.get(entering).onEnter(entering, count, percent, mLeftToRight);
        }
    }

    /** Pages without a title (more pages than titles) are ignored. */
    public void onPageSelected(int position) {
        if (position < 0 || position >= mTitles.size()) {
            return;
        }
        mSelected = position;
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
        updateTitles();
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mLastScroll = position;
            scrollToTitle(position, 0f);
        }
    }

    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mIndicator != null) {
            mIndicator.onPageScrollStateChanged(state);
        }
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mLastScroll = mSelected;
            updateTitles();
            scrollToTitle(mSelected, 0f);
        }
    }

    private void updateTitles() {
        int count = mTitles.size();
        for (int i = 0; i < count; i++) {
            if (i == mSelected) {
                mTitles.get(i).onSelected(i, count);
            } else {
                mTitles.get(i).onDeselected(i, count);
            }
        }
    }

    /** Scrolls the row so that the point between two titles lands on the pivot. */
    private void scrollToTitle(int position, float offset) {
        if (mScrollView == null || mPositions.isEmpty()) {
            return;
        }
        int last = mPositions.size() - 1;
        Rect from = mPositions.get(Math.max(0, Math.min(position, last)));
        Rect to = mPositions.get(Math.max(0, Math.min(position + 1, last)));
        float centre = from.exactCenterX() + (to.exactCenterX() - from.exactCenterX()) * offset;
        mScrollView.scrollTo((int) (centre - mScrollView.getWidth() * mScrollPivotX), 0);
    }
}
