// Stand-in for the host browser's frame window: here only its browser-wide "no images" toggle.
package com.baidu.browser.framework;

import com.baidu.browser.sailor.settings.BdSailorFeatureSettings;

public class FrameWindow {
    private static FrameWindow mInstance;

    public static synchronized FrameWindow getMyself() {
        if (mInstance == null) {
            mInstance = new FrameWindow();
        }
        return mInstance;
    }

    /** Toggles whether the browser loads images. */
    public void clickNoImage() {
        BdSailorFeatureSettings settings = BdSailorFeatureSettings.getInstance();
        settings.setLoadImage(!settings.isLoadImage());
    }
}
