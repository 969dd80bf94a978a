/*
 * The host drives the midnight plug-in through this interface without holding any plug-in type. It
 * gets the midnight view from getBdMidNightManagerView and hands that View back to most other
 * calls. The isInstanceof methods let the host test a plain View's kind before using it. A list
 * manager travels as an untyped Object: getBdBaseListViewListManager returns it, and the
 * scroll-state and channel calls take it back.
 */
package com.baidu.browser.midnight;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.browser.framework.BdAbsFeature;
import com.baidu.browser.framework.listener.BdHomeRssBridge;
import com.baidu.browser.home.homerss.BdHomeRssItemData;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.core.BdRssToolBar;

/**
 * The midnight plug-in's API as the host sees it. Views and list managers are passed as View or
 * Object so the host needs no plug-in types.
 */
public interface IPluginMidNightApi {

    /**
     * The plug-in stores the listener; the listener interface declares no callbacks yet.
     */
    public void setListener(IPluginMidNightApiListener aListener);

    public BdAbsFeature getBdMidNightFeature();

    public void onBdMidNightManagerNetStateChanged(Context aContext);

    public void onBdMidNightManagerChangeImageMode(boolean aIsShow);

    public View getBdMidNightManagerView(Context aContext);

    public void setBdMidNightViewHomeBridge(View aBdMidNightView, BdHomeRssBridge aHomeBridge);

    public void clearBdMidNightManager();

    public void showBdMidNightViewMidNightHomeView(View aBdMidNightView);

    public void showBdMidNightViewMidNightHomeView(View aBdMidNightView, String aSexType);

    public void showBdMidNightViewMidNightListView(View aBdMidNightView, BdHomeRssItemData aHomeChannel);

    /**
     * The content tests call this after clearBdMidNightManager. The page is then the only view on
     * the stack, and the back key leads first to the list of the item's channel, then to the home.
     */
    public void showBdMidNightViewMidNightContentView(View aBdMidNightView,
            BdHomeRssItemData aHomeChannel, BdRssListItemData aItem);

    public void releaseBdMidNightManager();

    public boolean isInstanceofBdMidNightView(View aBdMidNightView);

    public boolean onBdMidNightViewKeyDown(View aBdMidNightView, int keyCode, KeyEvent event);

    public void onBdMidNightManagerConfigurationChanged(Configuration aNewConfig);

    public void startBdMidNightViewMidNightStatics(View aBdMidNightView);

    public void stopBdMidNightViewMidNightStatics(View aBdMidNightView);

    public void releaseBdBasePopManagerPopView(Context aContext);

    public void scrollBdMidNightViewToDestItem(View aBdMidNightView);

    /**
     * With aBackHome false, the feature tests expect the midnight view to be detached from its
     * parent afterwards.
     */
    public void closeBdMidNightViewCurrentView(View aBdMidNightView, boolean aBackHome);

    public Bitmap getBdRadarContentViewRadarDefaultImg();

    public void loadBdBaseListManagerMoreData(View aBdMidNightView);

    public boolean isInstanceofBdBaseListView(View aBdBaseListView);

    public Object getBdBaseListViewListManager(View aBdBaseListView);

    public boolean isBdBaseListManagerScrollStateEqualsNone(Object aBdBaseListManager);

    public void setBdBaseListManagerScrollStateAppend(Object aBdBaseListManager);

    public String getBdBaseListManagerChannel(Object aBdBaseListManager);

    public BdRssToolBar getBdMidNightViewToolBar(Context context);

}
