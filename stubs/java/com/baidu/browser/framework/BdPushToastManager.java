// Stand-in for the host browser's push-toast manager: the one-time "enable push" toast is due until it is shown.
package com.baidu.browser.framework;

public class BdPushToastManager {
    private static BdPushToastManager mInstance;
    private boolean mNeedShowToast = true;

    public static synchronized BdPushToastManager getInstance() {
        if (mInstance == null) {
            mInstance = new BdPushToastManager();
        }
        return mInstance;
    }

    public boolean isNeedShowToast() {
        return mNeedShowToast;
    }

    /** Called by BdShowPopupToastManager once the toast has been shown. */
    public void setToastShown() {
        mNeedShowToast = false;
    }
}
