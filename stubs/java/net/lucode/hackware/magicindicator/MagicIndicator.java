// Stand-in for the MagicIndicator library, which no registry serves: only what this app calls.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * A frame that shows one navigator and passes the pager's page events on to it.
 */
public class MagicIndicator extends FrameLayout {
    private CommonNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the navigator (again, if it is the same one) and lets it build its titles. */
    public void setNavigator(CommonNavigator navigator) {
        // The library returns at once when handed the navigator it already shows; this rebuilds
        // it.
        removeAllViews();
        mNavigator = navigator;
        addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        navigator.notifyDataSetChanged();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        mNavigator.onPageSelected(position);
    }

    public void onPageScrollStateChanged(int state) {
        mNavigator.onPageScrollStateChanged(state);
    }
}
