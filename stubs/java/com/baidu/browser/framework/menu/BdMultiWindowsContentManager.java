// Stand-in for the host browser's multi-window content manager: the list of open tab windows.
package com.baidu.browser.framework.menu;

import com.baidu.browser.framework.TabWindow;

import java.util.ArrayList;
import java.util.List;

public class BdMultiWindowsContentManager {
    private static BdMultiWindowsContentManager mInstance;
    private final List<TabWindow> mTabWindows = new ArrayList<TabWindow>();

    public static synchronized BdMultiWindowsContentManager getInstance() {
        if (mInstance == null) {
            mInstance = new BdMultiWindowsContentManager();
        }
        return mInstance;
    }

    public int getTabWindowsCount() {
        return mTabWindows.size();
    }

    public List<TabWindow> getTabWindowList() {
        return mTabWindows;
    }

    /** Used by BdWindowManager.createWindow. */
    public void addTabWindow(TabWindow aWindow) {
        mTabWindows.add(aWindow);
    }
}
