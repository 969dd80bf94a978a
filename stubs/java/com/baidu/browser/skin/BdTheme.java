// Stand-in for the host browser's theme: the day/night flag; the host's setNightTheme fires BdEventManager
// state 1100 (theme changed).
package com.baidu.browser.skin;

import com.baidu.browser.core.event.BdEventManager;

public class BdTheme {

    private static final int EVENT_THEME_CHANGED = 1100;

    private static volatile boolean mIsNight;

    public static boolean isNightTheme() {
        return mIsNight;
    }

    /** Night mode as applied together with the web engine; the same flag here. */
    public static boolean isNightThemeWithZeus() {
        return mIsNight;
    }

    /** Host side. */
    public static void setNightTheme(boolean aIsNight) {
        mIsNight = aIsNight;
        BdEventManager.getInstance().fireEvent(EVENT_THEME_CHANGED, null);
    }
}
