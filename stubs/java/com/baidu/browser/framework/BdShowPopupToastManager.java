// Stand-in for the host browser's pop-up toast manager (its accessor really is spelled getInstanc()).
package com.baidu.browser.framework;

public class BdShowPopupToastManager {
    private static final String PUSH_TOAST_TEXT = "Turn on push messages to get the latest night content";
    private static BdShowPopupToastManager mInstance;
    private boolean mIsShowOnePupView;
    private boolean mIsShowingPushToast;

    public static synchronized BdShowPopupToastManager getInstanc() {
        if (mInstance == null) {
            mInstance = new BdShowPopupToastManager();
        }
        return mInstance;
    }

    public boolean isShowOnePupView() {
        return mIsShowOnePupView;
    }

    public void setIsShowOnePupView(boolean aIsShow) {
        mIsShowOnePupView = aIsShow;
    }

    public boolean isShowingPushToast() {
        return mIsShowingPushToast;
    }

    public void setIsShowingPushToast(boolean aIsShowing) {
        mIsShowingPushToast = aIsShowing;
    }

    public void showPushToast(BdBrowserActivity aActivity) {
        aActivity.showToastContent(PUSH_TOAST_TEXT);
        BdPushToastManager.getInstance().setToastShown();
    }
}
