// Stand-in for the host browser's multi-tab panel: only whether it is open.
package com.baidu.browser.framework.multi;

public class BdMultiTabs {
    private static BdMultiTabs mInstance;
    private boolean mIsOpen;

    public static synchronized BdMultiTabs getInstance() {
        if (mInstance == null) {
            mInstance = new BdMultiTabs();
        }
        return mInstance;
    }

    /** Toggles the panel; true when it is now open. */
    public boolean clickMultiTabs() {
        mIsOpen = !mIsOpen;
        return mIsOpen;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void closeMultiTabs() {
        mIsOpen = false;
    }
}
