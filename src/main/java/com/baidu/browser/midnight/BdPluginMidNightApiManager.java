/*
 * Implements the midnight plugin API by forwarding each call either to a singleton
 * (BdMidNightManager, BdBasePopManager, the radar view's static image) or to the view or list
 * manager the caller passes in. Views and list managers cross the interface as plain View or
 * Object, so each method checks the runtime type with instanceof before casting. On a mismatch,
 * including a null argument since instanceof is false for null, the method logs an error and
 * returns a default (false or null) instead of throwing. Callers can use
 * isInstanceofBdMidNightView and isInstanceofBdBaseListView to check a view before calling the
 * other methods.
 */
package com.baidu.browser.midnight;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.framework.BdAbsFeature;
import com.baidu.browser.framework.listener.BdHomeRssBridge;
import com.baidu.browser.home.homerss.BdHomeRssItemData;
import com.baidu.browser.midnight.base.BdBaseListManager;
import com.baidu.browser.midnight.base.BdBaseListView;
import com.baidu.browser.midnight.base.BdBasePopLayout;
import com.baidu.browser.midnight.base.BdBasePopManager;
import com.baidu.browser.midnight.radar.BdRadarContentView;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.core.BdRssToolBar;

/**
 * midnight plugin api manager
 *
 */
public class BdPluginMidNightApiManager implements IPluginMidNightApi {

    /**
     * Log tag used for every type-mismatch error below.
     */
    private static final String TAG = "BdPluginMidNightApiManager";

    /**
     * Holds the last listener passed to setListener; each call replaces the previous one.
     */
    private IPluginMidNightApiListener mListener;

    @Override
    public void setListener(IPluginMidNightApiListener aListener) {
        mListener = aListener;
    }

    @Override
    public BdAbsFeature getBdMidNightFeature() {
        // A new feature object is built on every call; nothing is cached here.
        return new BdMidNightFeature();
    }

    @Override
    public void onBdMidNightManagerNetStateChanged(Context aContext) {
        // Manager-level calls go to the process-wide singleton, so no view argument is needed.
        BdMidNightManager.getInstance().onNetStateChanged(aContext);
    }

    @Override
    public void onBdMidNightManagerChangeImageMode(boolean aIsShow) {
        BdMidNightManager.getInstance().onChangeImageMode(aIsShow);
    }

    @Override
    public View getBdMidNightManagerView(Context aContext) {
        return BdMidNightManager.getInstance().getView(aContext);
    }

