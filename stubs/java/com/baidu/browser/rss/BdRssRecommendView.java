// Stand-in for the host browser's rss recommend box: the recommended-address cards stacked at the top of the list.
package com.baidu.browser.rss;

import android.content.Context;
import android.widget.LinearLayout;

import com.baidu.browser.skin.BdTheme;

public class BdRssRecommendView extends LinearLayout {

    private boolean mHasLayout;

    public BdRssRecommendView(Context aContext) {
        super(aContext);
        setOrientation(VERTICAL);
        checkDayOrNight();
    }

    public void checkDayOrNight() {
        setBackgroundColor(BdTheme.isNightThemeWithZeus() ? 0xFF1C1E24 : 0xFFF2F2F2);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BdRssListItem) {
                ((BdRssListItem) getChildAt(i)).checkDayOrNight();
            }
        }
    }

    /** Placed in the current layout pass of the list. */
    public void setHasLayout(boolean aHasLayout) {
        mHasLayout = aHasLayout;
    }

    public boolean isHasLayout() {
        return mHasLayout;
    }
}
