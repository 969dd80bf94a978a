// Stand-in for the host browser's frame, which owns the window manager.
package com.baidu.browser.framework;

import com.baidu.browser.framework.multi.BdWindowManager;

public class BdFrame {
    private static BdFrame mInstance;
    private final BdWindowManager mWindowManager = new BdWindowManager();

    public static synchronized BdFrame getInstance() {
        if (mInstance == null) {
            mInstance = new BdFrame();
        }
        return mInstance;
    }

    public BdWindowManager getWindowManager() {
        return mWindowManager;
    }
}
