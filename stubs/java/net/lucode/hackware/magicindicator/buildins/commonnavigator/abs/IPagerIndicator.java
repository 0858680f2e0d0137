// Stand-in for the MagicIndicator library, which no registry serves: only what this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark that the navigator draws under its current title.
 */
public interface IPagerIndicator {

    /** Where each title lies, in the indicator's own coordinates, in index order. */
    void onTitlePositions(List<Rect> positions);

    /**
     * The library hands PositionData to onPositionDataProvide; here each title's bounds come as a
     * Rect.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
