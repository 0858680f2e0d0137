// Stand-in for the MagicIndicator library, which no registry serves: only what this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled dot at the bottom of the row, under the current title. It slides between titles as
 * the pager is swiped, in the colour of the page it is nearest to (the colours repeat in turn).
 */
public class BezierPagerIndicator extends View implements IPagerIndicator {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Rect> mPositions = new ArrayList<>();
    private int[] mColors = new int[]{Color.BLACK};
    private final float mRadius;
    private final float mBottomGap;
    private int mSelected;
    private int mPosition;
    private float mOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public BezierPagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3.5f * density;
        mBottomGap = 2f * density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors.clone();
        }
        invalidate();
    }

    @Override
    public void onTitlePositions(List<Rect> positions) {
        mPositions.clear();
        mPositions.addAll(positions);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        // During a swipe the scroll events move the dot; a jump while still moves it here.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            moveTo(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            moveTo(mSelected);
        }
    }

    private void moveTo(int position) {
        mPosition = position;
        mOffset = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPositions.isEmpty()) {
            return;
        }
        int last = mPositions.size() - 1;
        Rect from = mPositions.get(Math.max(0, Math.min(mPosition, last)));
        Rect to = mPositions.get(Math.max(0, Math.min(mPosition + 1, last)));
        // The library draws two circles joined by Bezier curves and blends the colours of
        // neighbouring pages. This draws one dot whose colour switches halfway between pages.
        float cx = from.exactCenterX() + (to.exactCenterX() - from.exactCenterX()) * mOffset;
        float cy = getHeight() - mBottomGap - mRadius;
        int nearest = Math.round(mPosition + mOffset);
        mPaint.setColor(mColors[Math.abs(nearest) % mColors.length]);
        canvas.drawCircle(cx, cy, mRadius, mPaint);
    }
}
