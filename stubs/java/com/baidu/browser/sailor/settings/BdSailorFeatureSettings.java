// Stand-in for the host browser's web-engine settings: the "load images" setting, which the host may change.
package com.baidu.browser.sailor.settings;

public class BdSailorFeatureSettings {

    private static BdSailorFeatureSettings mInstance;

    private volatile boolean mLoadImage = true;

    public static synchronized BdSailorFeatureSettings getInstance() {
        if (mInstance == null) {
            mInstance = new BdSailorFeatureSettings();
        }
        return mInstance;
    }

    public boolean isLoadImage() {
        return mLoadImage;
    }

    /** Host side. */
    public void setLoadImage(boolean aLoadImage) {
        mLoadImage = aLoadImage;
    }
}
