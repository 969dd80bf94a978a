/*
 * Hosts the radar pages as a stack: the top of mViewStack is the page shown, and the results page
 * pushed by the three-argument constructor lies at the bottom. Moving forward adds the new page
 * above, slides it in, then removes the old one and asks the manager for the new page's data.
 * Moving back re-adds the page below, slides the top one out, then removes and releases it.
 * mIsRunning blocks a second switch until the posted end-of-animation work runs, and toolbar and
 * model callbacks act on the top page only.
 */
package com.baidu.browser.midnight.radar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.midnight.base.IBdToolbarEventListener;

import java.util.Stack;

/**
 * Listens to its own in and out animations and tells them apart in onAnimationEnd.
 */
public class BdRadarContentView extends RelativeLayout implements IBdToolbarEventListener,
        Animation.AnimationListener {

    private BdRadarModel mModel;
    private BdRadarManager mManager;
    private Context mContext;
    private BdRadarResultsView mResultsView;
    private BdRadarNearby mNearbyView;
    private BdRadarResultsView mNearbyResultsView;
    private BdRadarNearbyItemData mItemData;
    /**
     * Static, so it is decoded once for all instances; release on any instance drops it for all,
     * and the next constructor decodes it again.
     */
    private static Bitmap mRadarDefault;
    private AnimationSet mInAnimation;
    private AnimationSet mOutAnimation;
    /**
     * Pages in navigation order; a page passed on the way forward leaves the layout but stays
     * here, so going back can re-add it.
     */
    private Stack<View> mViewStack = new Stack<View>();
    /**
     * True from the start of a switch until the posted end-of-animation runnable runs. Meanwhile
     * forward switches are dropped, and back presses report true without moving.
     */
    private boolean mIsRunning;
    /**
     * The page to remove once the running animation ends.
     */
    private View mOldView;

    /**
     * Does none of the setup of the other constructor: no animations, no default image and an
     * empty stack, with the model and manager left null.
     */
    public BdRadarContentView(Context context) {
        super(context);
    }

    public BdRadarContentView(Context context, BdRadarModel aModel, BdRadarManager aManager) {
        super(context);
        mContext = context;
        mModel = aModel;
        mManager = aManager;
        // Animations are loaded before the first page is shown, and the results page becomes the
        // stack's bottom without animation.
        initAnimation();
        initDefaultImg(getResources());
        showRadarResultsView();
    }

    /**
     * Synchronized so concurrent callers decode the bitmap at most once.
     */
    public static synchronized void initDefaultImg(Resources aRes) {
        if (mRadarDefault == null) {
            mRadarDefault = BitmapFactory.decodeResource(aRes, 2130838341);
        }
    }

    public static Bitmap getRadarDefaultImg() {
        return mRadarDefault;
    }

    /**
     * init animation
     */
    public void initAnimation() {
        // The cast requires each resource to be an animation set; both animations use this view as
        // listener.
        mInAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                2130968605);
        mInAnimation.setAnimationListener(this);
        mOutAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                2130968604);
        mOutAnimation.setAnimationListener(this);
    }

    /**
     * switch back from specific display view.
     * @return true if previous view exists.
     */
    public boolean switchBackFromDisplayView() {
        boolean result;
        // With only the bottom page left, it counts an exit from the radar and returns false. For
        // example, a stack of results, nearby and nearby results pops nearby results, re-adds
        // nearby beneath it, and slides nearby results out.
        if (mViewStack.size() > 1) {
            if (mIsRunning) {
                result = true;
            } else {
                mIsRunning = true;
                mOldView = mViewStack.pop();
                View secondView = mViewStack.peek();
                LayoutParams param = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Index 0 puts the returning page under the one sliding out.
                addView(secondView, 0, param);

                if (mOutAnimation != null) {
                    mOldView.startAnimation(mOutAnimation);
                }
                result = true;
            }
        } else {
            BdBrowserStatistics.getInstance().exitMidnightRadar();
            result = false;
        }
        
        return result;
    }
    
    /**
     * switch to an other view with animation.
     * @param aNewView new showing view.
     */
    public void switchToDisplayWithAnima(View aNewView) {
        // A request arriving during an animation is dropped, not queued.
        if (!mIsRunning) {
            mIsRunning = true;
            LayoutParams param = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Appended, so it slides in above the old view, which is removed when it ends.
            addView(aNewView, param);
            // With an empty stack, mOldView keeps whatever it held.
            if (mViewStack.size() > 0) {
                mOldView = mViewStack.peek();
            }
            // Pushed before the animation starts, so callbacks that read the top already see the
            // new page.
            mViewStack.push(aNewView);
            if (mInAnimation != null) {
                aNewView.startAnimation(mInAnimation);
            }
        }
    }
    
    /**
     * show radar results view.
     */
    public void showRadarResultsView() {
        if (mResultsView == null) {
            mResultsView = new BdRadarResultsView(mContext, mModel);
        }
        mViewStack.push(mResultsView);
        LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added at index 0, beneath any existing child, and with no animation.
        addView(mResultsView, 0, param);
        mResultsView.setParentView(this);
    }

    /**
     * show radar nearby view.
     */
    public void showRadarNearbyView() {
        if (mNearbyView == null) {
            mNearbyView = new BdRadarNearby(mContext, mModel);
            mNearbyView.setParentView(this);
        }
        // Needs at least one page below; the wait page shows until onAnimationEnd has the manager
        // load the data.
        if (mViewStack != null && mViewStack.size() > 0) {
            mNearbyView.showWaitPage();
            switchToDisplayWithAnima(mNearbyView);
        }
    }

    /**
     * show nearby results view.
     * @param aItem item data of the nearby place.
     */
    public void showNearbyResultsView(BdRadarNearbyItemData aItem) {
        mItemData = aItem;
        if (mNearbyResultsView == null) {
            mNearbyResultsView = new BdRadarResultsView(mContext, mModel, true);
            mNearbyResultsView.setParentView(this);
        }
        // Needs two pages below it; mItemData is kept so the data request after the animation, and
        // getRadarNearbyResultData, can pass it to the manager, and the location is set only for a
        // non-empty name.
        if (mViewStack != null && mViewStack.size() > 1) {
            mNearbyResultsView.showWaitPage();
            if (aItem != null && !TextUtils.isEmpty(aItem.getName())) {
                mNearbyResultsView.setLocation(aItem.getName());
            }
            switchToDisplayWithAnima(mNearbyResultsView);
        }
    }

    /**
     * get radar nearby data.
     */
    public void getRadarNearbyData() {
        if (mManager != null) {
            mManager.getRadarNearbyData();
        }
    }

    /**
     * get radar nearby results data.
     */
    public void getRadarNearbyResultData() {
        if (mManager != null) {
            mManager.getRadarNearbyResultData(mItemData);
        }
    }

    /**
     * update UI with model.
     * @param aModel model for radar.
     */
    public void onModelChanged(BdRadarModel aModel) {
        // Only the top page is updated; pages lower in the stack are not told.
        if (mViewStack.size() > 0) {
            View view = mViewStack.peek();
            if (view instanceof BdRadarNearby) {
                ((BdRadarNearby) view).onModelChanged(aModel);
            } else if (view instanceof BdRadarResultsView) {
                ((BdRadarResultsView) view).onModelChanged(aModel);
            }
        }
    }

    /**
     * set current imagemode.
     * @param aIsShow show picture or not.
     */
    public void changeImageMode(boolean aIsShow) {
        if (mViewStack.size() > 0) {
            View view = mViewStack.peek();
            if (view instanceof BdRadarResultsView) {
                ((BdRadarResultsView) view).changeImageMode(aIsShow);
            }
        }
    }

    /**
     * scroll to dest item that selected before.
     */
    public void scrollToDestItem() {
        if (mViewStack.size() > 0) {
            View view = mViewStack.peek();
            if (view instanceof BdRadarResultsView) {
                int selectItem = ((BdRadarResultsView) view).getSelectItem();
                // A selected index of 0 or less leaves the list where it is.
                if (selectItem > 0) {
                    ((BdRadarResultsView) view).scrollToDestItem(selectItem);
                }
            }
        }
    }

    /**
     * update Results View UI.
     * @param aUpdate true if want to update.
     */
    public void updateResultsView(boolean aUpdate) {
        if (mViewStack.size() > 0) {
            View view = mViewStack.peek();
            if (view instanceof BdRadarResultsView) {
                ((BdRadarResultsView) view).updateData(aUpdate);
            }
        }
    }

    /**
     * apply day or night mode to the child views.
     */
    public void checkDayOrNight() {
        if (mResultsView != null) {
            mResultsView.checkDayOrNight();
        }
        if (mNearbyView != null) {
            mNearbyView.checkDayOrNight();
        }
        if (mNearbyResultsView != null) {
            mNearbyResultsView.checkDayOrNight();
        }
    }

    /**
     * release radar data.
     */
    public void release() {
        if (mRadarDefault != null && !mRadarDefault.isRecycled()) {
            // The bitmap is recycled explicitly only on API level 10 or lower; on later levels
            // only the reference is dropped.
            if (Build.VERSION.SDK_INT <= 10) {
                mRadarDefault.recycle();
            }
            mRadarDefault = null;
        }
        // Each page is released and its field nulled, so the next show builds a new one.
        if (mResultsView != null) {
            mResultsView.release();
            mResultsView = null;
        }
        if (mNearbyView != null) {
            mNearbyView.release();
            mNearbyView = null;
        }
        if (mNearbyResultsView != null) {
            mNearbyResultsView.release();
            mNearbyResultsView = null;
        }
    }

    @Override
    public void onRefreshClick() {
        if (mViewStack.size() > 0) {
            View view = mViewStack.peek();
            if (view instanceof BdRadarResultsView) {
                ((BdRadarResultsView) view).onRefresh();
            } else if (view instanceof BdRadarNearby) {
                ((BdRadarNearby) view).onRefresh();
            }
        }
    }

    @Override
    public void onDownloadClick() {
    }

    @Override
    public void onImageSwitchClick() {
    }

    @Override
    public void onShareClick(View aView) {
    }

    @Override
    public boolean onBackClick() {
        return switchBackFromDisplayView();
    }

    @Override
    public void onMenuClick(View aView) {
    }

    @Override
    public void onChangeTextSize() {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both branches post their work to this view's queue instead of changing children inside
        // the callback.
        if (animation.equals(mInAnimation)) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    // remove the old view 
                    if (mOldView != null) {
                        removeView(mOldView);
                        mOldView = null;
                    }
                    // Posted again, so the data request runs after the old page is gone; the top
                    // page's class picks which manager call is made.
                    BdRadarContentView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewStack.size() > 0) {
                                View view = mViewStack.peek();
                                if (view instanceof BdRadarNearby) {
                                    if (null != mManager) {
                                        mManager.getRadarNearbyData();
                                    }
                                } else if (view instanceof BdRadarResultsView) {
                                    if (null != mManager) {
                                        mManager.getRadarNearbyResultData(mItemData);
                                    }
                                }
                            }
                        }
                    });
                    // Cleared in the first runnable, before the data request runs.
                    mIsRunning = false;
                }
            });
        } else if (animation.equals(mOutAnimation)) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    // The page that slid out is the one popped in switchBackFromDisplayView. It is
                    // removed, and its field is released and nulled, so showing it again builds a
                    // fresh page.
                    if (mOldView != null) {
                        removeView(mOldView);
                        if (mOldView instanceof BdRadarNearby) {
                            if (mNearbyView != null) {
                                mNearbyView.release();
                                mNearbyView = null;
                            }
                        } else if (mOldView instanceof BdRadarResultsView) {
                            if (mNearbyResultsView != null) {
                                mNearbyResultsView.release();
                                mNearbyResultsView = null;
                            }
                        }
                        mOldView = null;
                    }
                    mIsRunning = false;
                }
            });
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
