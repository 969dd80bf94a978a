/*
 * Keeps the boys and girls grid item lists for the midnight home screen and acts as the listener
 * of the home HTTP task it creates. startUpdate records whether a toast may be shown and forces
 * the task to update, while loadCache asks the task to reload stored data. The task reports back
 * through onUpdate, which tells every item in both lists that its data changed and may toast that
 * nothing new arrived. It also reports through onCacheLoadSuccess and onUpGrade, which pass
 * ondataUpgrade on to the DataChangedListener. checkUpdateBySid patches the item with a given sid
 * in each list.
 */
package com.baidu.browser.midnight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.baidu.browser.core.BdResource;
import com.baidu.browser.core.net.BdNetTask;
import com.baidu.browser.framework.BdBrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class BdMidNightHomeModel implements BdMidNightDbHttpTask.BdMidNightTaskListener {

    public static final String TYPE_SEX_BOYS = "boys";
    public static final String TYPE_SEX_GIRLS = "girls";

    private int mChannelVersion;
    private int mRemoteVersion;
    private Context mContext;
    private Handler mHandler;
    private BdMidNightHomeHttpTask mTask;

    private DataChangedListener mListener;
    /**
     * Set by startUpdate and read in onUpdate. It keeps its value until the next startUpdate, so
     * an onUpdate that startUpdate did not trigger reuses the last choice.
     */
    private boolean mShouldShowToast;

    public BdMidNightHomeModel(Context aContext) {
        mContext = aContext;
        init();
    }

    private void init() {
        // Bound to the main looper so upgradeView can be called from any thread while the listener
        // still runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        // Both lists start empty rather than null. The setters may later replace them, even with
        // null, which onUpdate and findItemWithSid check for.
        mGirlsList = new ArrayList<BdMidNightGridItemModel>();
        mBoysList = new ArrayList<BdMidNightGridItemModel>();
        mTask = new BdMidNightHomeHttpTask(mContext, this);
        mTask.setListener(this);
    }

    public void startUpdate(boolean shouldShowToast) {
        mShouldShowToast = shouldShowToast;
        mTask.forceUpdate(null);
    }

    public void loadCache() {
        mTask.loadCache();
    }

    public void addItemModel(BdMidNightGridItemModel aModel) {
    }

    public void setListener(DataChangedListener aListener) {
        mListener = aListener;
    }

    public void updateView() {
    }

    /**
     * Notifies the listener of an upgrade on the main thread.
     */
    public void upgradeView() {
        // Posting defers the call, and mListener is read only when the runnable runs, so a
        // listener set or cleared in between is the one used.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.ondataUpgrade();
                }
            }
        });
    }

    public int getChannelVersion() {
        return mChannelVersion;
    }

    public void setChannelVersion(int aChannelVersion) {
        mChannelVersion = aChannelVersion;
    }

    public int getRemoteVersion() {
        return mRemoteVersion;
    }

    public void setRemoteVersion(int aRemoteVersion) {
        mRemoteVersion = aRemoteVersion;
    }

    private List<BdMidNightGridItemModel> mBoysList;

    private List<BdMidNightGridItemModel> mGirlsList;

    public List<BdMidNightGridItemModel> getBoysList() {
        return mBoysList;
    }

    public List<BdMidNightGridItemModel> getGirlsList() {
        return mGirlsList;
    }

    public void setBoysList(List<BdMidNightGridItemModel> aList) {
        mBoysList = aList;
    }

    public void setGirlsList(List<BdMidNightGridItemModel> aList) {
        mGirlsList = aList;
    }

    /**
     * An item with this sid in both lists is updated in each. An empty sid, or a sid found in
     * neither list, changes nothing.
     */
    public void checkUpdateBySid(final String sid, int types, final String picUrl, final long index) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }

        BdMidNightGridItemModel boyItem = findItemWithSid(sid, mBoysList);
        BdMidNightGridItemModel girlItem = findItemWithSid(sid, mGirlsList);
        if (boyItem != null) {
            updateSingleItem(boyItem, picUrl, index);
        }

        if (girlItem != null) {
            updateSingleItem(girlItem, picUrl, index);
        }
    }

    private void updateSingleItem(BdMidNightGridItemModel model, String picUrl, long index) {
        // At most one save and one onDataUpdated happen per call. Example: an item with picture
        // "a" given picUrl "b" takes the first branch and stores "b", the index and a zero renew
        // value. A picUrl that is empty or equal to "a" falls through to the second branch, which
        // acts only when renew is nonzero.
        boolean isPicUpdated = false;
        if (!TextUtils.isEmpty(picUrl)) {
            if (!picUrl.equals(model.getPicUrl())) {
                model.setLocalIndex(index);
                model.setRemoteIndex(index);
                model.setPicUrl(picUrl);

                model.setReNew(0L);
                model.save();
                model.onDataUpdated();
                isPicUpdated = true;
            }
        }

        if (!isPicUpdated) {
            if (model.getReNew() != 0L) {
                model.setReNew(0L);
                model.save();
                model.onDataUpdated();
            }
        }
    }

    /**
     * Linear scan that returns the first match. It returns null for a null list, an empty sid or
     * no match, and items whose sid is null never match because sid.equals(null) is false.
     */
    public BdMidNightGridItemModel findItemWithSid(String sid, List<BdMidNightGridItemModel> list) {
        if (list == null || TextUtils.isEmpty(sid)) {
            return null;
        }

        for (int i = 0, size = list.size(); i < size; i++) {
            if (sid.equals(list.get(i).getSid())) {
                return list.get(i);
            }
        }
        return null;
    }

    @Override
    public void onUpdate(List<BdMidNightGridItemModel> list) {
        if (mGirlsList != null) {
            for (BdMidNightGridItemModel aModel : mGirlsList) {
                aModel.onDataUpdated();
            }
        }

        if (mBoysList != null) {
            for (BdMidNightGridItemModel aModel : mBoysList) {
                aModel.onDataUpdated();
            }
        }

        // 更新toast
        if (mShouldShowToast && (list != null && list.size() <= 0)) {
            // The toast needs a non-null, empty update list, so a null list never shows it. It
            // also appears only when the home view is on top of the midnight view stack.
            BdMidNightView midnightView = BdMidNightManager.getInstance().getView(
                    BdBrowserActivity.getMySelf());
            if (midnightView != null && midnightView.getViewStack() != null
                    && !midnightView.getViewStack().isEmpty()) {
                View currentView = midnightView.getViewStack().peek();
                if (currentView instanceof BdMidNightHomeView) {
                    BdBrowserActivity.getMySelf().showToastContent(
                            BdResource.getString(R.string.midnight_nocontentupdate));
                }
            }
        }
    }

    @Override
    public void onReqeustSuccess(BdNetTask task) {
    }

    @Override
    public void onRequestFail(BdNetTask task) {
    }

    @Override
    public void onCacheLoadSuccess() {
        // Unlike onUpGrade, this calls the listener directly on whichever thread delivered the
        // callback.
        if (mListener != null) {
            mListener.ondataUpgrade();
        }
    }

    @Override
    public void onUpGrade() {
        upgradeView();
    }

    @Override
    public void onCacheLoadFail() {
    }

    @Override
    public void onAssetsLoadSuccessed() {
    }

    /**
     * Of these callbacks, this class invokes only ondataUpgrade.
     */
    public interface DataChangedListener {
        public void ondataUpdate();

        public void ondataAdd(List<BdMidNightGridItemModel> aList);

        public void ondataUpgrade();

        public void ondataDel(List<BdMidNightGridItemModel> aList);
    }
}
