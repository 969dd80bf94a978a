/*
 * Builds a pull-to-refresh feed list screen: a title bar sits above a frame that stacks a
 * scrolling item list, a drag-refresh header placed above the visible area, a wait page and an
 * error page, with an update banner laid over the top of the list. Load results arrive as messages
 * on the view's Handler, exposed through getListHandler; they feed the shared cache, rebind the
 * content view, stop the loading indicators and snap the frame back into place. Touch handling
 * lives in the scroll frame: pulling down at the top and releasing past the header calls
 * loadData(1), while reaching the bottom of the list calls loadData(0) for more items. The list
 * manager handed to the second constructor is the shared state that gates loading through
 * isPermitLoad and setPermitLoadTrue, and release() drops it together with the banner animations.
 */
package com.baidu.browser.midnight.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.baidu.browser.core.BdResource;
import com.baidu.browser.core.BdTask;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.midnight.BdMidNightHomeManager;
import com.baidu.browser.midnight.BdMidNightManager;
import com.baidu.browser.rss.BdRssCacheTools;
import com.baidu.browser.rss.BdRssChannel;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.BdRssListSqlDao;
import com.baidu.browser.rss.BdRssListUpdateLoadingView;
import com.baidu.browser.rss.core.BdRssErrorPage;
import com.baidu.browser.rss.core.BdRssWaitPage;
import com.baidu.browser.skin.BdTheme;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Root view of one channel list; it listens to its own two banner animations, to the error page's
 * reload action and to toolbar events, and routes refresh clicks into the same path as a
 * pull-to-refresh.
 */
public class BdBaseListView extends RelativeLayout implements Animation.AnimationListener, BdRssErrorPage.IRssErrorPageListener, IBdToolbarEventListener {

    /**
     * On this message the handler checks the local database for up to 50 cached items of the
     * current channel and only shows the error page when none exist.
     */
    public static final int MESSAGE_SUB_NETWORK_EXCEPTION = 0x00010001;

    public static final int MESSAGE_START_LOAD_CHANNEL = 0x00010002;

