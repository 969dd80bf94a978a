/*
 * Coordinates the midnight home screen: it owns the BdMidNightHomeModel, and it lazily creates the
 * home view, radar manager and resource holder. The home view is created on first request, which
 * also loads cached channels into the model. Tab selection is kept in mSexType, pushed to the view
 * and radar, and saved to feature settings on release. Refresh requests are throttled before
 * reaching the model, and item clicks are forwarded to an optional listener and recorded in
 * statistics.
 */
package com.baidu.browser.midnight;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.browser.apps.BdFeatureSettings;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.midnight.radar.BdRadarContentView;
import com.baidu.browser.midnight.radar.BdRadarManager;

public class BdMidNightHomeManager {
    private Context mContext;
    private BdMidNightHomeModel mModel;
    /**
     * Remembered across calls so update(boolean) can reuse the last image choice.
     */
    private boolean mShouldUpdataImage = true;
    
    // default select boy tab
    private String mSexType = "boys";
    private BdMidNightHomeGridItemClickListener mListener;
    
    /**
     * Minimum gap between two model refreshes, in milliseconds.
     */
    private long mUpdateGapTime = 3 * 1000L;
    private long mLastUpdate = 0L;
    
    private BdRadarManager mRadarManager;
    private BdMidNightResource mResource;
    
    private BdMidNightHomeView mHomeView;
    public BdMidNightHomeManager(Context aContext) {
        this.mContext = aContext;
        init();
    }
    
    private void init() {
        mModel = new BdMidNightHomeModel(mContext);
    }
    
    public BdMidNightHomeView getHomeView() {
        return getHomeView(null);
    }
    
    public BdMidNightHomeView getHomeView(String aSexType) {
        
        // An explicit type always wins. Without one, the saved type is used only when the view is
        // first built, so an existing view keeps its current tab.
        if (!TextUtils.isEmpty(aSexType)) {
            mSexType = aSexType;
        } else {
            if (null == mHomeView) {
                mSexType = getLastSexType();
            }
        }
        
        if (null == mHomeView) {
            mHomeView = new BdMidNightHomeView(mContext, mModel, this, mSexType);
            // load cached data when the view is first created
            mModel.loadCache();
        } else {
            setSexType(mSexType);
        }
        return  mHomeView;
    }
    
    private String getLastSexType() {
        return BdFeatureSettings.getInstance().getLastSexType();
    }
    
    
    public void update(boolean aShouldShowToast) {
        update(mShouldUpdataImage, aShouldShowToast);
    }
    
    public void update(boolean aShouldUpdateImage, boolean aShouldShowToast) {
        // The image flag is stored even when the call returns early below.
        this.mShouldUpdataImage = aShouldUpdateImage;
        
        if (mModel == null || mHomeView == null) {
            return;
        }
        
        // avoid many update
        long currenttime = System.currentTimeMillis();
        
        // For example, if the last refresh started at 10,000 ms, a call at 12,000 ms (gap 2,000)
        // is ignored and one at 13,001 ms runs. mLastUpdate moves only when a refresh actually
        // starts.
        if (currenttime - mLastUpdate > mUpdateGapTime) {
            // model update, task call back...
            mModel.startUpdate(aShouldShowToast);
        } else {
            return;
        }
        mLastUpdate = currenttime;
    }
    
    public void loadcache() {
        mModel.loadCache();
    }
    
    public BdMidNightHomeModel getModel() {
        return mModel;
    }
    
    public void updateBackFromContent(String sid, int aSexType, String aImgurl,
            long aIndex, boolean aSuccess) {
        
        if (mModel != null) {
            // Only successful returns from a content page are passed to the model.
            if (aSuccess) {
                mModel.checkUpdateBySid(sid, aSexType, aImgurl, aIndex);
            }
        }
        
    }
    
    public interface BdMidNightHomeGridItemClickListener {
        public void onItemClick(BdMidNightGridItemModel aModel);
    }
    
    public void onItemClick(BdMidNightGridItemModel aModel) {
        // Statistics are recorded whether or not a listener is set; aModel must not be null.
        if (null != mListener) {
            mListener.onItemClick(aModel);
        }
        // add statistics
        BdBrowserStatistics.getInstance().clickMidnightChannel(
                aModel.getSid(), aModel.getName());
        
    }
    
    public BdMidNightHomeGridItemClickListener getListener() {
        return mListener;
    }

    public void setListener(final BdMidNightHomeGridItemClickListener aListener) {
        this.mListener = aListener;
    }

    

    public void switchTab(String type) {
        
        // Unlike setSexType, this switches the view's page and does not ignore an empty type.
        if (mHomeView != null) {
            mHomeView.swichView(type);
        }
        if (mRadarManager != null) {
            mRadarManager.setSexStyle(type);
        }
        this.mSexType = type;
    }
    
    public void setSexType(String aSexType) {
        // An empty type is ignored entirely and leaves mSexType unchanged.
        if (!TextUtils.isEmpty(aSexType)) {
            if (mHomeView != null) {
                mHomeView.setSexType(aSexType);
            }
            if (mRadarManager != null) {
                mRadarManager.setSexStyle(aSexType);
            }
            this.mSexType = aSexType;
        }
    }
    
    public boolean isShouldUpdateImage() {
        return mShouldUpdataImage;
    }

    
    
    public BdRadarManager getRadarManager() {
        if (null == mRadarManager) {
            mRadarManager = new BdRadarManager();
        }
        return mRadarManager;
    }
    
    public BdMidNightResource getMidNightResource() {
        if (null == mResource) {
            mResource = new BdMidNightResource();
        }
        return mResource;
    }
    
    public BdRadarContentView getRadarContentView(Context aContext) {
        return getRadarManager().getRadarContentView(aContext);
    }
    
    public void checkDayOrNight() {
        // Does nothing until getRadarManager has created the radar manager; changeImageMode below
        // behaves the same way.
        if (mRadarManager != null) {
            mRadarManager.checkDayOrNight();
        }
    }
    
    public void changeImageMode(boolean aIsShow) {
        if (mRadarManager != null) {
            mRadarManager.changeImageMode(aIsShow);
        }
        
    }
    
    public void release() {
        
        // The current tab is saved first, so the next getHomeView with no type reopens it. The
        // radar manager is released but its reference is kept, while the resource and home view
        // are dropped and get rebuilt on the next request.
        BdFeatureSettings.getInstance().setLastSexType(mSexType);
        
        if (mRadarManager != null) {
            mRadarManager.release();
        }
        
        if (mResource != null) {
            mResource.release();
            mResource = null;
        }
        
        setListener(null);
        
        if (mHomeView != null) {
            mHomeView.release();
            mHomeView = null;
        }
        
        
    }
    
}
