// Stand-in for the MagicIndicator library, which no registry serves: only what this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * Supplies the navigator with its titles (one per item) and its indicator.
 */
public abstract class CommonNavigatorAdapter {

    /**
     * This adapter keeps no observers and has no notifyDataSetChanged, unlike the library's;
     * rebuild the titles through the navigator instead.
     */
    public abstract int getCount();

    /** The title of item {@code index}; it must be a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The indicator drawn under the titles, a View, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);
}
