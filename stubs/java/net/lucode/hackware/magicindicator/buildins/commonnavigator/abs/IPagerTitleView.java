// Stand-in for the MagicIndicator library, which no registry serves: only what this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A title of the navigator, told how its page comes and goes. leftToRight is true while the
 * pager moves toward higher page numbers.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** The page of this title is being swiped away; leavePercent runs from 0 to 1. */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /** The page of this title is being swiped in; enterPercent runs from 0 to 1. */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