    @Override
    public void setBdMidNightViewHomeBridge(final View aBdMidNightView, final BdHomeRssBridge aHomeBridge) {
        // Only a BdMidNightView can take the bridge; any other view, or null, is logged and
        // ignored.
        if (aBdMidNightView instanceof BdMidNightView) {
            ((BdMidNightView) aBdMidNightView).setHomeBridge(aHomeBridge);
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public void clearBdMidNightManager() {
        BdMidNightManager.getInstance().clear();
    }

    @Override
    public void showBdMidNightViewMidNightHomeView(final View aBdMidNightView) {
        if (aBdMidNightView instanceof BdMidNightView) {
            ((BdMidNightView) aBdMidNightView).showMidNightHomeView();
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public void showBdMidNightViewMidNightHomeView(final View aBdMidNightView, final String aSexType) {
        if (aBdMidNightView instanceof BdMidNightView) {
            ((BdMidNightView) aBdMidNightView).showMidNightHomeView(aSexType);
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public void showBdMidNightViewMidNightListView(final View aBdMidNightView, final BdHomeRssItemData aHomeChannel) {
        if (aBdMidNightView instanceof BdMidNightView) {
            ((BdMidNightView) aBdMidNightView).showMidNightListView(aHomeChannel);
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public void showBdMidNightViewMidNightContentView(final View aBdMidNightView,
            final BdHomeRssItemData aHomeChannel, final BdRssListItemData aItem) {
        if (aBdMidNightView instanceof BdMidNightView) {
            ((BdMidNightView) aBdMidNightView).showMidNightContentView(aHomeChannel, aItem);
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public void releaseBdMidNightManager() {
        BdMidNightManager.getInstance().release();
    }

    @Override
    public boolean isInstanceofBdMidNightView(final View aBdMidNightView) {
        // False for null as well as for any other view type.
        return aBdMidNightView instanceof BdMidNightView;
    }

    @Override
    public boolean onBdMidNightViewKeyDown(final View aBdMidNightView, final int keyCode, final KeyEvent event) {
        // Stays false when the view is not a BdMidNightView, so the key event is reported as not
        // handled.
        boolean onKeyDown = false;
        if (aBdMidNightView instanceof BdMidNightView) {
            onKeyDown = ((BdMidNightView) aBdMidNightView).onKeyDown(keyCode, event);
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
        return onKeyDown;
    }

    @Override
    public void onBdMidNightManagerConfigurationChanged(final Configuration aNewConfig) {
        BdMidNightManager.getInstance().onConfigurationChanged(aNewConfig);
    }

    @Override
    public void startBdMidNightViewMidNightStatics(final View aBdMidNightView) {
        if (aBdMidNightView instanceof BdMidNightView) {
            ((BdMidNightView) aBdMidNightView).startMidNightStatics();
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public void stopBdMidNightViewMidNightStatics(final View aBdMidNightView) {
        if (aBdMidNightView instanceof BdMidNightView) {
            ((BdMidNightView) aBdMidNightView).stopMidNightStatics();
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public void releaseBdBasePopManagerPopView(Context aContext) {
        // The pop view is looked up through its singleton manager for this context; if none is
        // returned, nothing is released.
        BdBasePopLayout popView = BdBasePopManager.getInstance().getView(aContext);
        if (popView != null) {
            popView.release();
        }
    }

    @Override
    public void scrollBdMidNightViewToDestItem(final View aBdMidNightView) {
        if (aBdMidNightView instanceof BdMidNightView) {
            ((BdMidNightView) aBdMidNightView).scrollToDestItem();
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public void closeBdMidNightViewCurrentView(final View aBdMidNightView, boolean aBackHome) {
        if (aBdMidNightView instanceof BdMidNightView) {
            ((BdMidNightView) aBdMidNightView).closeCurrentView(aBackHome);
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public Bitmap getBdRadarContentViewRadarDefaultImg() {
        return BdRadarContentView.getRadarDefaultImg();
    }

    @Override
    public void loadBdBaseListManagerMoreData(final View aBdMidNightView) {
        if (aBdMidNightView instanceof BdMidNightView) {
            // A BdMidNightView without a list manager is skipped silently; only a wrong view type
            // is logged.
            BdBaseListManager baseListManager = ((BdMidNightView) aBdMidNightView).getBaseListMgr();
            if (baseListManager != null) {
                baseListManager.loadMoreData();
            }
        } else {
            BdLog.e(TAG, "aBdMidNightView is not a instance of BdMidNightView.");
        }
    }

    @Override
    public boolean isInstanceofBdBaseListView(final View aBdBaseListView) {
        return aBdBaseListView instanceof BdBaseListView;
    }

    @Override
    public Object getBdBaseListViewListManager(final View aBdBaseListView) {
        // Null is returned both for a wrong type and when the list view itself returns no manager,
        // so callers must null-check.
        Object manger = null;
        if (aBdBaseListView instanceof BdBaseListView) {
            manger = ((BdBaseListView) aBdBaseListView).getListManager();
        } else {
            BdLog.e(TAG, "aBdBaseListView is not a instance of BdBaseListView.");
        }
        return manger;
    }

    @Override
    public boolean isBdBaseListManagerScrollStateEqualsNone(final Object aBdBaseListManager) {
        // False means either that the state is not NONE or that the argument was not a
        // BdBaseListManager; the two cases are not distinguished.
        boolean scrollStateIsNone = false;
        if (aBdBaseListManager instanceof BdBaseListManager) {
            BdBaseListManager.BdBaseListViewScrollState scrollState = ((BdBaseListManager) aBdBaseListManager).getScrollState();
            if (scrollState == BdBaseListManager.BdBaseListViewScrollState.NONE) {
                scrollStateIsNone = true;
            }
        } else {
            BdLog.e(TAG, "aBdBaseListManager is not a instance of BdBaseListManager.");
        }
        return scrollStateIsNone;
    }

    @Override
    public void setBdBaseListManagerScrollStateAppend(final Object aBdBaseListManager) {
        // Together with the NONE check above, lets a caller test for NONE and then mark the
        // manager as having requested a load-and-append.
        if (aBdBaseListManager instanceof BdBaseListManager) {
            ((BdBaseListManager) aBdBaseListManager).setScrollState(BdBaseListManager.BdBaseListViewScrollState.HAS_CALL_LOAD_AND_APPEND);
        } else {
            BdLog.e(TAG, "aBdBaseListManager is not a instance of BdBaseListManager.");
        }
    }

    @Override
    public String getBdBaseListManagerChannel(final Object aBdBaseListManager) {
        // Null on a type mismatch, or whatever the manager itself returns.
        String channel = null;
        if (aBdBaseListManager instanceof BdBaseListManager) {
            channel = ((BdBaseListManager) aBdBaseListManager).getChannel();
        } else {
            BdLog.e(TAG, "aBdBaseListManager is not a instance of BdBaseListManager.");
        }
        return channel;
    }

    @Override
    public BdRssToolBar getBdMidNightViewToolBar(final Context context) {
        // Unlike the other view methods, this reads the toolbar from the manager's view for the
        // given context rather than from a view passed in.
        return BdMidNightManager.getInstance().getView(context).getToolBar();
    }
}
