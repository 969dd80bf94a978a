// Stand-in for the host browser's rss network-change manager (remembers the midnight view for network events).
package com.baidu.browser.rss;

import android.view.View;

import java.lang.ref.WeakReference;

public class BdRssNetChangedManager {

    private static BdRssNetChangedManager sInstance;

    private WeakReference<View> mMidNightView;

    public static synchronized BdRssNetChangedManager getInstance() {
        if (sInstance == null) {
            sInstance = new BdRssNetChangedManager();
        }
        return sInstance;
    }

    public void setMidNightView(View aView) {
        mMidNightView = new WeakReference<View>(aView);
    }
}
