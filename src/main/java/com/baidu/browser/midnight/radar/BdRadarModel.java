/*
 * Holds the radar data lists and the location state behind them. At construction it takes the
 * current fix or a built default, registers for location updates, and creates one
 * BdRadarResultsHttpTask seeded with the address parameter. Fetches start through getData,
 * getNearbyData and getNearbyResultData and answer asynchronously through the onGet callbacks,
 * which store the list and notify the single model-change listener. Location answers, and the
 * timeout armed by forceLocation, pass through onNewLocationInfo, which sorts them into changed,
 * unchanged or failed and notifies each address listener. release cancels the timeout and
 * unregisters from the location dispatcher.
 */
package com.baidu.browser.midnight.radar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.browser.core.BdResource;
import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.location.BdLocationBrowser;
import com.baidu.browser.location.BdLocationInfo;
import com.baidu.browser.location.BdLocationManager;
import com.baidu.browser.location.ILocationListener;
import com.baidu.browser.rss.BdRssListItemData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BdRadarModel implements ILocationListener, BdRadarResultsHttpTask.IBdRadarDataGetListener {
    private Context mContext;
    /**
     * Created once in requestLocation and nulled by release; the fetch methods use it without a
     * null check, so they must not run after release.
     */
    private BdRadarResultsHttpTask mHttpTask;
    private List<BdRssListItemData> mListData;
    private List<BdRadarNearbyItemData> mNearbyListData;
    private List<BdRssListItemData> mNearbyResultsListData;
    private List<IRadarAddressListener> mAddressListener;
    /**
     * Cached text that a new fix is compared against to tell a changed address from an unchanged
     * one.
     */
    private String mAddress;
    private Handler mHandler;
    /**
     * Kept in a field so removeCallbacks can cancel the same instance that was posted.
     */
    private Runnable mRunnable;
    /**
     * Non-null after construction: the current fix, the default, or the latest fix with a
     * non-empty address.
     */
    private BdLocationInfo mLocationInfo;
    private IBdRadarDataListener mListener;
    private IBdModelChangeListener mUpdateListener;

    public BdRadarModel(Context aContext) {
        mContext = aContext;
        requestLocation();

    }

    /**
     * Falls back to the default when there is no dispatcher or it reports no location. The task is
     * built only once, so calling this again does not re-seed its address parameter.
     */
    public void requestLocation() {
        BdLocationManager location = BdLocationManager.getInstance();
        if (location.getDispatcher() != null) {
            mLocationInfo = location.getLocation();
            location.getDispatcher().registerTriggerListener(this);
        }
        if (mLocationInfo == null) {
            mLocationInfo = getDefaultLocation();
        }
        if (mHttpTask == null) {
            mHttpTask = new BdRadarResultsHttpTask(getAddressParam());
            mHttpTask.setDataGetListener(this);
        }
    }

    public void getData() {
        mHttpTask.startGetData();
    }

    public void getNearbyData() {
        mHttpTask.startGetNearbyData();
    }

    public void getNearbyResultData(BdRadarNearbyItemData aItemData) {

        mHttpTask.startGetNearbyResultData(aItemData);

    }

    /**
     * Removing the posted runnable stops a pending timeout from reporting a failure after release.
     */
    public void release() {
        if (mHttpTask != null) {
            mHttpTask.release();
            mHttpTask.setDataGetListener(null);
            mHttpTask = null;
        }
        if (mAddressListener != null) {
            mAddressListener = null;
        }
        if (mListener != null) {
            mListener = null;
        }
        if (mUpdateListener != null) {
            mUpdateListener = null;
        }
        if (mListData != null) {
            mListData.clear();
            mListData = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        BdLocationManager location = BdLocationManager.getInstance();
        if (location != null && location.getDispatcher() != null) {
            location.getDispatcher().unregisterTriggerListener(this);
        }
    }

    /**
     * Returns null without location info; otherwise it joins the two parameter strings with "&",
     * as in locParams + "&" + cityParams. The context comes from BdBrowserActivity, not mContext.
     */
    public String getAddressParam() {
        String result = null;
        if (mLocationInfo != null) {
            Context context = BdBrowserActivity.getMySelf();
            BdLocationBrowser location = BdLocationManager.getInstance().getLocationBrowser();
            String city = mLocationInfo.getCity();
            String locParams = location.getLocationParams(context, mLocationInfo);
            String cityParams = location.getCityParams(context, city);
            result = locParams + "&" + cityParams;
        }
        return result;
    }

    public List<BdRssListItemData> getList() {
        return mListData;
    }

    public List<BdRadarNearbyItemData> getNearbyList() {
        return mNearbyListData;
    }

    public List<BdRssListItemData> getNearbyResultsList() {
        return mNearbyResultsListData;
    }

    /**
     * The 15 * 1000 = 15000 ms timeout is armed before the request. If no answer arrives in time,
     * the runnable reports null and listeners see a failure; this also happens when there is no
     * dispatcher to ask.
     */
    public void forceLocation() {
        BdLocationManager location = BdLocationManager.getInstance();
        setTimeOut(15 * 1000);
        if (location != null && location.getDispatcher() != null) {
            location.getDispatcher().registerTriggerListener(this);
            location.requestLocation(true);
        }
    }

    /**
     * Removing before posting makes a repeated call restart the countdown instead of stacking a
     * second one; the main looper makes the timeout run on the UI thread.
     */
    public void setTimeOut(long aTime) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                // 超时视为定位失败
                @Override
                public void run() {
                    onNewLocationInfo(null);
                }
            };
        }
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, aTime);
    }

    /**
     * The list is created on first use, and a listener already present by equals is not added
     * again.
     */
    public void setRadarAddressListene(IRadarAddressListener aListener) {

        if (mAddressListener == null) {
            mAddressListener = new ArrayList<BdRadarModel.IRadarAddressListener>();
        }
        if (!mAddressListener.contains(aListener)) {
            mAddressListener.add(aListener);
        }
    }

    /**
     * Fallback chain: cached text, then text built from mLocationInfo, then a string resource.
     */
    public String getAddress() {
        if (TextUtils.isEmpty(mAddress)) {
            mAddress = generateAddress(mLocationInfo);
        }
        if (TextUtils.isEmpty(mAddress)) {
            mAddress = BdResource.getString(2131362628);
        }
        return mAddress;
    }

    /**
     * Used only when no fix is available; the text fields come from resources and the coordinates
     * are fixed values.
     */
    private BdLocationInfo getDefaultLocation() {
        BdLocationInfo info = new BdLocationInfo();
        info.setCity(mContext.getResources().getString(2131362641));
        info.setDistrict(mContext.getResources().getString(2131362642));
        info.setStreet(mContext.getResources().getString(2131362643));
        info.setStreetNumber(mContext.getResources().getString(2131362644));
        info.setCityCode(mContext.getResources().getString(2131362645));
        info.setLongitude(116.30778503417969);
        info.setLatitude(40.05729675292969);
        return info;
    }

    /**
     * String concatenation turns a null part into the text "null", so any non-null info yields a
     * non-empty result.
     */
    private String generateAddress(BdLocationInfo aInfo) {
        return aInfo == null ? null : aInfo.getCity() + aInfo.getDistrict() + aInfo.getStreet();
    }

    /**
     * Example: with mAddress "ABC" and a fix whose city, district and street join to "ABC",
     * listeners get onAddressLocationNoChanged; any other non-empty text gets
     * onAddressLocationChanged. mLocationInfo is updated for any non-empty address, but mAddress
     * changes only while listeners are registered.
     */
    private void onNewLocationInfo(BdLocationInfo aLocationInfo) {
        if (aLocationInfo != null) {
            String newAddress = generateAddress(aLocationInfo);
            if (TextUtils.isEmpty(newAddress)) {
                if (mAddressListener != null) {
                    Iterator<IRadarAddressListener> iterator = mAddressListener.iterator();
                    while (iterator.hasNext()) {
                        IRadarAddressListener listene = iterator.next();
                        listene.onAddressLocationFail();
                    }
                }
            } else {
                mLocationInfo = aLocationInfo;
                if (mAddressListener != null) {
                    if (newAddress.equals(mAddress)) {
                        Iterator<IRadarAddressListener> iterator = mAddressListener.iterator();
                        while (iterator.hasNext()) {
                            IRadarAddressListener listene = iterator.next();
                            // The task's parameter is refreshed only while listeners exist, once
                            // per listener, and before each listener, so a refetch it starts asks
                            // for the new fix.
                            mHttpTask.setAddressParam(getAddressParam());
                            listene.onAddressLocationNoChanged();
                        }
                    } else {
                        mAddress = newAddress;
                        Iterator<IRadarAddressListener> iterator = mAddressListener.iterator();
                        while (iterator.hasNext()) {
                            IRadarAddressListener listene = iterator.next();
                            mHttpTask.setAddressParam(getAddressParam());
                            listene.onAddressLocationChanged(newAddress);
                        }
                    }
                }
            }
        } else {
            // A null fix, which is what the forceLocation timeout passes, is reported as failure
            // to every listener.
            if (mAddressListener != null) {
                Iterator<IRadarAddressListener> iterator = mAddressListener.iterator();
                while (iterator.hasNext()) {
                    IRadarAddressListener listene = iterator.next();
                    listene.onAddressLocationFail();
                }
            }
        }
    }

    /**
     * aIsSuccess is ignored; only whether the info is null decides the outcome. An answer ends
     * the pending timeout of forceLocation.
     */
    public void onReceiveLocation(BdLocationInfo aLocationInfo, boolean aIsSuccess) {
        // The handler exists only after setTimeOut, so this is skipped when no timeout was ever
        // armed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        onNewLocationInfo(aLocationInfo);
    }

    /**
     * A null list is ignored and the previous data stays. The count reported is the size, or -1
     * when empty: 3 items give 3, 0 items give -1.
     */
    @Override
    public void onGetItemListData(List<BdRssListItemData> aList) {
        if (aList != null) {
            mListData = aList;
            if (mListener != null) {
                if (mListData.size() > 0) {
                    mListener.onGetResCount(mListData.size());
                } else {
                    mListener.onGetResCount(-1);
                }
            }
            if (mUpdateListener != null) {
                mUpdateListener.onModelChanged(this);
            }
        }
    }

    @Override
    public void onGetNearbyData(List<BdRadarNearbyItemData> aList) {
        // Unlike the item list, a null result is stored here as is and still triggers
        // onModelChanged.
        mNearbyListData = aList;
        if (mUpdateListener != null) {
            mUpdateListener.onModelChanged(this);
        }
    }

    @Override
    public void onGetNearbyResultData(List<BdRssListItemData> aList) {
        mNearbyResultsListData = aList;
        if (mUpdateListener != null) {
            mUpdateListener.onModelChanged(this);
        }
    }

    /**
     * Single slot; a new listener replaces the old one, and null clears it.
     */
    public void setBdRadarDataListener(IBdRadarDataListener aListener) {
        mListener = aListener;
    }

    public void setBdModelChangeListener(IBdModelChangeListener aListener) {
        mUpdateListener = aListener;
    }

    /**
     * Called on each registered listener in the order they were added.
     */
    public interface IRadarAddressListener {
        void onAddressLocationChanged(String aAddress);

        void onAddressLocationNoChanged();

        void onAddressLocationFail();
    }

    public interface IBdRadarNearbyListener {
        void getRadarNearData(List<BdRadarNearbyItemData> aNearbyItemList);
    }

    public interface IBdRadarDataListener {
        public void onGetResCount(int aCount);
    }

    public interface IBdModelChangeListener {
        public void onModelChanged(BdRadarModel aModel);
    }
}
