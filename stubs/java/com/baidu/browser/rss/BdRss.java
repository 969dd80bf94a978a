// Stand-in for the host browser's rss module entry point (holds the module-wide image mode).
package com.baidu.browser.rss;

public class BdRss {

    private static BdRss sInstance;

    private volatile boolean mImageMode;

    public static synchronized BdRss getInstance() {
        if (sInstance == null) {
            sInstance = new BdRss();
        }
        return sInstance;
    }

    public void onChangeImageMode(boolean aMode) {
        mImageMode = aMode;
    }
}
