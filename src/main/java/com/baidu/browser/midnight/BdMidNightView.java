/*
 * Runs a stack of full-screen pages (a home page, channel lists, article or picture content pages
 * and a radar page) above a bottom toolbar that is created once and kept through clear(). A page
 * is pushed onto mViewStack and added as a child, either directly at index 0 or, with an
 * in-animation, just below the last child; going back pops the stack, re-adds the page beneath and
 * plays an out-animation on the page being left. onAnimationEnd finishes each animated step: it
 * removes the page being left, releases whatever owned a popped page, starts the data load of the
 * new top page and clears isRunning, which blocks overlapping transitions. Key presses, toolbar
 * buttons, event-manager states and list or content callbacks all feed into this same stack
 * handling.
 */
package com.baidu.browser.midnight;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.browser.core.event.BdEventManager;
import com.baidu.browser.core.event.IEventObserver;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.framework.BdFrame;
import com.baidu.browser.framework.BdPushToastManager;
import com.baidu.browser.framework.BdShowPopupToastManager;
import com.baidu.browser.framework.TabWindow;
import com.baidu.browser.framework.listener.BdHomeRssBridge;
import com.baidu.browser.framework.menu.BdMultiWindowsContentManager;
import com.baidu.browser.framework.multi.BdMultiTabs;
import com.baidu.browser.framework.multi.BdWindowManager;
import com.baidu.browser.home.homerss.BdHomeRssItemData;
import com.baidu.browser.midnight.base.BdBaseContentView;
import com.baidu.browser.midnight.base.BdBaseListManager;
import com.baidu.browser.midnight.base.BdBaseListView;
import com.baidu.browser.midnight.base.BdBasePopLayout;
import com.baidu.browser.midnight.base.BdBasePopManager;
import com.baidu.browser.midnight.base.IBdToolbarEventListener;
import com.baidu.browser.midnight.radar.BdRadarContentView;
import com.baidu.browser.midnight.radar.BdRadarNearby;
import com.baidu.browser.pictureviewer.base.BdPictureGallery;
import com.baidu.browser.pictureviewer.base.BdPictureManager;
import com.baidu.browser.pictureviewer.toolbar.BdPictureToolBar;
import com.baidu.browser.rss.BdRssCacheTools;
import com.baidu.browser.rss.BdRssListImageView;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.BdRssNetChangedManager;
import com.baidu.browser.rss.IBdRssContentListener;
import com.baidu.browser.rss.core.BdRssToolBar;
import com.baidu.browser.sailor.settings.BdSailorFeatureSettings;

import java.util.List;
import java.util.Stack;

/**
 * Implements the list, picture-toolbar, home-grid, RSS-toolbar, animation, RSS-content and
 * event-observer callbacks itself, so the views it creates and the singletons it registers with
 * all call back into this one object and its shared stack.
 */