    /**
     * Sent with a delay by onAnimationEnd once the show animation of the update banner finishes,
     * so the banner hides itself UPDATETOAST_LENGTH milliseconds later.
     */
    private static final int MESSAGE_HIDE_UPDATETOAST = 0x00010003;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view. Each data case first checks mListModel, because release() sets it to
     * null and late load results must then do nothing.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message aMsg) {
            super.handleMessage(aMsg);
            switch (aMsg.what) {
            // If cached items exist, only a quick toast is shown and the cached list stays on
            // screen; with no cache the error page replaces the wait page.
            case MESSAGE_SUB_NETWORK_EXCEPTION: {
                if (mListModel != null) {
                    mListModel.setScrollState(BdBaseListManager.BdBaseListViewScrollState.NONE);
                    List<BdRssListItemData> cachedList = null;
                    if ((mListModel.getChannel() != null)
                            && !TextUtils.isEmpty(mListModel.getChannel())) {
                        cachedList = BdRssListSqlDao.queryRssListItem(
                                mListModel.getChannel(),
                                50);
                    }
                    if ((cachedList != null) && (cachedList.size() != 0)) {
                        BdBrowserActivity.getMySelf().showQuickToast(
                                getContext().getResources().getString(
                                        2131362865), 0);
                    } else {
                        showErrorView();
                        hideWaitPage();
                    }
                }
            }
                break;
            // Starts the hide animation; the banner becomes INVISIBLE in onAnimationEnd.
            case MESSAGE_HIDE_UPDATETOAST: {
                if (mUpdateToastView != null) {
                    mUpdateToastView.hideUpdateToastView();
                }
            }
                break;
            // The message object is cast to a channel whose items are handed to DelImageTask,
            // which asks the cache to delete the files for the current channel in doInBackground.
            // Any exception, including a failed cast, is printed and swallowed so the handler
            // keeps running.
            case 201202:
                try {
                    if (mListModel != null) {
                        BdRssChannel channeldel = (BdRssChannel) aMsg.obj;
                        List<BdRssListItemData> delList = channeldel
                                .getRssList();
                        DelImageTask del = new DelImageTask(getContext(),
                                mListModel.getChannel(), delList);
                        del.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Refresh result: marks the data as updated, merges the channel into the shared cache,
            // then reads the merged list back so positions and channel titles are stamped on what
            // is actually displayed.
            case 201204:
                if (mListModel != null) {
                    mUpdate = true;
                    BdRssChannel channelupdate = (BdRssChannel) aMsg.obj;
                    if (channelupdate != null) {
                        BdRssCacheTools.getInstance().addBdRssList(
                                mListModel.getChannel(), channelupdate);
                        List<BdRssListItemData> dataList = BdRssCacheTools
                                .getInstance()
                                .getBdRssList(mListModel.getChannel());
                        setListPostion(dataList);
                        setListTitleToItem(dataList);
                        // With new items, the whole list is rebound, the header timestamp is taken
                        // from the first item and the banner reports the count; for example,
                        // getmNum of 3 shows "3" followed by the count text. With none, the banner
                        // shows its count-free text, and only if the list is non-empty.
                        if (channelupdate.getmNum() > 0) {
                            notifyDataChanged(mListModel.getChannel());
                            hideWaitPage();
                            if (mUpdateView != null
                                    && dataList != null
                                    && dataList.size() > 0) {
                                mUpdateView.setLastModify(dataList.get(0)
                                        .getUpdateTime());
                            }
                            if (mUpdateToastView != null) {
                                mUpdateToastView.showUpdateToastView(
                                        channelupdate.getmNum());
                            }
                        } else {
                            if (mUpdateToastView != null && dataList != null
                                    && dataList.size() > 0) {
                                mUpdateToastView.showUpdateToastView();
                            }
                        }
                    }
                    // Loading is permitted again before snapping, because snapToDestination
                    // returns fully to 0 only while isPermitLoad is true; in the other order the
                    // frame would stop with the header still showing.
                    mListModel.setPermitLoadTrue();
                    if (mScrollFrame != null
                            && mScrollFrame.getScrollY() != 0) {
                        mScrollFrame.snapToDestination();
                    }
                    if (mUpdateView != null) {
                        mUpdateView.stopLoading();
                    }
                }
                break;
            // Load failure: clears the scroll state, re-permits loading, closes the header and the
            // footer spinner, then falls back to cached items or the error page exactly as the
            // network exception case does.
            case 201206:
                if (mListModel != null) {
                    mListModel.setScrollState(BdBaseListManager.BdBaseListViewScrollState.NONE);
                    mListModel.setPermitLoadTrue();
                    if (mScrollFrame != null
                            && mScrollFrame.getScrollY() != 0) {
                        mScrollFrame.snapToDestination();
                    }
                    if (mUpdateView != null) {
                        mUpdateView.stopLoading();
                    }
                    if (mListContentView != null) {
                        mListContentView.stopLoadingView();
                    }
                    List<BdRssListItemData> cachedList = null;
                    if ((mListModel.getChannel() != null)
                            && !TextUtils.isEmpty(mListModel.getChannel())) {
                        cachedList = BdRssListSqlDao.queryRssListItem(
                                mListModel.getChannel(),
                                50);
                    }
                    if ((cachedList != null) && (cachedList.size() != 0)) {
                        BdBrowserActivity.getMySelf().showQuickToast(
                                getContext().getResources().getString(
                                        2131362865), 0);
                    } else {
                        showErrorView();
                        hideWaitPage();
                    }
                }
                break;
            // Load-more result: new items are appended in place to the cached list, so the cache
            // and the displayed list grow together.
            case 201205:
                if (mListModel != null) {
                    BdRssChannel channelmore = (BdRssChannel) aMsg.obj;
                    BdLog.d("midnight MESSAGE_DATA_MORE channelmore:"
                            + channelmore);
                    List<BdRssListItemData> list = BdRssCacheTools
                            .getInstance()
                            .getBdRssList(mListModel.getChannel());
                    if ((list != null) && (channelmore != null)) {
                        List<BdRssListItemData> tmpList = channelmore
                                .getRssList();
                        // Positions are renumbered before addAll, so only the items already
                        // present are renumbered; appended items keep the positions they arrived
                        // with.
                        setListPostion(list);
                        if ((tmpList != null) && (tmpList.size() > 0)) {
                            BdLog.d("midnight MESSAGE_DATA_MORE tmpList.size:"
                                    + tmpList.size());
                            list.addAll(tmpList);
                            // The manager holds the new page only while notifyDataAppend runs and
                            // is cleared right after, so readers of the temporary data must run
                            // inside that call.
                            mListModel.setTmpRssListData(tmpList);
                            mListModel.setNoMore(false);
                            notifyDataAppend(tmpList);
                            mListModel.setTmpRssListData(null);
                            mListModel.setScrollState(
                                    BdBaseListManager.BdBaseListViewScrollState.NONE);
                            if (mListContentView != null) {
                                mListContentView.stopLoadingView();
                            }
                        } else {
                            // An empty page ends paging: the footer spinner is removed and the
                            // manager is marked as having no more data.
                            if (mListContentView != null) {
                                mListContentView.removeWaitLoadingView();
                            }
                            mListModel.setNoMore(true);
                            mListModel.setTmpRssListData(null);
                        }
                    }
                    // Runs after any append, so every item, old and new, carries the current
                    // channel title.
                    setListTitleToItem(list);
                    mListModel.setPermitLoadTrue();
                }
                break;
            // Only clears the footer spinner and re-permits loading; the list data is left
            // untouched.
            case 201208:
                if (mListModel != null) {
                    if (mListContentView != null) {
                        mListContentView.removeWaitLoadingView();
                    }
                    mListModel.setPermitLoadTrue();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * A field initializer runs after super(context) returns, so getContext() is already valid
     * here; the value converts dp to px in the constructor and in the inner views.
     */
    private final float mDensity = getContext().getResources()
            .getDisplayMetrics().density;

    private final BdListTitle mTitle;

    private final BdListScrollView mScrollView;

    /**
     * Not final because release() sets it to null; callers check for null before use.
     */
    private BdBaseListContentView mListContentView;

    private final BdListScrollFrame mScrollFrame;

    /**
     * Pull-to-refresh header; the scroll frame lays it out above y = 0 and reveals it by scrolling
     * to a negative offset.
     */
    private final BdDragUpdateView mUpdateView;

    private AnimationSet mToastShowAnimation;

    private AnimationSet mToastHideAnimation;

    /**
     * Update banner added to the top frame over the list; it starts INVISIBLE and is shown only
     * through the animations below.
     */
    private final BdDragUpdateToastView mUpdateToastView;

    private final BdRssWaitPage mWaitPage;

    private final BdRssErrorPage mRssErrorView;

    /**
     * Set only by the second constructor after the delegating constructor returns, so it is still
     * null while the view is being built; release() sets it to null again.
     */
    private BdBaseListManager mListModel;

    /**
     * Public, and also assigned through setListener; item clicks are dropped while it is null.
     */
    public IBdRssListItemClickListener mItemCLickListener;

    /**
     * onBdRssListItemClicked receives the item after onItemClick has stamped it with the size of
     * the list it came from.
     */
    public interface IBdRssListItemClickListener {
        public void onChildItemClick(BdRssListItemData aItemData);

        public void onBdRssListItemClicked(BdRssListItemData aItemData);

        public void setToolbarChange(int aTransparentState);

        public void setPageNum(int aCurPageIndex, int aSumPageNum);
    }

    /**
     * Style value passed to the home manager by notifyMidNightUpdate; setCurStyle also reapplies
     * the title theme.
     */
    private int mCurStyle = 0;

    /**
     * Builds the view tree. The scroll frame stacks the list scroll view, the update header, the
     * wait page and the error page in that order, so later children draw above earlier ones and
     * the error page covers everything.
     */
    public BdBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        int titleHeight = (int) context.getResources().getDimension(
                2131296508);
        RelativeLayout.LayoutParams title_rl = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, titleHeight);

        mTitle = new BdListTitle(context);

        mScrollView = new BdListScrollView(context);

        mListContentView = new BdBaseListContentView(context);
        mListContentView.setParentListView(this);
        mListContentView.setScrollview(mScrollView);
        LinearLayout.LayoutParams scrollView_rl = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mScrollView.addView(mListContentView, scrollView_rl);

        RelativeLayout.LayoutParams topFrame_rl = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The frame starts 2 dp above the bottom of the title so the two overlap; for example, a
        // 96 px title at density 2 gives a top margin of 96 - 4 = 92 px.
        topFrame_rl.topMargin = titleHeight - (int) (2 * mDensity);

        mScrollFrame = new BdListScrollFrame(context);
        mScrollFrame.addView(mScrollView);
        mUpdateView = new BdDragUpdateView(context);
        mScrollFrame.addView(mUpdateView);
        // Both loaded animations report to this view through the AnimationListener callbacks,
        // which is how the banner's visibility and its auto-hide timer are driven; the cast
        // requires the resources to be animation sets.
        mToastShowAnimation = (AnimationSet) AnimationUtils.loadAnimation(
                context, 2130968606);
        mToastShowAnimation.setAnimationListener(this);
        mToastHideAnimation = (AnimationSet) AnimationUtils.loadAnimation(
                context, 2130968607);
        mToastHideAnimation.setAnimationListener(this);
        // Banner height in px from the 28 dp constant, for example 42 px at density 1.5.
        int paramsHeight = (int) (UPDATETOAST_HEIGHT * mDensity);
        mUpdateToastView = new BdDragUpdateToastView(context);
        mUpdateToastView.setVisibility(View.INVISIBLE);
        mWaitPage = new BdRssWaitPage(getContext());
        mWaitPage.setVisibility(View.INVISIBLE);
        mScrollFrame.addView(mWaitPage);
        mRssErrorView = new BdRssErrorPage(getContext());
        mRssErrorView.setVisibility(View.INVISIBLE);
        mRssErrorView.setListener(this);
        mScrollFrame.addView(mRssErrorView);

        FrameLayout topFrame = new FrameLayout(context);
        // The frame is added before the title so the title draws on top of the 2 dp overlap.
        addView(topFrame, topFrame_rl);
        addView(mTitle, title_rl);
        topFrame.addView(mScrollFrame, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the scroll frame, so the banner overlays the top edge of the list.
        topFrame.addView(mUpdateToastView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, paramsHeight));

        // Runs last, once every child it recolours exists.
        checkDayOrNight();
    }

    /**
     * Usual entry point; the manager it sets is needed by the loading, refresh and layout-type
     * methods.
     */
    public BdBaseListView(Context context, BdBaseListManager aListModel) {
        this(context, null, 0);
        mListModel = aListModel;
    }

    public Handler getListHandler() {
        return handler;
    }

    public int getCurStyle() {
        return mCurStyle;
    }

    public BdBaseListManager getListManager() {
        return mListModel;
    }

    /**
     * Stores the style and recolours the title.
     */
    public void setCurStyle(int aCurStyle) {
        mCurStyle = aCurStyle;
        if (mTitle != null) {
            mTitle.checkDayOrNight();
        }
    }

    /**
     * Hides the banner at once, without the hide animation.
     */
    public void hideUpdateToastView() {
        if (mUpdateToastView != null) {
            mUpdateToastView.hideUpdateToastViewNoAnim();
        }
    }

    /**
     * The column count is static on BdBaseListContentView, so it changes for every content view;
     * orientations other than landscape and portrait keep the previous count. The content view is
     * then re-laid out and told the current visible window, from scrollY to scrollY plus the
     * viewport height.
     */
    public void onConfigurationChanged(Configuration aNewConfig) {
        if (mListContentView != null) {
            if (aNewConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                BdBaseListContentView.setColNum(BdBaseListContentView.H_COL_NUM);
            } else if (aNewConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                BdBaseListContentView.setColNum(BdBaseListContentView.V_COL_NUM);
            }
            mListContentView.notifyReLayout();
            mListContentView.onScrollChanged(mScrollView.getScrollY(),
                    mScrollView.getScrollY() + mScrollView.getMeasuredHeight());
        }
    }

    /**
     * Night theme puts one fixed colour on the scroll view, the frame and this view; day theme
     * uses a drawable resource. This overrides the background set in BdListScrollView's
     * constructor. The theme check is then passed on to the banner, the title, the content view
     * and the error page.
     */
    public void checkDayOrNight() {
        if (BdTheme.isNightThemeWithZeus()) {
            mScrollView.setBackgroundColor(-14078925);
            mScrollFrame.setBackgroundColor(-14078925);
            this.setBackgroundColor(-14078925);
        } else {
            mScrollView.setBackgroundResource(2131231049);
            mScrollFrame.setBackgroundResource(2131231049);
            this.setBackgroundResource(2131231049);
        }
        if (mUpdateToastView != null) {
            mUpdateToastView.checkDayOrNight();
        }
        if (mTitle != null) {
            mTitle.checkDayOrNight();
        }
        if (mListContentView != null) {
            mListContentView.checkDayOrNight();
        }
        if (mRssErrorView != null) {
            mRssErrorView.checkDayOrNight();
        }
    }

    /**
     * Called from the scroll view's settle check with the window that is visible once scrolling
     * has stopped.
     */
    public void onScrollFinish(int top, int bottom) {
        if (mListContentView != null) {
            mListContentView.onScrollFinish(top, bottom);
        }
    }

    /**
     * The item is stamped with the current list size only when a listener exists, and then
     * forwarded.
     */
    public void onItemClick(BdRssListItemData aItem) {
        if (mItemCLickListener != null) {
            aItem.setParentListNum(getListDataSize());
            mItemCLickListener.onBdRssListItemClicked(aItem);
        }
    }

    public void onChildItemClick(BdRssListItemData aItem) {
        if (mItemCLickListener != null) {
            mItemCLickListener.onChildItemClick(aItem);
        }
    }

    public void setListener(IBdRssListItemClickListener aListener) {
        this.mItemCLickListener = aListener;
    }

    /**
     * Null or empty titles are ignored, so the previous title stays.
     */
    public void setTitle(String aTitle) {
        if (!TextUtils.isEmpty(aTitle)) {
            mTitle.setTitle(aTitle);
        }
    }

    public List<BdRssListItemData> getListData() {
        return mListContentView != null ? mListContentView.getListData() : null;
    }

    /**
     * Returns 0 only after release() has cleared the content view.
     */
    public int getListDataSize() {
        return mListContentView != null ? mListContentView.getListData().size()
                : 0;
    }

    /**
     * Rebinds every item view from the cached data of the given channel.
     */
    public void notifyDataChanged(String aChannel) {
        if (mListContentView != null) {
            mListContentView.loadAllDataToItemView(aChannel);
        }
    }

    public void notifyDataAppend(List<BdRssListItemData> aList) {
        if (mListContentView != null) {
            mListContentView.loadAppendToItemView(aList);
        }
    }

    /**
     * Gives each item its 0-based index, so a list of 3 gets positions 0, 1 and 2, and stamps the
     * channel title when a manager is set.
     */
    public void setListPostion(List<BdRssListItemData> aList) {
        for (int i = 0; i < aList.size(); i++) {
            aList.get(i).setPosition(i);
            if(mListModel != null)
            aList.get(i).setChannelTitle(mListModel.getTitle());
        }
    }

    /**
     * Stamps only the channel title and leaves positions as they are; a null list or a missing
     * manager does nothing.
     */
    public void setListTitleToItem(List<BdRssListItemData> aList) {
        if (aList != null && mListModel != null) {
            for (int i = 0; i < aList.size(); i++) {
                aList.get(i).setChannelTitle(mListModel.getTitle());
            }
        }

    }

    /**
     * The order of the checks sets precedence: picture mode wins if several modes report true, and
     * the common layout is the fallback. The manager must be set before this is called.
     */
    public void checkLayoutType() {
        if (mListContentView != null) {
            if (mListModel.isPictureMode()) {
                mListContentView.setLayoutType(BdBaseListContentView.LAYOUT_TYPE_IMAGE);
            } else if (mListModel.isGuangjieMode()) {
                mListContentView.setLayoutType(BdBaseListContentView.LAYOUT_TYPE_IMAGE_TEXT);
            } else if (mListModel.isChihewanleMode()) {
                mListContentView.setLayoutType(BdBaseListContentView.LAYOUT_TYPE_CHIHEWANLE);
            } else if (mListModel.isVideoMode()) {
                mListContentView.setLayoutType(BdBaseListContentView.LAYOUT_TYPE_VIDEO);
            } else if (mListModel.isMusicMode()) {
                mListContentView.setLayoutType(BdBaseListContentView.LAYOUT_TYPE_MUSIC);
            } else {
                mListContentView.setLayoutType(BdBaseListContentView.LAYOUT_TYPE_COMMON);
            }
        }
    }

    /**
     * Has no null check, so it must not be called after release().
     */
    public void loadDataFromChannel(String aChannel) {
        mListContentView.loadAllDataToItemView(aChannel);
    }

    /**
     * The bottom is reached when the content height is at most scrollY plus the viewport height;
     * for example, 2000 <= 1300 + 700 triggers a load. Paging then needs the manager's permit, and
     * the footer spinner starts before loadData(0).
     */
    public void loadMoreData() {
        if (mScrollView != null
                && mScrollView.getChildAt(0).getHeight() <= mScrollView
                        .getScrollY()
                        + mScrollView.getMeasuredHeight()) {
            if (mListModel != null && mListModel.isPermitLoad()) {
                if (mListContentView != null) {
                    mListContentView.startLoadingView();
                }
                mListModel.loadData(0);
            }
        }
    }

    public void setLastModify(long update) {
        mUpdateView.setLastModify(update);
    }

    /**
     * With a channel set: a visible error page triggers refresh; otherwise, unless the wait page
     * is showing, the list scrolls to the top and a header refresh starts. With no channel,
     * refresh() runs, which acts only while the error page is visible. The manager must be
     * non-null.
     */
    public void refreshRssListView() {
        if (!TextUtils.isEmpty(mListModel.getChannel())) {
            if (mRssErrorView != null
                    && mRssErrorView.getVisibility() == View.VISIBLE) {
                refresh();
            } else if (mWaitPage == null
                    || mWaitPage.getVisibility() != View.VISIBLE) {
                if (mScrollFrame != null) {
                    mScrollFrame.scrollToTop();
                }
            }
        } else {
            refresh();
        }
    }

    /**
     * Acts only while the error page is shown. It swaps to the wait page and reloads 200 ms later;
     * the delayed task checks the manager again because release() may run in the meantime.
     */
    public void refresh() {
        if (mRssErrorView != null
                && mRssErrorView.getVisibility() == View.VISIBLE) {
            hideErrorView();
            showWaitPage();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListModel != null) {
                        mListModel.reLoadRssData();
                    }
                }
            }, 200);
        }
    }

    /**
     * The visibility checks make show and hide idempotent, so repeated calls from the handler are
     * harmless.
     */
    public void showErrorView() {
        if (mRssErrorView != null
                && mRssErrorView.getVisibility() != View.VISIBLE) {
            mRssErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorView() {
        if (mRssErrorView != null
                && mRssErrorView.getVisibility() == View.VISIBLE) {
            mRssErrorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The animation is started only when the page turns visible and stopped only when it turns
     * invisible, which keeps start and stop calls paired.
     */
    public void showWaitPage() {
        if (mWaitPage != null && mWaitPage.getVisibility() != View.VISIBLE) {
            mWaitPage.startAnimation();
            mWaitPage.setVisibility(View.VISIBLE);
        }
    }

    public void hideWaitPage() {
        if (mWaitPage != null && mWaitPage.getVisibility() == View.VISIBLE) {
            mWaitPage.stopAnimation();
            mWaitPage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the show animation ends the banner becomes VISIBLE and a hide is scheduled; any pending
     * hide is removed first, so only the most recent show sets the one-second timer. When the hide
     * animation ends the banner becomes INVISIBLE.
     */
    public void onAnimationEnd(Animation animation) {
        if (animation == mToastShowAnimation) {
            if (mUpdateToastView != null) {
                mUpdateToastView.setVisibility(View.VISIBLE);
                handler.removeMessages(MESSAGE_HIDE_UPDATETOAST);
                Message msg = handler.obtainMessage();
                msg.what = MESSAGE_HIDE_UPDATETOAST;
                handler.sendMessageDelayed(msg, UPDATETOAST_LENGTH);
            }
        } else if (animation == mToastHideAnimation) {
            if (mUpdateToastView != null) {
                mUpdateToastView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {

    }

    /**
     * Set to true by a refresh result and passed to the home manager; setDataUpdate can override
     * it.
     */
    private boolean mUpdate = false;

    /**
     * Reports to the home manager the id of the first item as the index, and the first non-empty
     * image URL scanning from the top. An empty list reports index 0 and a null URL; for items
     * whose images are "" and "a", the URL is "a" while the index is still the first item's id.
     */
    public void notifyMidNightUpdate() {
        if (mListContentView != null) {
            List<BdRssListItemData> list = mListContentView.getListData();
            String imgUrl = null;
            int index = 0;
            if (list != null && list.size() > 0) {
                BdRssListItemData itemData = list.get(0);
                index = itemData.getId();
                for (int i = 0; i < list.size(); i++) {
                    itemData = list.get(i);
                    if (!TextUtils.isEmpty(itemData.getImg())) {
                        imgUrl = itemData.getImg();
                        break;
                    }
                }
            }
            BdMidNightHomeManager manager = BdMidNightManager.getInstance()
                    .getView(getContext()).getMidNightHomeManager();
            if (manager != null && mListModel != null) {
                manager.updateBackFromContent(mListModel.getChannel(),
                        mCurStyle, imgUrl, index, mUpdate);
            }
        }
    }

    public void setDataUpdate(boolean aUpdate) {
        this.mUpdate = aUpdate;
    }

    /**
     * Has no null check, so it must not be called after release().
     */
    public void setImageShowMode(boolean aIsShow) {
        mListContentView.setImageShowMode(aIsShow);
    }

    public void onImageSwitchClick() {

    }

    /**
     * Banner height in dp, used by the constructor to size the banner.
     */
    private static final int UPDATETOAST_HEIGHT = 28;

    /**
     * Inner class so it can use the outer view's show and hide animations; its visibility is
     * switched by the outer onAnimationEnd.
     */
    public class BdDragUpdateToastView extends RelativeLayout {

        private final TextView mText;

        public BdDragUpdateToastView(Context context) {
            super(context);
            RelativeLayout.LayoutParams text_rl = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            text_rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            mText = new TextView(context);
            mText.setSingleLine();
            mText.setTextSize(14);
            // The background is the same in both themes; only the text colour changes in
            // checkDayOrNight.
            this.setBackgroundColor(0x72000000);
            addView(mText, text_rl);
            checkDayOrNight();
        }

        public void setText(String aText) {
            mText.setText(aText);
        }

        /**
         * Appends the count text resource to the number, so 5 becomes "5" followed by that text.
         */
        public void setTextNum(int aText) {
            mText.setText(aText + getResources().getString(
                    2131362900));
        }

        /**
         * Ignored while the banner is already VISIBLE, so a second result during the display
         * period does not restart it; the text is set before the animation starts.
         */
        public void showUpdateToastView(int num) {
            if (this.getVisibility() != View.VISIBLE) {
                setTextNum(num);
                if (mToastShowAnimation != null) {
                    startAnimation(mToastShowAnimation);
                }
            }
        }

        public void showUpdateToastView() {
            if (this.getVisibility() != View.VISIBLE) {
                mText.setText(2131362902);
                if (mToastShowAnimation != null) {
                    startAnimation(mToastShowAnimation);
                }
            }
        }

        /**
         * Always starts the hide animation if it exists; the banner only becomes INVISIBLE when
         * that animation ends.
         */
        public void hideUpdateToastView() {
            if (mToastHideAnimation != null) {
                startAnimation(mToastHideAnimation);
            }
        }

        public void hideUpdateToastViewNoAnim() {
            this.setVisibility(View.INVISIBLE);
        }

        public void checkDayOrNight() {
            if (BdTheme.isNightThemeWithZeus()) {
                mText.setTextColor(-5724249);
            } else {
                mText.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Delay in milliseconds between the end of the show animation and the automatic hide.
     */
    public static final int UPDATETOAST_LENGTH = 1000;

    /**
     * Title bar: a vertical layout holding a single centred title, with a centred accent bar and a
     * bottom rule painted in onDraw.
     */
    public class BdListTitle extends LinearLayout {

        private final TextView mTitle;

        private final View mLine;

        public BdListTitle(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            // Needed so a LinearLayout calls onDraw at all; without it the accent bar and the rule
            // would not be painted.
            this.setWillNotDraw(false);
            toppaint = new Paint();
            mLinePaint = new Paint();
            // 45 dp title row with 10 dp side margins and 4/6 dp top and bottom margins; at
            // density 2 the row is 90 px tall.
            int height = Math.round(45 * context.getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams title_ll = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, height);
            title_ll.gravity = Gravity.CENTER;
            title_ll.leftMargin = Math.round(10
                    * context.getResources().getDisplayMetrics().density);
            title_ll.rightMargin = Math.round(10
                    * context.getResources().getDisplayMetrics().density);
            title_ll.topMargin = Math.round(4 * mDensity);
            title_ll.bottomMargin = Math.round(6 * mDensity);

            mTitle = new TextView(context);
            mTitle.setSingleLine(true);
            mTitle.setTextSize(21);
            mTitle.setTextColor(-14606047);
            mTitle.setGravity(Gravity.CENTER);
            mTitle.setEllipsize(TextUtils.TruncateAt.END);

            LinearLayout.LayoutParams line_ll = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, 1);
            line_ll.leftMargin = Math.round(10
                    * context.getResources().getDisplayMetrics().density);
            line_ll.rightMargin = Math.round(10
                    * context.getResources().getDisplayMetrics().density);

            mLine = new View(context);
            mLine.setBackgroundColor(-2829100);

            this.addView(mTitle, title_ll);
        }

        /**
         * Paints reused on every draw; their colours are reset each time from the current theme.
         */
        Paint toppaint;

        Paint mLinePaint;

        /**
         * The accent bar is 81.333336 dp wide, centred and 4.5 dp tall. For a 720 px width at
         * density 2: width 360 dp, l = round((180 - 40.666668) * 2) = 279, r = 720 - 279 = 441, b
         * = round(9.0) = 9, so the bar spans 162 px.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (BdTheme.isNightThemeWithZeus()) {
                toppaint.setColor(-9161897);
                mLinePaint.setColor(637534208);
            } else {
                toppaint.setColor(-4508042);
                mLinePaint.setColor(-921103);
            }
            toppaint.setAntiAlias(true);
            toppaint.setStyle(Paint.Style.FILL);
            float lenth = 81.333336f;
            float width = getWidth() / mDensity;
            int l = Math.round(((width / 2) - (lenth / 2)) * mDensity);
            int b = Math.round(4.5f * mDensity);
            int r = getWidth() - l;

            // centered accent bar at the top edge
            canvas.drawRect(l, 0, r, b, toppaint);

            // The rule sits one density unit above the bottom edge, using BdResource's density
            // rather than mDensity.
            int line = (int) (1 * BdResource.getDensity());
            canvas.drawLine(0, getHeight() - line, getWidth(), getHeight()
                    - line, mLinePaint);
        }

        /**
         * Sets the title text colour and this bar's background from the current theme; the painted
         * bar and rule follow the theme in onDraw instead.
         */
        public void checkDayOrNight() {
            if (BdTheme.isNightThemeWithZeus()) {
                mTitle.setTextColor(-8947849);
                this.setBackgroundColor(-13750216);
            } else {
                this.setBackgroundColor(-592138);
                mTitle.setTextColor(-13750738);
            }
        }

        /**
         * Forwards to the outer content view, which must not have been released.
         */
        public void setImageShowMode(boolean aIsShow) {
            mListContentView.setImageShowMode(aIsShow);
        }

        public void setTitle(String aTitle) {
            mTitle.setText(aTitle);
        }
    }

    /**
     * Static pull-to-refresh header: a loading indicator to the left of a centred column with a
     * status line and a last-update line.
     */
    public static class BdDragUpdateView extends RelativeLayout {

        private final TextView mTitle;

        private final TextView mTimerView;

        private final BdRssListUpdateLoadingView mUpdateLoadingView;

        public BdDragUpdateView(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams mTitle_ll = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTitle_ll.bottomMargin = Math.round(4 * density);
            mTitle_ll.gravity = Gravity.CENTER;
            mTitle = new TextView(context);
            mTitle.setText(2131362854);
            mTitle.setTextColor(-5724249);
            mTitle.setTextSize(14);
            mTitle.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams mTimerView_ll = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mTimerView_ll.gravity = Gravity.CENTER;
            mTimerView = new TextView(context);
            mTimerView.setText(2131362901);
            mTimerView.setTextColor(-5724249);
            mTimerView.setTextSize(10);
            mTimerView.setGravity(Gravity.CENTER);

            LayoutParams list_iv = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            list_iv.rightMargin = (int) (16 * density);
            list_iv.addRule(CENTER_VERTICAL);

            mUpdateLoadingView = new BdRssListUpdateLoadingView(context);
            LayoutParams contentlv = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentlv.bottomMargin = Math.round(10 * density);
            contentlv.topMargin = Math.round(10 * density);
            contentlv.addRule(CENTER_IN_PARENT);
            // Id given to the text column so the indicator's LEFT_OF rule can find it; it must not
            // clash with another child id in this layout.
            int listid = 0x00001000;
            list_iv.addRule(LEFT_OF, listid);

            LinearLayout container = new LinearLayout(context);
            container.setId(listid);
            container.setOrientation(LinearLayout.VERTICAL);
            container.addView(mTitle, mTitle_ll);
            container.addView(mTimerView, mTimerView_ll);
            this.addView(mUpdateLoadingView, list_iv);
            this.addView(container, contentlv);
        }

        /**
         * Formats an epoch time in milliseconds with the pattern "MM月dd日 HH:mm" in the default
         * time zone and appends it to the last-update prefix; only a missing resource is caught.
         */
        public void setLastModify(long aUpdateTime) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "MM月dd日 HH:mm");
                String date = formatter.format(new Date(aUpdateTime));
                mTimerView.setText(getResources().getString(
                        2131362901) + " " + date);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Resets the status text and sets indicator mode 0; computeScroll calls this when the
         * frame returns to 0.
         */
        public void stopLoading() {
            mTitle.setText(2131362897);
            mUpdateLoadingView.changeLoadingMode(0);
        }

        /**
         * Mode 2 is set when a header refresh is triggered; the frame stops following the finger
         * while isLoading reports true.
         */
        public void startLoading() {
            mTitle.setText(2131362899);
            mUpdateLoadingView.changeLoadingMode(2);
        }

        /**
         * Mode 1 is set while the frame is pulled past the header height and not yet released.
         */
        public void readyLoading() {
            mTitle.setText(2131362898);
            mUpdateLoadingView.changeLoadingMode(1);
        }

        public boolean isLoading() {
            return mUpdateLoadingView.isLoading();
        }

    }

    /**
     * List scroll view: pages in more data at the bottom, reports a window around the viewport to
     * the content view, and polls to detect when scrolling has stopped.
     */
    public class BdListScrollView extends ScrollView {

        public static final int UPDATE_FLIP_DIS = 80;

        /**
         * Zero margin, so the settled window equals exactly the visible area.
         */
        public static final int LOAD_DIS = 0;

        /**
         * Scroll offset seen by the previous settle check.
         */
        private int currentY;

        public BdListScrollView(Context context) {
            super(context);
            this.setBackgroundColor(0xffffffff);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        public static final int MESSAGE_CHECK_SCROLLER = 0x10000;

        /**
         * Settle detection: each check compares the offset with the one seen by the previous
         * check. For offsets seen as 300, 340 and 340, the third check reports the window. The
         * handler does not reschedule itself; new checks come from scroll changes and finger
         * release.
         */
        private final Handler scrollHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MESSAGE_CHECK_SCROLLER:
                    // scrolling has stopped once the offset is unchanged since the last check
                    if (Math.abs(BdListScrollView.this.getScrollY()
                            - currentY) == 0) {
                        int dis = LOAD_DIS;

                        int top = BdListScrollView.this.getScrollY()
                                - dis;
                        int bottom = BdListScrollView.this.getScrollY()
                                + BdListScrollView.this.getMeasuredHeight()
                                + dis;
                        onScrollFinish(top, bottom);
                        removeMessages(MESSAGE_CHECK_SCROLLER);
                    }
                    currentY = BdListScrollView.this.getScrollY();
                    break;
                default:
                    break;
                }
            }
        };

        public static final int MESSAGE_CHECK_SCROLLER_DELAY = 10;

        /**
         * Schedules one settle check 10 ms later.
         */
        public void checkPic() {
            Message msg = scrollHandler.obtainMessage();
            msg.what = MESSAGE_CHECK_SCROLLER;
            scrollHandler.sendMessageDelayed(msg,
                    MESSAGE_CHECK_SCROLLER_DELAY);
        }

        /**
         * Direct scroll used by the frame to jump to the top.
         */
        public void realScrollTo(int l, int t) {
            this.scrollTo(l, t);
        }

        /**
         * Returns the y of the fifth item from the end, or -1 with five or fewer items; with 8
         * items it reads index 3.
         */
        public int getLastFiveItemTop() {
            int top = -1;
            List<BdRssListItemData> dataList = mListContentView
                    .getListData();
            int size = dataList.size();
            if (size > 5) {
                BdRssListItemData itemData = dataList.get(size - 1 - 4);
                top = itemData.getY();
            }
            return top;
        }

        /**
         * A settle check is queued when the finger lifts, because a release without a fling may
         * produce no further scroll change to trigger one.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            final int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP: {
                Message msg = scrollHandler.obtainMessage();
                msg.what = MESSAGE_CHECK_SCROLLER;
                scrollHandler.sendMessageDelayed(msg,
                        MESSAGE_CHECK_SCROLLER_DELAY);
            }
                break;
            default:
                break;
            }
            return super.onTouchEvent(ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }

        /**
         * At the bottom of the scroll range another page is requested if the manager permits. The
         * window passed on is widened by one viewport above and below: for a height of 800 at t =
         * 1000 it spans 200 to 2600. The update is posted so it runs after the scroll finishes,
         * and it queues a settle check.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (this.computeVerticalScrollRange() <= t
                    + this.getMeasuredHeight()) {
                if (mListModel != null && mListModel.isPermitLoad()) {
                    if (mListContentView != null) {
                        mListContentView.startLoadingView();
                    }
                    mListModel
                            .loadData(0);
                }
            }

            int top = 0;
            int dis = BdListScrollView.this.getMeasuredHeight();
            top = t - dis;

            int bottom = BdListScrollView.this.getMeasuredHeight() + t
                    + dis;

            final int scrollTop = top;
            final int scrollBottom = bottom;
            post(new Runnable() {
                public void run() {
                    if (mListContentView != null) {
                        mListContentView.onScrollChanged(scrollTop,
                                scrollBottom);
                        checkPic();
                    }
                }
            });

        }
    }

    /**
     * Container that moves itself vertically: a negative scrollY reveals the header laid out above
     * 0. It takes over touches to pull down for refresh and to push up at the bottom.
     */
    public class BdListScrollFrame extends FrameLayout {

        private final Scroller mScroller;

        /**
         * Set in onInterceptTouchEvent for a downward pull at the top of the list, and cleared on
         * finger up or cancel.
         */
        private boolean mDragMode;

        /**
         * Set for an upward drag once the list is scrolled to its bottom, and cleared on finger up
         * or cancel.
         */
        private boolean mDragMoreMode;

        private final int mTouchSlop;

        /**
         * Y of the previous event, used to compute each move delta.
         */
        private int mLastMotionY;

        /**
         * Y where the gesture went down; the pull must pass the touch slop measured from here.
         */
        private int mLastGestureY;

        public BdListScrollFrame(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context)
                    .getScaledTouchSlop();
            mScroller = new Scroller(context);
        }

        /**
         * Drives the Scroller started by snapToDestination; when the animation lands on 0 the
         * header is reset to its idle state.
         */
        @Override
        public void computeScroll() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                if (this.getScrollY() == 0 && mUpdateView != null) {
                    mUpdateView.stopLoading();
                }
                BdViewUtils.postInvalidate(this);
            }
        }

        /**
         * While neither the wait page nor the error page is showing, a move that is more than the
         * touch slop below the down point with the list at its top starts drag mode. For a slop of
         * 16, a move from 100 to 120 qualifies. An upward move with the list at its bottom starts
         * drag-more mode. Once either flag is set, later events go to this frame's onTouchEvent.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            boolean intercept = false;
            final int action = ev.getAction();
            int y = Math.round(ev.getY());
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastGestureY = y;
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isCanDrag()) {
                    if (mScrollView.getScrollY() <= 0) {
                        if (y - mLastGestureY > mTouchSlop) {
                            mDragMode = true;
                            break;
                        }
                    }
                    if (mScrollView.getHeight() + mScrollView.getScrollY() >= mListContentView
                            .getHeight()) {
                        if (y - mLastMotionY < 0)
                            mDragMoreMode = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
            }

            intercept = mDragMode || mDragMoreMode;
            return intercept;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int action = event.getAction();
            int y = Math.round(event.getY());
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is quartered for resistance: an 80 px downward move gives a delta of
                // -80 and scrolls -20 px. The arithmetic shift rounds toward negative infinity, so
                // -81 gives -21.
                int deltaY = mLastMotionY - y;
                deltaY = deltaY >> 2;

                // When dragging up while the frame is still pulled down, the delta is replaced by
                // exactly the amount that brings scrollY back to 0.
                if (mDragMoreMode) {
                    if (getScrollY() < 0) {
                        deltaY = -getScrollY();
                    }
                }

                // Pulled farther than the header height, for example scrollY -130 with a 120 px
                // header, means a release will refresh.
                if (getScrollY() < -mUpdateView.getHeight()) {
                    mUpdateView.readyLoading();
                }
                // While loading, the frame holds its position so the header stays open.
                if (!mUpdateView.isLoading()) {
                    scrollBy(0, deltaY);
                }
                mLastMotionY = y;
                break;
            // Release: if pulled past the header, a refresh starts with loadData(1) before
            // snapping, and snapToDestination then decides whether the header stays open.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDragMode = false;
                mDragMoreMode = false;
                if (getScrollY() < -mUpdateView.getHeight()) {
                    mUpdateView.startLoading();
                    mListModel
                            .loadData(1);
                }
                snapToDestination();
                break;
            }
            return super.onTouchEvent(event);
        }

        /**
         * Jumps the list to the top and measures the header with unspecified specs, so its height
         * is known even before layout. It then opens the frame by exactly that height, starts a
         * refresh with loadData(1) and queues a settle check. The manager must be set.
         */
        public void scrollToTop() {
            if (mScrollView.getScrollY() >= 0) {
                mScrollView.realScrollTo(0, 0);
                mUpdateView.measure(
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                scrollTo(0, -mUpdateView.getMeasuredHeight());
                mUpdateView.startLoading();
                mListModel.loadData(1);
                mScrollView.checkPic();
            }
        }

        /**
         * Only resets the list position, with no header and no loading.
         */
        public void scrollToTopWithoutLoad() {
            if (mScrollView.getScrollY() >= 0) {
                mScrollView.realScrollTo(0, 0);
            }
        }

        /**
         * dis is how far scrollY is past the fully open header. If the header is less than fully
         * open, or loading is permitted, the target is 0; otherwise the frame stops with the
         * header open. With a 120 px header, scrollY -200 and no permit, dis = -80, so the scroll
         * runs from -200 to -120. The duration in ms equals |scrollY|, here 200.
         */
        public void snapToDestination() {
            int dis = getScrollY() + mUpdateView.getHeight();
            if (dis > 0 || mListModel.isPermitLoad()) {
                dis = getScrollY();
            }
            mScroller.startScroll(0, getScrollY(), 0, -dis, Math.abs(getScrollY()));
            BdViewUtils.invalidate(this);
        }

        /**
         * The header gets the exact frame width and an unspecified height so it takes its natural
         * height; the other children get the frame's own measure specs.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final float density = getResources().getDisplayMetrics().density;

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int count = this.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = this.getChildAt(i);
                if (childView instanceof BdDragUpdateView) {
                    childView.measure(MeasureSpec.makeMeasureSpec(width,
                            MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                            MeasureSpec.getSize(heightMeasureSpec),
                            MeasureSpec.UNSPECIFIED));
                } else if (childView instanceof BdDragUpdateToastView) {
                    childView
                            .measure(
                                    widthMeasureSpec,
                                    MeasureSpec
                                            .makeMeasureSpec(
                                                    (int) (UPDATETOAST_HEIGHT * density),
                                                    MeasureSpec.EXACTLY));
                } else {
                    childView.measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }

        /**
         * Places the header in the band just above y = 0 and every other child at the origin with
         * its measured size, then forces the whole subtree to redraw.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            int count = this.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = this.getChildAt(i);
                if (childView instanceof BdDragUpdateView) {
                    // the pull-to-refresh header sits above the visible area
                    childView.layout(0, -childView.getMeasuredHeight(),
                            childView.getMeasuredWidth(), 0);
                } else {
                    childView.layout(0, 0, childView.getMeasuredWidth(),
                            childView.getMeasuredHeight());
                }
            }
            BdViewUtils.forceChildrenInvalidateRecursively(this);
        }

        /**
         * Dragging is blocked while the wait page or the error page covers the list.
         */
        protected boolean isCanDrag() {
            boolean result = true;
            boolean isWaitShow = (mWaitPage != null && mWaitPage.getVisibility() == View.VISIBLE);
            boolean isErrorShow = (mRssErrorView != null && mRssErrorView
                    .getVisibility() == View.VISIBLE);
            result = !(isWaitShow || isErrorShow);
            return result;
        }
    }

    /**
     * The toolbar's refresh button uses the same path as refreshRssListView.
     */
    @Override
    public void onRefreshClick() {
        refreshRssListView();
    }

    @Override
    public void onDownloadClick() {

    }

    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public void onShareClick(View aView) {

    }

    @Override
    public void onMenuClick(View aView) {

    }

    @Override
    public void onChangeTextSize() {

    }

    /**
     * Static, so the background work holds no reference to the list view; it keeps only the
     * channel and the items whose files are deleted in doInBackground, and the result is ignored.
     */
    public static class DelImageTask extends BdTask {

        private final String mChannel;

        private final List<BdRssListItemData> mDelList;

        public DelImageTask(Context aContext, String aChannel,
                List<BdRssListItemData> aDelList) {
            super(aContext);
            mChannel = aChannel;
            mDelList = aDelList;
        }

        @Override
        protected String doInBackground(String... params) {
            BdRssCacheTools.getInstance().delAllFile(mChannel, mDelList);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Detaches the animation listeners before dropping the animations, so late animation callbacks
     * no longer reach this view. The content view is released, and the manager is dropped so that
     * later handler messages, which check it, do nothing.
     */
    public void release() {
        if (mToastShowAnimation != null) {
            mToastShowAnimation.setAnimationListener(null);
            mToastShowAnimation.reset();
            mToastShowAnimation = null;
        }
        if (mToastHideAnimation != null) {
            mToastHideAnimation.setAnimationListener(null);
            mToastHideAnimation.reset();
            mToastHideAnimation = null;
        }
        if (mListContentView != null) {
            mListContentView.release();
            mListContentView = null;
        }
        mListModel = null;
    }

    /**
     * The error page's reload action leads to refresh, which swaps the error page for the wait
     * page and reloads.
     */
    @Override
    public void onReload() {
        refresh();
    }
}
