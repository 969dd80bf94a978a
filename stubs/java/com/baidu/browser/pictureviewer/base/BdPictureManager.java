// Stand-in for the host browser's picture manager: owns the one shared picture viewer and loads picture sets into it.
package com.baidu.browser.pictureviewer.base;

import android.content.Context;

import com.baidu.browser.pictureviewer.toolbar.BdPictureToolBar;
import com.baidu.browser.rss.BdRssPictureBridge;

public class BdPictureManager {

    private static BdPictureManager sInstance;

    private BdPictureRootView mRootView;
    private BdRssPictureBridge mPictureBridge;

    public static synchronized BdPictureManager getInstance() {
        if (sInstance == null) {
            sInstance = new BdPictureManager();
        }
        return sInstance;
    }

    /** The single root view, created on first use; callers move it between parents. */
    public BdPictureRootView getRootView(Context aContext) {
        if (mRootView == null) {
            BdPictureCacheManager.getInstance().setContext(aContext);
            mRootView = new BdPictureRootView(aContext);
        }
        return mRootView;
    }

    /** The bridge to the rss content view that opened the viewer. */
    public void setPictureBridge(BdRssPictureBridge aBridge) {
        mPictureBridge = aBridge;
    }

    public void setPicToolBarListener(BdPictureToolBar.IBdPicToolBarListener aListener) {
        if (mRootView != null) {
            mRootView.getToolBar().setListener(aListener);
        }
    }

    public void loadUrl(BdPictureListItemData aItem, int aTotal) {
        loadUrl(aItem, aTotal, true);
    }

    /** Loads and shows the item's picture set; aIsNotRadar is false when opened from the radar. */
    public void loadUrl(BdPictureListItemData aItem, int aTotal, boolean aIsNotRadar) {
        if (mRootView != null) {
            mRootView.getPicGallery().load(aItem);
        }
    }

    /** URL of the picture on screen, or null. */
    public String getCurrentPicUrl() {
        if (mRootView == null || mRootView.getPicGallery().getPicSet() == null
                || mRootView.getPicGallery().getPicSet().getCurrent() == null) {
            return null;
        }
        return mRootView.getPicGallery().getPicSet().getCurrent().getUrl();
    }

    /** Drops the shown pictures; the root view stays for the next set. */
    public void destroy() {
        if (mRootView != null) {
            mRootView.getPicGallery().reset();
        }
    }
}
