/*
 * Lazily created singleton that holds at most one midnight view at a time and forwards
 * configuration, image mode and network events to it when it exists. It also remembers the last
 * network mode, so a return from having no network starts an update on WiFi or 3G.
 */
package com.baidu.browser.midnight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;

import com.baidu.browser.apps.BdGlobalSettings;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.framework.util.BdUtils;
import com.baidu.browser.rss.BdRssView;

public final class BdMidNightManager {

    public static final int STYLE_DISPLAY_BOY = 0;
    public static final int STYLE_DISPLAY_GIRL = 1;
    private BdMidNightView mNightView;
    private static BdMidNightManager mInstance;

    /**
     * Read once when the singleton is built and refreshed on every onNetStateChanged call.
     */
    private String mNetState = BdGlobalSettings.getInstance().getNetMode();

    private BdMidNightManager() {
    }
    
    public static BdMidNightManager getInstance() {
        if (mInstance == null) {
            mInstance = new BdMidNightManager();
        }
        return mInstance;
    }

    /**
     * @param aContext
     * @return the midnight view, created on first use
     */
    public BdMidNightView getView(Context aContext) {
        if (mNightView == null) {
            mNightView = new BdMidNightView(aContext);
            // The loading icon becomes the default RSS item image only when the view is created;
            // release clears it again.
            BdRssView.setRssItemDefaultImg(BitmapFactory.decodeResource(aContext.getResources(),
                    R.drawable.album_icon_loading));
        }
        return mNightView;
    }

    /**
     * destroy
     */
    public void release() {
        if (mNightView != null) {
            // Statistics stop before the view is released and dropped, so the next getView builds
            // a new view.
            mNightView.stopMidNightStatics();
            mNightView.release();
            mNightView = null;
        }
        BdRssView.setRssItemDefaultImg(null);
    }
    
    /**
     * clear
     */
    public void clear() {
        // Unlike release, clear keeps the view instance for reuse.
        if (mNightView != null) {
            mNightView.stopMidNightStatics();
            mNightView.clear();
        }
    }

    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration aNewConfig) {
        if (mNightView != null) {
            mNightView.onConfigurationChanged(aNewConfig);
        }
    }

    public void onChangeImageMode(boolean isShow) {
        if (mNightView != null) {
            mNightView.changeImageMode(isShow);
        }
    }

    public void onNetStateChanged(Context aContext) {
        // Without a view, only the mode is recorded. With a view, an update starts only when the
        // previous mode was "no_net" and the device is now on WiFi or 3G; any other connection,
        // such as 2G, only logs.
        if (mNightView == null) {
            mNetState = BdGlobalSettings.getInstance().getNetMode();
        } else {
            if ("no_net".equals(mNetState)) {
                if (BdGlobalSettings.getInstance().isWiFi()) {
                    mNightView.startUpdate();
                } else {
                    if (BdUtils.is3G(aContext)) {
                        mNightView.startUpdate();
                    } else {
                        BdLog.d("progress on 2G");
                    }
                }
            }
            // Stored after the check so the next call compares against this mode.
            mNetState = BdGlobalSettings.getInstance().getNetMode();
        }
    }
}