public class BdMidNightView extends RelativeLayout implements BdBaseListView.IBdRssListItemClickListener,
        BdPictureToolBar.IBdPicToolBarListener, BdMidNightHomeManager.BdMidNightHomeGridItemClickListener, 
        BdRssToolBar.IBdBaseToolBarListener, Animation.AnimationListener, IBdRssContentListener, IEventObserver {

    // 切换动画
    private AnimationSet mInAnimation;

    // 退出动画
    private AnimationSet mOutAnimation;

    /**
     * Pages in navigation order; the top is the page back will leave. A page below the top is
     * often not a child view: switchToDisplayView and onAnimationEnd remove a covered page from
     * the layout but keep it here, and going back re-adds it.
     */
    private Stack<View> mViewStack = new Stack<View>();

    // midnight主页管理类
    private BdMidNightHomeManager mHomeManager;

    // 列表页管理类
    private BdBaseListManager mListManager;

    // 内容页管理类
    private BdBaseContentView mContentView;

    // toolbar高度
    private int mToolbarHeight = 0;

    /**
     * Set when an animated switch or an animated back step starts and cleared by the runnable that
     * onAnimationEnd posts. While it is true, switchToDisplayWithAnima, both branches of
     * switchBackFromDisplayView and onItemClick leave the stack unchanged, so a second tap during
     * an animation is dropped.
     */
    private boolean isRunning = false;

    // 记录返回列表按钮的频道信息
    private BdHomeRssItemData mBackHomeChannel;

    /**
     * The page being left by the running transition, handed from the switch methods to
     * onAnimationEnd, which removes it from the layout and sets it back to null.
     */
    private View oldView;

    /**
     * Worked out in onAnimationEnd: false only when the page covered by the last in-animation was
     * a radar page; passed on to the content view's startLoadData.
     */
    private boolean mIsNotRadar;

    // feed首页webbridage
    private BdHomeRssBridge mHomeBridge;

    /**
     * Added in the constructor as a bottom-aligned child; clear() skips it, and animated pages are
     * inserted at getChildCount() - 1 so a toolbar added as the last child keeps drawing over
     * them.
     */
    private BdRssToolBar mToolbar;

    public BdMidNightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(android.graphics.Color.WHITE);
        // Pages other than the content view get this height as their bottom margin so they end
        // above the toolbar; the content view uses a zero margin and runs under it.
        mToolbarHeight = (int) context.getResources().getDimension(R.dimen.rss_toolbar_height);

        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, mToolbarHeight);
        param.addRule(ALIGN_PARENT_BOTTOM);

        // The toolbar reports its button presses to this view through onBaseToolBarButtonClicked.
        mToolbar = new BdRssToolBar(context);
        mToolbar.setRssListener(this);
        // The animations must be loaded before any animated switch, because each switch method
        // only animates when its AnimationSet is non-null.
        initAnimation();

        addView(mToolbar, param);

        boolean loadimage = BdSailorFeatureSettings.getInstance().isLoadImage();
        // Passes the inverse of the sailor load-image setting to the list image view's static
        // mode, so it applies to every list image, not just this view.
        BdRssListImageView.setImageMode(!loadimage);

        // Four event-manager states are registered; onEventRecieved has a case for each of them,
        // and release() unregisters the same four.
        BdEventManager.getInstance().registerStateObserver(this, 1100);
        BdEventManager.getInstance().registerStateObserver(this, 2002);
        BdEventManager.getInstance().registerStateObserver(this, 2001);
        BdEventManager.getInstance().registerStateObserver(this, 2004);

        // Hands this view to the network-change manager singleton.
        BdRssNetChangedManager.getInstance().setMidNightView(this);
    }

    public BdMidNightView(Context context) {
        // Goes through the two-argument constructor to the three-argument one with null attributes
        // and style 0, so all set-up lives in the three-argument constructor.
        this(context, null);
    }

    public BdMidNightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 从资源文件中加载动画效果
     */
    public void initAnimation() {
        // The casts need both animation resources to have a set at their root. Both sets report to
        // this view, and onAnimationEnd tells them apart by identity.
        mInAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.bd_rss_animation_in);
        mInAnimation.setAnimationListener(this);
        mOutAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.bd_rss_animation_out);
        mOutAnimation.setAnimationListener(this);
    }

    /**
     * 显示子榜单的新闻内容页
     * 
     * @param aHomeChannel
     *            mid night首页频道
     * @param aItem
     *            新闻数据
     */
    public void showMidNightContentView(BdHomeRssItemData aHomeChannel, BdRssListItemData aItem) {
        boolean isPictureMode = false;
        // Remembered so that a back press on a lone content page can rebuild the channel list; see
        // the single-page branch of switchBackFromDisplayView.
        mBackHomeChannel = aHomeChannel;
        if (aHomeChannel != null && aHomeChannel.getRssType() != null) {
            // Picture mode only when the channel's RSS type is exactly "pic"; a null channel or a
            // null type leaves text mode.
            isPictureMode = aHomeChannel.getRssType().equals("pic");
        }
        // The content view is created on first use and then reused; it is dropped again after it
        // animates out, in reset() and in release(), and the next request builds a new one.
        if (mContentView == null) {
            mContentView = new BdBaseContentView(getContext());
            mContentView.setNoImg(BdSailorFeatureSettings.getInstance().isLoadImage());
            mContentView.setParentListener(BdMidNightView.this);
            mContentView.checkAndAddPictureGallery();
        }
        // aItem must not be null here, since it is dereferenced without a check, unlike in
        // showMidNightContentViewWithAnima.
        mContentView.loadRss(aItem, aItem.getParentListNum(), isPictureMode, true);

        // No animation: the current top page is removed from the layout but stays in the stack
        // beneath the content view, so a later back step can re-add it.
        View topView = null;
        if (mViewStack.size() > 0) {
            topView = mViewStack.peek();
        }
        switchToDisplayView(mContentView, topView);
        // The toolbar is hidden when the content view's current gallery is a picture gallery and
        // shown otherwise; the same choice is repeated in every place that shows the content view.
        if (mContentView.getCurrentGallery() instanceof BdPictureGallery) {
            hideToolBar();
        } else {
            showToolBar();
        }
        // Type 101 is also what onBdRssListItemClicked sets when the list is not in picture mode.
        mToolbar.setToolBarType(101);
    }

    /**
     * 显示内容页面
     *
     * @param aItem
     *            新闻item
     * @param isPictureMode
     *            是否是图集
     * @param aToolbarType
     *            toolbar类型
     */
    public void showMidNightContentViewWithAnima(BdRssListItemData aItem, boolean isPictureMode, int aToolbarType) {
        // Defaults aSingle to false, meaning more than one picture.
        showMidNightContentViewWithAnima(aItem, isPictureMode, aToolbarType, false);
    }

    /**
     * 显示内容页面
     *
     * @param aItem
     *            新闻item
     * @param isPictureMode
     *            是否是图集
     * @param aToolbarType
     *            toolbar类型
     * @param aSingle
     *            是否只有一张图片，true，只有一张，false，有多张
     */
    public void showMidNightContentViewWithAnima(final BdRssListItemData aItem,
            boolean isPictureMode, int aToolbarType, boolean aSingle) {
        if (mContentView == null) {
            mContentView = new BdBaseContentView(getContext());
            mContentView.setParentListener(BdMidNightView.this);
            mContentView.checkAndAddPictureGallery();
        }
        
        // mContentView is always non-null by this point, so only a null aItem skips preparing and
        // showing the page; the toolbar type below is still applied.
        if (mContentView != null && aItem != null) {
            mContentView.readyData(aItem,
                                   aItem.getListCount(),
                                   isPictureMode,
                                   aSingle);

            // If another transition is running this switch is ignored, yet the data prepared above
            // and the toolbar changes below still take effect.
            switchToDisplayWithAnima(mContentView);
            if (mContentView.getCurrentGallery() instanceof BdPictureGallery) {
                hideToolBar();
            } else {
                showToolBar();
            }
        }
        mToolbar.setToolBarType(aToolbarType);
    }

    /**
     * 隐藏toolbar
     */
    public void hideToolBar() {
        // Hiding is posted while showing is immediate, so a hide takes effect after the current
        // message finishes, even after a showToolBar call made later in the same pass. INVISIBLE
        // keeps the toolbar's layout space.
        post(new Runnable() {
            @Override
            public void run() {
                if (mToolbar != null) {
                    mToolbar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 显示toolbar
     */
    public void showToolBar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * @return BdBaseListManager
     */
    public BdBaseListManager getBaseListMgr() {
        return mListManager;
    }

    /**
     *
     * @return Stack<View>
     */
    public Stack<View> getViewStack() {
        // Returns the live stack itself; a caller that changes it bypasses the matching addView
        // and removeView calls made by this class.
        return mViewStack;
    }

    /**
     * 显示子榜单列表页面
     * 
     * @param aHomeChannel
     *            midnight首页频道
     */
    public void showMidNightListView(BdHomeRssItemData aHomeChannel) {
        // 子榜单列表页
        mListManager = new BdBaseListManager();
        BdBaseListView listView = mListManager.getView(getContext());
        listView.setListener(this);
        // Pushed on top of whatever the stack holds without removing any page; the single-page
        // back branch calls this after it has emptied the stack, so the list becomes the only
        // page.
        switchToDisplayView(listView, null);
        mListManager.loadRssData(aHomeChannel);
        // Type 100 is set here, the same type used for the home and radar pages.
        checkToolbarType();
    }

    /**
     * 显示midnight首页
     */
    public void showMidNightHomeView() {
        showMidNightHomeView(null);
    }

    /**
     * 显示mid night 主页面
     * @param aSexType
     */
    public void showMidNightHomeView(String aSexType) {
        // The home manager is created on first use in this method, in showRadarListView and in
        // getMidNightHomeManager, each time with this view as its listener.
        if (mHomeManager == null) {
            mHomeManager = new BdMidNightHomeManager(getContext());
            mHomeManager.setListener(this);
        }
        BdMidNightHomeView homeView = mHomeManager.getHomeView(aSexType);
        if (homeView.getParent() == null) {//防止view被加两次
            switchToDisplayView(homeView, null);
            // The update is posted with a 1 ms delay so it runs after this call returns and the
            // home view has been added.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHomeManager != null) {
                        mHomeManager.update(false);
                    }
                }}, 1L);
            mToolbar.setToolBarType(100);
        }

    }

    /**
     * 进入雷达界面
     */
    public void showRadarListView() {
        if (mHomeManager == null) {
            mHomeManager = new BdMidNightHomeManager(getContext());
            mHomeManager.setListener(this);
        }
        // The radar page comes from the home manager.
        BdRadarContentView radarContentView = mHomeManager.getRadarContentView(getContext());
        // 加勘探界面流量统计
        BdBrowserStatistics.getInstance().enterMidnightRadar();
        // If a transition is already running, the enter statistic above is still recorded but the
        // radar page is not shown.
        switchToDisplayWithAnima(radarContentView);
    }

    /**
     * 返回midnight主页view管理类
     *
     * @return mHomeManager
     */
    public BdMidNightHomeManager getMidNightHomeManager() {
        if (mHomeManager == null) {
            mHomeManager = new BdMidNightHomeManager(getContext());
            mHomeManager.setListener(this);
        }
        return mHomeManager;
    }

    /**
     * 设置Toolbar为首页类型
     */
    public void checkToolbarType() {
        if (mToolbar != null) {
            mToolbar.setToolBarType(100);
        }
    }

    /**
     * 显示pop上的浮层页面
     *
     * @param aView
     *            需要显示的浮层页面
     */
    public void showMidNightPopView(View aView) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A pop that is already showing (e.g. the text size pop when the menu key opens the menu)
        // only changes its content.
        if (indexOfChild(aView) < 0) {
            // Added as the last child, above the toolbar and every page and never pushed on the
            // stack; onKeyDown checks the last child first, so a BdBasePopLayout added here sees
            // key presses before the pages do.
            addView(aView, params);
        }
    }

    /**
     * 移除浮层页面
     *
     * @param aView
     *            需要移除的浮层页面
     */
    public void removeMidNightPopView(View aView) {
        // Any exception from removing the view is logged instead of thrown.
        try {
            if (aView != null) {
                int index = indexOfChild(aView);
                if (index >= 0) {
                    removeView(aView);
                }
            }
        } catch (Exception ex) {
            BdLog.printStackTrace(ex);
        }
    }

    /**
     * 带动画切换显示独立页面
     * 
     * @param aNewView
     *            要显示的新view
     */
    public void switchToDisplayWithAnima(View aNewView) {
        // While a previous transition runs the whole call is ignored: nothing is added or pushed.
        if (!isRunning) {
            isRunning = true;

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (aNewView instanceof BdBaseContentView) {
                // 设置marginBottom为零，显示动漫时，内容页和toolbar连接起来
                params.bottomMargin = 0;
            } else {
                params.bottomMargin = mToolbarHeight;
            }
            // Inserted just below the last child, which is the toolbar unless a pop view was added
            // after it, so the toolbar or pop view stays drawn over the page sliding in.
            addView(aNewView, getChildCount() - 1, params);

            // The previous top stays in the stack and is removed from the layout when the
            // in-animation ends; on an empty stack oldView is left as it was.
            if (mViewStack.size() > 0) {
                oldView = mViewStack.peek();
            }
            mViewStack.push(aNewView);

            // A list page shows its wait page while it animates in; its data load starts in
            // onAnimationEnd.
            if (aNewView instanceof BdBaseListView) {
                ((BdBaseListView) aNewView).showWaitPage();
            }

            if (mInAnimation != null) {
                aNewView.startAnimation(mInAnimation);
            }
        }
    }

    /**
     * 显示独立页面（不带动画）
     *
     * @param aNewView
     *            要显示的新view
     * @param aOldView
     *            要隐藏的旧view
     */
    public void switchToDisplayView(View aNewView, View aOldView) {
        // The old view is only removed from the layout; whether it stays in the stack is up to the
        // caller, as switchBackDisplayView pops it first and showMidNightContentView does not.
        if (aOldView != null) {
            removeView(aOldView);
        }

        // No isRunning check, so this also runs in the middle of an animation.
        mViewStack.push(aNewView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (aNewView instanceof BdBaseContentView) {
            // 设置marginBottom为零，显示动漫时，内容页和toolbar连接起来
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = mToolbarHeight;
        }
        // Index 0 puts the page at the bottom of the child order, under the toolbar and any pop
        // view.
        addView(aNewView, 0, params);
    }

    /**
     * 点击返回按钮做的操作
     * 
     * @return true，false
     */
    public boolean switchBackFromDisplayView() {
        View secondView;
        boolean result = false;
        // Three cases by stack size. With two or more pages it pops to the page beneath; with one
        // page it may rebuild a list or the home page; an empty stack returns false. While a
        // transition blocks the step it still returns true, so callers do not close the whole
        // view.
        if (mViewStack.size() > 1) {
            result = true;
            if (!isRunning) {
                isRunning = true;

                // The popped page becomes oldView; when the out-animation ends it is removed from
                // the layout and its owner released.
                oldView = mViewStack.pop();
                secondView = mViewStack.peek();

                // A list page being left is notified and its channel exit statistic recorded from
                // the current list manager.
                if (oldView instanceof BdBaseListView) {
                    ((BdBaseListView) oldView).notifyMidNightUpdate();

                    // 流量统计（midnight子榜单统计）
                    if (mListManager != null) {
                        BdBrowserStatistics.getInstance().exitMidnightChannel(mListManager.getChannel(), mListManager.getTitle());
                    }

                }
                // A content page is blanked and its error page and picture gallery hidden before
                // it animates out.
                if (oldView instanceof BdBaseContentView) {
                    ((BdBaseContentView) oldView).loadBlank();
                    ((BdBaseContentView) oldView).hideErrorPage();
                    ((BdBaseContentView) oldView).hidePicGallery();
                }

                // The toolbar type follows the page being revealed: type 100 for a list, home or
                // radar page; a revealed content page keeps the current type.
                if (secondView instanceof BdBaseListView) {
                    checkToolbarType();
                    ((BdBaseListView) secondView).hideUpdateToastView();
                } else if (secondView instanceof BdMidNightHomeView) {
                    mToolbar.setToolBarType(100);
                } else if (secondView instanceof BdRadarContentView) {
                    // A revealed radar page also scrolls back to its target item.
                    mToolbar.setToolBarType(100);
                    ((BdRadarContentView) secondView).scrollToDestItem();
                }

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                if (secondView instanceof BdBaseContentView) {
                    // 设置marginBottom为零，显示动漫时，内容页和toolbar连接起来
                    params.bottomMargin = 0;
                } else {
                    params.bottomMargin = mToolbarHeight;
                }
                // The revealed page was removed from the layout when it was covered; it must not
                // still have a parent here, since Android's addView rejects a view that already
                // has one. It goes in at index 0, under the departing page that animates out on
                // top.
                addView(secondView, 0, params);

                if (mOutAnimation != null) {
                    oldView.startAnimation(mOutAnimation);
                }
            }
        } else if (mViewStack.size() == 1) {
            result = true;
            if (!isRunning) {
                isRunning = true;

                oldView = mViewStack.pop();

                // With one page left there is nothing under it. A content page falls back to the
                // channel recorded by showMidNightContentView, and a list page falls back to the
                // home page. Any other page stays where it is and returns false so the caller
                // closes the whole view.
                if (oldView instanceof BdBaseContentView) {
                    // 内容页返回时，回到记录的频道列表页
                    if (mBackHomeChannel != null) {
                        ((BdBaseContentView) oldView).loadBlank();
                        ((BdBaseContentView) oldView).hideErrorPage();
                        ((BdBaseContentView) oldView).hidePicGallery();
                        // The stack was just emptied, so the rebuilt list becomes its only page
                        // and checkToolbarType sets type 100; the content page animates out above
                        // it.
                        showMidNightListView(mBackHomeChannel);

                        if (mOutAnimation != null) {
                            oldView.startAnimation(mOutAnimation);
                        }
                        // Cleared so that a later lone content page takes the branch that returns
                        // false and closes the view.
                        mBackHomeChannel = null;
                    } else {
                        result = false;
                        // The page is pushed back and the lock released, so the stack and layout
                        // are unchanged when false is returned.
                        mViewStack.push(oldView);
                        isRunning = false;
                    }
                } else if (oldView instanceof BdBaseListView) {
                    // The home page becomes the only page without animation, at index 0, while the
                    // list page animates out above it.
                    showMidNightHomeView();

                    // 流量统计（midnight子榜单统计）
                    if (mListManager != null) {
                        BdBrowserStatistics.getInstance().exitMidnightChannel(mListManager.getChannel(), mListManager.getTitle());
                    }

                    if (mOutAnimation != null) {
                        oldView.startAnimation(mOutAnimation);
                    }
                } else {
                    // Same restore as above for any other lone page, such as the home or radar
                    // page.
                    result = false;
                    mViewStack.push(oldView);
                    isRunning = false;
                }
            }
        }

        return result;
    }

    /**
     * 删除栈顶的View，显示下一层View
     *
     * @return true，false
     */
    public boolean switchBackDisplayView() {
        boolean result = false;
        if (mViewStack.size() > 1) {
            result = true;
            // Pops two and lets switchToDisplayView push the second back, so the stack shrinks by
            // one without animation: for [home, list, content] the content page is removed from
            // the layout, the list is re-added at index 0 and the stack becomes [home, list]. No
            // manager is released here.
            View topView = mViewStack.pop();
            View secondView = mViewStack.pop();

            switchToDisplayView(secondView, topView);
        }

        return result;
    }

    /**
     * 屏幕翻转
     *
     * @param aNewConfig
     *            config
     */
    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        if (mListManager != null) {
            mListManager.onConfigurationChanged(aNewConfig);
        }

        // Any pop layout from the pop manager is released on a configuration change.
        BdBasePopManager.getInstance().getView(getContext()).release();
    }

    @Override
    public void onBdRssListItemClicked(BdRssListItemData aItem) {
        // Item clicks come from list views whose listener is this view; nothing happens unless a
        // list manager exists.
        if (mListManager != null) {
            if (mContentView == null) {
                mContentView = new BdBaseContentView(getContext());
                mContentView.setParentListener(this);
                mContentView.checkAndAddPictureGallery();
            }
            
            if (aItem != null) {
                // Uses the item's parent list number and the list manager's picture mode.
                mContentView.readyData(aItem, aItem.getParentListNum(), mListManager.isPictureMode());

                switchToDisplayWithAnima(mContentView);
                if (mContentView.getCurrentGallery() instanceof BdPictureGallery) {
                    hideToolBar();
                } else {
                    showToolBar();
                }
            }

            // The toolbar type depends on the list's picture mode even when aItem is null and no
            // page was shown: 102 in picture mode, 101 otherwise.
            if (mListManager.isPictureMode()) {
                mToolbar.setToolBarType(102);
            } else {
                mToolbar.setToolBarType(101);
            }
        }
    }

    @Override
    public void onChildItemClick(BdRssListItemData aItemData) {
    }

    @Override
    public void onItemClick(BdMidNightGridItemModel aModel) {
        // Ignored during a transition, so a fast double tap on the home grid opens only one
        // channel.
        if (!isRunning) {
            BdHomeRssItemData channel = aModel.transferToRssChannel();
            // 分频道列表页
            mListManager = new BdBaseListManager();
            BdBaseListView listView = mListManager.getView(getContext());
            listView.setListener(this);
            // Loading the channel is requested before the page animates in; once the page is on
            // top, onAnimationEnd calls startLoadData on the same manager.
            mListManager.loadChannel(channel);
            // 流量统计
            BdBrowserStatistics.getInstance().enterMidnightChannel(mListManager.getChannel(), mListManager.getTitle());
            switchToDisplayWithAnima(listView);
            checkToolbarType();
        }
    }

    /**
     * 退出feed流卡
     * @param aBackHome
     */
    public void closeCurrentView(boolean aBackHome) {
        // Closing the whole view is delegated to the bridge, with aBackHome passed through
        // unchanged; without a bridge only the toast check below runs.
        if (mHomeBridge != null) {
            mHomeBridge.closeMidNightView(aBackHome);
        }
        // A push toast is shown only when the popup manager reports no popup shown yet and the
        // push manager asks for one; the popup manager's shown and showing flags are then both
        // set.
        if (!BdShowPopupToastManager.getInstanc().isShowOnePupView()
                && BdPushToastManager.getInstance().isNeedShowToast()) {
            BdShowPopupToastManager.getInstanc().showPushToast(BdBrowserActivity.getMySelf());
            BdShowPopupToastManager.getInstanc().setIsShowOnePupView(true);
            BdShowPopupToastManager.getInstanc().setIsShowingPushToast(true);
        }
    }

    /**
     * 按键处理
     *
     * @param keyCode
     *            keycode
     * @param event
     *            event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The last child gets the key first when it is a pop layout; the stack handling below runs
        // only if it does not consume the key.
        if (getChildCount() > 0) {
            View topView = getChildAt(getChildCount() - 1);
            if (topView instanceof BdBasePopLayout) {
                if (((BdBasePopLayout) topView).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        switch (keyCode) {
            // Menu toggles: an open menu pop is released, otherwise the menu opens for the top
            // page. The key is consumed in both cases, even with an empty stack.
            case KeyEvent.KEYCODE_MENU:
                if (BdBasePopManager.getInstance().getView(getContext()).isVisible()
                        && BdBasePopManager.getInstance().getView(getContext()).getType() == BdBasePopLayout.TYPE_POP_MENU) {
                    BdBasePopManager.getInstance().getView(getContext()).release();
                } else {
                    if (mViewStack.size() > 0) {
                        View topView = mViewStack.peek();
                        BdBasePopManager.getInstance().getView(getContext()).onMenuClick(topView);
                    }
                }
                return true;
            // Back first asks the top page, if it implements IBdToolbarEventListener; if the page
            // declines, the stack steps back, and only when that returns false is the whole view
            // closed. The key is always consumed.
            case KeyEvent.KEYCODE_BACK:
                if (mViewStack.size() > 0) {
                    View topView = mViewStack.peek();
                    if (topView instanceof IBdToolbarEventListener) {
                        if (((IBdToolbarEventListener) topView).onBackClick()) {
                            return true;
                        }
                    }
                }

                if (!switchBackFromDisplayView()) {
                    closeCurrentView(true);
                }
                return true;
        }
        // Every key other than menu and back is left to other handlers.
        return false;
    }

    public void onBaseToolBarButtonClicked(int aId) {
        // Every button id except 5 and 12 first closes the multi-tab panel if it is open,
        // including ids that have no case below.
        if (aId != 5 && aId != 12) {
            closeMulitTabs();
        }

        switch (aId) {
            // Same back handling as the back key, without the picture-manager cleanup done in
            // onBackButtonClicked.
            case 1:
                if (mViewStack.size() > 0) {
                    View topView = mViewStack.peek();
                    if (topView instanceof IBdToolbarEventListener) {
                        if (((IBdToolbarEventListener) topView).onBackClick()) {
                            break;
                        }
                    }
                }
                if (!switchBackFromDisplayView()) {
                    closeCurrentView(true);
                }
                break;
            case 2:
                // Sharing and the menu (case 4) act on the top page and do nothing with an empty
                // stack.
                if (mViewStack.size() > 0) {
                    View topView = mViewStack.peek();
                    BdBasePopManager.getInstance().getView(getContext()).onShareClick(topView);
                }
                break;
            // Refresh reaches only a top page that implements IBdToolbarEventListener.
            case 3:
                if (mViewStack.size() > 0) {
                    View topView = mViewStack.peek();
                    if (topView instanceof IBdToolbarEventListener) {
                        ((IBdToolbarEventListener)topView).onRefreshClick();
                    }
                }
                break;
            case 4:
                if (mViewStack.size() > 0) {
                    View topView = mViewStack.peek();
                    BdBasePopManager.getInstance().getView(getContext()).onMenuClick(topView);
                }
                break;
            // The toolbar switches from back to add only when clickMultiTabs returns true.
            case 5:
                if (BdMultiTabs.getInstance().clickMultiTabs()) {
                    mToolbar.changeBackToAdd();
                }
                break;
            case 6:
                BdBasePopManager.getInstance().getView(getContext()).onChangeTextSize();
                break;
            // The text-size and save-picture cases act on the content view only while it exists,
            // even when it is not the top page.
            case 7:
                if (mContentView != null) {
                    mContentView.increaseTextSize();
                }
                break;
            case 8:
                if (mContentView != null) {
                    mContentView.decreaseTextSize();
                }
                break;
            case 10:
                if (mContentView != null) {
                    mContentView.savePicture();
                }
                break;
            // Creates a window through the frame's window manager, passing the toolbar's
            // multi-window add view, or null if there is no toolbar.
            case 12:
               BdWindowManager vm = BdFrame.getInstance().getWindowManager();
               vm.createWindow(mToolbar != null? mToolbar.getMultiWindowAdd() : null);
               break;
        }

    }

    private void closeMulitTabs() {
        if (BdMultiTabs.getInstance().isOpen()) {
            BdMultiTabs.getInstance().closeMultiTabs();
        }
    }

    /**
     * 强制更新midnight数据
     */
    public void startUpdate() {
        if (mHomeManager != null) {
            mHomeManager.update(false);
        }
    }

    /**
     * 清除所有的View
     */
    public void clear() {
        // Empties the stack and removes every child but the toolbar, pop views included; the
        // managers and the content view are kept.
        mViewStack.clear();

        int count = getChildCount();
        // 倒序删除，避免删除后下标错位
        for (int i = count - 1; i >= 0; i--) {
            // The toolbar is skipped so it survives; everything else, pages and pop views alike,
            // is removed.
            if(getChildAt(i) instanceof BdRssToolBar ){
                continue;
            }
            removeView(getChildAt(i));
        }
    }

    /**
     * 栈顶为雷达页时，滚动到目标项
     */
    public void scrollToDestItem(){
        // Only a radar page on top is scrolled; any other top page, or an empty stack, is left
        // alone.
        if (mViewStack.size() > 0) {
            View topView = mViewStack.peek();
            if (topView instanceof BdRadarContentView) {
                ((BdRadarContentView) topView).scrollToDestItem();
            }
        }
    }

    /**
     * 流量统计，进入midnight主页面
     */
    public void startMidNightStatics() {
        // Picks what to report from the stack shape. With two or more pages a radar or list top
        // reports itself, and a content top reports the page beneath it; with one page a list
        // reports its channel and a content page reports mBackHomeChannel. A home page on top and
        // an empty stack report nothing.
        if (mViewStack.size() > 1) {
            View topView = mViewStack.peek();

            if (topView instanceof BdRadarContentView) {
                // 流量统计（R页面）
                BdBrowserStatistics.getInstance().enterMidnightRadar();
            } else if (topView instanceof BdBaseListView) {
                if (mListManager != null) {
                    // 流量统计（midnight子榜单统计）
                    BdBrowserStatistics.getInstance().enterMidnightChannel(mListManager.getChannel(), mListManager.getTitle());
                }
            } else if (topView instanceof BdBaseContentView) {
                // size - 2 is the page directly under the top; the branch only runs with at least
                // two pages.
                View secondView = mViewStack.get(mViewStack.size() - 2);

                if (secondView instanceof BdRadarContentView) {
                    // 流量统计（R页面）
                    BdBrowserStatistics.getInstance().enterMidnightRadar();
                } else if (secondView instanceof BdBaseListView) {
                    if (mListManager != null) {
                        // 流量统计（midnight子榜单统计）
                        BdBrowserStatistics.getInstance().enterMidnightChannel(mListManager.getChannel(), mListManager.getTitle());
                    }
                }
            }
        } else if (mViewStack.size() == 1) {
            View topView = mViewStack.peek();
            if (topView instanceof BdBaseListView) {
                if (mListManager != null) {
                    // 流量统计（midnight子榜单统计）
                    BdBrowserStatistics.getInstance().enterMidnightChannel(mListManager.getChannel(), mListManager.getTitle());
                }
            } else if (topView instanceof BdBaseContentView) {
                // A lone content page has no list beneath it, so the channel saved by
                // showMidNightContentView is reported, using its sid and title.
                if (mBackHomeChannel != null) {
                    // 流量统计（midnight子榜单统计）
                    BdBrowserStatistics.getInstance().enterMidnightChannel(mBackHomeChannel.getSid(), mBackHomeChannel.getTitle());
                }
            }
        }
    }

    /**
     * 流量统计，退出midnight主页面
     */
    public void stopMidNightStatics() {
        // Mirrors startMidNightStatics with the same choice of page, sending exit events instead
        // of enter events.
        if (mViewStack.size() > 1) {
            View topView = mViewStack.peek();

            if (topView instanceof BdRadarContentView) {
                // 流量统计（R页面）
                BdBrowserStatistics.getInstance().exitMidnightRadar();
            } else if (topView instanceof BdBaseListView) {
                if (mListManager != null) {
                    // 流量统计（midnight子榜单统计）
                    BdBrowserStatistics.getInstance().exitMidnightChannel(mListManager.getChannel(), mListManager.getTitle());
                }
            } else if (topView instanceof BdBaseContentView) {
                // The page under the content page decides which exit event is sent.
                View secondView = mViewStack.get(mViewStack.size() - 2);

                if (secondView instanceof BdRadarContentView) {
                    // 流量统计（R页面）
                    BdBrowserStatistics.getInstance().exitMidnightRadar();
                } else if (secondView instanceof BdBaseListView) {
                    if (mListManager != null) {
                        // 流量统计（midnight子榜单统计）
                        BdBrowserStatistics.getInstance().exitMidnightChannel(mListManager.getChannel(), mListManager.getTitle());
                    }
                }
            }
        } else if (mViewStack.size() == 1) {
            View topView = mViewStack.peek();
            if (topView instanceof BdBaseListView) {
                if (mListManager != null) {
                    // 流量统计（midnight子榜单统计）
                    BdBrowserStatistics.getInstance().exitMidnightChannel(mListManager.getChannel(), mListManager.getTitle());
                }
            } else if (topView instanceof BdBaseContentView) {
                if (mBackHomeChannel != null) {
                    // 流量统计（midnight子榜单统计）
                    BdBrowserStatistics.getInstance().exitMidnightChannel(mBackHomeChannel.getSid(), mBackHomeChannel.getTitle());
                }
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Each listener is detached before its animation is reset and dropped, so a reset cannot
        // call back into onAnimationEnd.
        if (mInAnimation != null) {
            mInAnimation.setAnimationListener(null);
            mInAnimation.reset();
            mInAnimation = null;
        }
        if (mOutAnimation != null) {
            mOutAnimation.setAnimationListener(null);
            mOutAnimation.reset();
            mOutAnimation = null;
        }

        // The stack is cleared but the child views are not removed here.
        mViewStack.clear();
        if (mHomeManager != null) {
            mHomeManager.release();
            mHomeManager = null;
        }

        if (mListManager != null) {
            mListManager.release();
            mListManager = null;
        }

        if (mContentView != null) {
            mContentView.release();
            mContentView = null;
        }

        mHomeBridge = null;
        BdBasePopManager.getInstance().release();
        
        // The cache is trimmed on every exit; the full release below depends on other windows.
        BdRssCacheTools.getInstance().clearCacheWhenExit();
        
        // The shared RSS cache is fully released only when no other tab window is of RSS type;
        // with one tab window or fewer the search is skipped and the cache is released.
        boolean hasRssWindow = false;
        if (BdMultiWindowsContentManager.getInstance().getTabWindowsCount()  > 1) {
            List<TabWindow> list = BdMultiWindowsContentManager.getInstance().getTabWindowList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null && list.get(i).getWindowType() == TabWindow.EWindowType.RSS) {
                        hasRssWindow = true;
                        break;
                    }
                }
            }
        }
        if (hasRssWindow == false) {
            BdRssCacheTools.getInstance().release();
        }
        // Unregisters the same four states the constructor registered, so no further events reach
        // this view.
        BdEventManager.getInstance().unregisterStateObserver(this, 1100);
        BdEventManager.getInstance().unregisterStateObserver(this, 2002);
        BdEventManager.getInstance().unregisterStateObserver(this, 2001);
        BdEventManager.getInstance().unregisterStateObserver(this, 2004);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The two animations are told apart by identity; both branches post their work instead of
        // running it inside the animation callback.
        if (animation.equals(mInAnimation)) {
            post(new Runnable() {

                @Override
                public void run() {
                    // Reset to true on every in-animation end and set to false only when the
                    // covered page was a radar page.
                    mIsNotRadar = true;
                    if (oldView != null) {

                        if (oldView instanceof BdRadarContentView) {
                            mIsNotRadar = false;
                        }
                        // The covered page leaves the layout but stays in the stack, so a back
                        // step can re-add it.
                        removeView(oldView);
                        oldView = null;
                    }
                    // Loading is posted a second time, so it runs after this runnable has removed
                    // the covered page and released the lock.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            if (mViewStack.size() > 0) {
                                View topView = mViewStack.peek();
                                // Only list, content and radar-nearby pages start loading here; a
                                // home page or any other top page loads nothing.
                                if (topView instanceof BdBaseListView) {
                                    if (mListManager != null) {
                                        mListManager.startLoadData();
                                    }
                                } else if (topView instanceof BdBaseContentView) {
                                    if (mContentView != null) {
                                        mContentView.startLoadData(mIsNotRadar);
                                    }
                                } else if (topView instanceof BdRadarNearby) {
                                    if (mHomeManager != null &&
                                            mHomeManager.getRadarManager() !=null) {
                                        mHomeManager.getRadarManager().getRadarNearbyData();
                                    }
                                }
                            }
                        }
                    });
                    // The lock is released before the posted load runs, so a new transition may
                    // start in between.
                    isRunning = false;
                }
            });
        } else if (animation.equals(mOutAnimation)) {
            // Out-animation end: the popped page is removed and its owner released, while the page
            // it revealed was already re-added by switchBackFromDisplayView.
            post(new Runnable() {

                @Override
                public void run() {
                    if (oldView != null) {
                        removeView(oldView);
                        // A list page releases and drops the list manager, a content page releases
                        // and drops the content view, and a radar page has its view released by
                        // the home manager's radar manager.
                        if (oldView instanceof BdBaseListView) {
                            if (mListManager != null) {
                                mListManager.release();
                                mListManager = null;
                            }
                        } else if (oldView instanceof BdBaseContentView) {
                            if (mContentView != null) {
                                mContentView.release();
                                mContentView = null;
                            }
                        } else if (oldView instanceof BdRadarContentView) {
                            if (mHomeManager != null) {
                                mHomeManager.getRadarManager().
                                    releaseRadarContentView();
                            }
                        }
                        oldView = null;
                    }
                    // Cleared even when there was no oldView, so the lock never stays set after an
                    // out-animation ends.
                    isRunning = false;
                }
            });
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * 获得底部栏
     *
     * @return 底部bar
     */
    public BdRssToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void setToolbarChange(int type) {
        if (mToolbar != null) {
            // The int is narrowed to a byte; the types set elsewhere in this class, 100 to 102,
            // pass through unchanged.
            mToolbar.setToolBarType((byte) type);
        }
    }

    public void onBackToList() {
        // The result is ignored: when there is nowhere to go back to, the page simply stays and
        // the view is not closed.
        switchBackFromDisplayView();
    }

    public void onSnifferComplete() {
    }

    @Override
    public void setPageNum(int aCurrent, int aTotal) {
        // The toolbar is updated only when either number differs from what it holds. The
        // comparison uses the unclamped value, so (7, 5) repeats the update even when the toolbar
        // already shows 5 of 5.
        if (mToolbar != null && (mToolbar.getmCurrentNum() != aCurrent || 
                mToolbar.getmTotalNum() != aTotal)) {
            int current = aCurrent;
            // The current page is capped at the total: (7, 5) is stored as 5 of 5, while (3, 5)
            // stays 3 of 5.
            if (current > aTotal) {
                current = aTotal;
            }
            mToolbar.setCurrentNum(current);
            mToolbar.setTotalNum(aTotal);
            BdViewUtils.postInvalidate(mToolbar);
        }
    }

    /**
     * 切换无图和有图模式
     *
     * @param aIsShow
     *            true，显示图片；false，不显示图片
     */
    public void changeImageMode(boolean aIsShow) {
        // Only parts that exist already are updated; the content view reads the load-image setting
        // again only when showMidNightContentView creates it.
        if (mContentView != null) {
            mContentView.setNoImg(aIsShow);
        }

        if (mListManager != null) {
            mListManager.getView(getContext()).setImageShowMode(aIsShow);
        }

        if (mHomeManager != null) {
            mHomeManager.changeImageMode(aIsShow);
        }

    }

    /**
     * 返回feed首页WebBridge
     *
     * @return mHomeBridge
     */
    public BdHomeRssBridge getHomeBridge() {
        return mHomeBridge;
    }

    /**
     * 设置feed首页web桥
     * @param aHomeBridge
     *            webbridage 引用
     */
    public void setHomeBridge(BdHomeRssBridge aHomeBridge) {
        mHomeBridge = aHomeBridge;
    }

    public void onEventRecieved(int aStateId, Bundle aBundle) {
        // Handles exactly the four states registered in the constructor: 1100 makes every existing
        // home, list and content part recheck day or night; 2001 and 2002 switch the toolbar
        // between back and add; 2004 refreshes its window number.
        switch (aStateId) {
            case 1100:
                if (mHomeManager != null) {
                    mHomeManager.checkDayOrNight();
                }
                if (mListManager != null) {
                    mListManager.getView(getContext()).checkDayOrNight();
                }
                if (mContentView != null) {
                    mContentView.checkDayOrNight();
                }
                break;
            case 2001:
                if (mToolbar != null) {
                    mToolbar.changeBackToAdd();
                }
                break;
            case 2002:
                if (mToolbar != null) {
                    mToolbar.changeAddToBack();
                }
                break;
            case 2004:
                if (mToolbar != null) {
                    mToolbar.refreshWindowNum();
                }
                break;
        }
    }

    /**
     * 获取当前显示的列表数据
     * @return 列表数据
     */
    public List<BdRssListItemData> getListItems() {
        // Returns null when no list manager exists, for example after the list animated out and
        // its manager was released.
        return mListManager != null ? mListManager.getView(getContext()).getListData() : null;
    }

    /**
     * 通知列表页加载当前频道数据
     */
    public void onNotifyLoadData() {
        if (mListManager != null) {
            // Does nothing when no list manager exists.
            mListManager.loadActiveChannelData();
        }
    }

    /**
     *
     * @return View
     */
    public View onGetListView() {
        return mListManager != null ? mListManager.getView(getContext()) : null;
    }

    /**
     * reset to home view
     */
    public void reset() {
        // Steps back one page without animation, and only when the stack holds two or more pages;
        // then sets toolbar type 100 and releases the content view, which the next content request
        // creates again.
        switchBackDisplayView();

        if (mToolbar != null) {
            mToolbar.setToolBarType(100);
        }

        if (mContentView != null) {
            mContentView.release();
            mContentView = null;
        }
    }

    public List<BdRssListItemData> getParentListItems() {
        return getListItems();
    }

    @Override
    public View getParentView() {
        return this;
    }

    public void onBackButtonClicked() {
        // Closes the multi-tab panel first, then follows the same back handling as the back key.
        closeMulitTabs();
        if (mViewStack.size() > 0) {
            View topView = mViewStack.peek();
            if (topView instanceof IBdToolbarEventListener) {
                if (((IBdToolbarEventListener) topView).onBackClick()) {
                    return;
                }
            }
        }

        if (!switchBackFromDisplayView()) {
            closeCurrentView(true);
        }
        // Reached on every path except when the top page consumes the back click, which returns
        // early.
        BdPictureManager.getInstance().destroy();
    }

    public void onShareButtonClicked() {
        // Closes the multi-tab panel before sharing the top page, as toolbar case 2 also does.
        closeMulitTabs();
        if (mViewStack.size() > 0) {
            View topView = mViewStack.peek();
            BdBasePopManager.getInstance().getView(getContext()).onShareClick(topView);
        }
    }

    public void onMenuButtonClicked() {
        // Unlike the share button, leaves the multi-tab panel open.
        if (mViewStack.size() > 0) {
            View topView = mViewStack.peek();
            BdBasePopManager.getInstance().getView(getContext()).onMenuClick(topView);
        }
    }


}
