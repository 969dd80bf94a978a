/*
 * Coordinates the radar screens around one shared BdRadarModel. Whichever of getView,
 * getRadarContentView or getRadarNearbyView runs first creates the model and subscribes this
 * manager to its address and change callbacks, and the other views then reuse that model. Each
 * view is built lazily once and cached until release clears it. Address outcomes from the model
 * become updateResultsView calls, which may refetch data and then refresh the content view. Model
 * changes go only to the content view.
 */
package com.baidu.browser.midnight.radar;

import android.content.Context;
import android.view.View;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.rss.BdRssListImageView;

public class BdRadarManager implements BdRadarModel.IRadarAddressListener, BdRadarModel.IBdModelChangeListener {
    private BdRadarView mView;
    private BdRadarContentView mRadarContentView;
    private BdRadarNearby mNearbyView;
    private BdRadarModel mModel;
    private View.OnClickListener mListener;

    public BdRadarManager() {
        initOnClickListener();
    }

    /**
     * Created once in the constructor, so every BdRadarView built by getView shares this one
     * handler, which only logs clicks on a BdRadarView.
     */
    private void initOnClickListener() {
        mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof BdRadarView) {
                    BdLog.d("o lei lei");
                }
            }
        };
    }

    /**
     * Does nothing while no model exists. Repeat calls don't add this manager twice to the address
     * list, because the model skips duplicates, and the change listener is a single slot that is
     * simply overwritten.
     */
    public void setModelListeners() {
        if (mModel != null) {
            mModel.setRadarAddressListene(this);
            mModel.setBdModelChangeListener(this);
        }
    }

    /**
     * aSexType is used only when the view is first built; later calls return the cached view
     * unchanged, so use setSexStyle to change it afterwards.
     */
    public BdRadarView getView(Context aContext, String aSexType) {
        if (mModel == null) {
            mModel = new BdRadarModel(aContext);
            setModelListeners();
        }
        if (mView == null) {
            mView = new BdRadarView(aContext, mModel, mListener, aSexType);
        }
        return mView;
    }

    public BdRadarContentView getRadarContentView(Context aContext) {
        if (mModel == null) {
            mModel = new BdRadarModel(aContext);
            setModelListeners();
        }
        if (mRadarContentView == null) {
            mRadarContentView = new BdRadarContentView(aContext, mModel, this);
        }
        return mRadarContentView;
    }

    /**
     * Returns nothing directly: the list arrives later through the model's onGetNearbyData and
     * reaches the content view through onModelChanged.
     */
    public void getRadarNearbyData() {
        if (mModel != null) {
            mModel.getNearbyData();
        }
    }

    public void getRadarNearbyResultData(BdRadarNearbyItemData aItemData) {

        if (mModel != null) {
            mModel.getNearbyResultData(aItemData);
        }
    }

    /**
     * showWaitPage runs on every call, so a cached nearby view is reset to its waiting state each
     * time it is fetched.
     */
    public BdRadarNearby getRadarNearbyView(Context aContext) {
        if (mModel == null) {
            mModel = new BdRadarModel(aContext);
            setModelListeners();
        }
        if (mNearbyView == null) {
            mNearbyView = new BdRadarNearby(aContext, mModel);
        }
        mNearbyView.showWaitPage();
        return mNearbyView;
    }

    public void checkDayOrNight() {
        if (mRadarContentView != null) {
            mRadarContentView.checkDayOrNight();
        }
    }
    
    /**
     * The flag is inverted for BdRssListImageView, so aIsShow true sets image mode false. That
     * static setting applies even when no content view exists yet.
     */
    public void changeImageMode(boolean aIsShow) {
        BdRssListImageView.setImageMode(!aIsShow);
        if (mRadarContentView != null) {
            mRadarContentView.changeImageMode(aIsShow);
        }
    }

    /**
     * 释放内存
     */
    public void release() {
        // Views are released before the model; the model's release then drops its listeners and
        // unregisters from location updates.
        if (mRadarContentView != null) {
            mRadarContentView.release();
            mRadarContentView = null;
        }
        if (mView != null) {
            mView.release();
            mView = null;
        }
        if (mNearbyView != null) {
            mNearbyView.release();
            mNearbyView = null;
        }
        if (mModel != null) {
            mModel.release();
            mModel = null;
        }
    }

    /**
     * Keeps the model and the other views, so a later getRadarContentView builds a fresh content
     * view on the same model.
     */
    public void releaseRadarContentView() {
        if (mRadarContentView != null) {
            mRadarContentView.release();
            mRadarContentView = null;
        }
    }

    public void setSexStyle(String aStyle) {
        if (mView != null) {
            mView.setSexType(aStyle);
        }
    }

    /**
     * Nothing happens without a content view, so address callbacks that arrive before
     * getRadarContentView start no fetch. With aUpdate true a new fetch starts first and the view
     * is told second; with false only the view is told.
     */
    public void updateResultsView(boolean aUpdate) {

        if (mRadarContentView != null) {
            if (aUpdate && mModel != null) {
                mModel.getData();
            }
            mRadarContentView.updateResultsView(aUpdate);
        }
    }

    /**
     * Both success outcomes refetch; before calling, the model has already pointed its HTTP task
     * at the new location.
     */
    @Override
    public void onAddressLocationChanged(String newAddress) {
        updateResultsView(true);
    }

    @Override
    public void onAddressLocationNoChanged() {
        updateResultsView(true);
    }

    @Override
    public void onAddressLocationFail() {
        // A failed or timed-out location keeps the old data and only tells the view.
        updateResultsView(false);
    }

    @Override
    public void onModelChanged(BdRadarModel aModel) {
        if (mRadarContentView != null) {
            mRadarContentView.onModelChanged(aModel);
        }

    }

    public interface RadarViewSwitchListener {
        public void onSwitchViewToFront(View aV);
    }
}
