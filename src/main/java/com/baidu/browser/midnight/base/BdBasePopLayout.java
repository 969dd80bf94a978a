/*
 * Shows the midnight feature's pop-up layer: either a toolbar menu anchored near the bottom, with
 * text size, image mode and other items, or a share action for the current page. onMenuClick and
 * onChangeTextSize pick a menu type and call showPopMenu, which builds the menu, positions it and
 * hands this layout to the midnight view. onShareClick fills the share fields from the clicked
 * view, then shares either an image URL directly or a fresh screenshot. mIsVisible and mType
 * record what is showing, and release detaches the layer again; menu items, the back key and
 * touches all reach release.
 */
package com.baidu.browser.midnight.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.framework.FrameWindow;
import com.baidu.browser.midnight.BdMidNightHomeView;
import com.baidu.browser.midnight.BdMidNightManager;
import com.baidu.browser.midnight.BdMidNightView;
import com.baidu.browser.midnight.radar.BdRadarContentView;
import com.baidu.browser.rss.BdRss;
import com.baidu.browser.rss.BdRssWebView;
import com.baidu.browser.rss.core.BdRssToolBar;
import com.baidu.browser.rss.core.BdRssToolbarPopMenu;
import com.baidu.browser.share.BdScreenshotInfo;
import com.baidu.browser.share.BdSharer;
import com.baidu.browser.share.BdViewShotListener;

/**
 * Acts both as the pop menu's click listener and as a toolbar event listener, so toolbar presses
 * and menu picks land in the same object.
 */
public class BdBasePopLayout extends RelativeLayout implements
        BdRssToolbarPopMenu.IBdRssPopMenuClickListener, IBdToolbarEventListener {

    /**
     * Built lazily by getToolBarMenu; the item-click and image-mode code read it directly and skip
     * their work while it is still null.
     */
    private BdRssToolbarPopMenu mToolbarPopMenu;
    public static final int TYPE_POP_SHARE = 100;
    public static final int TYPE_POP_TEXTSIZE = 101;
    public static final int TYPE_POP_MULTIWINDOW = 102;
    public static final int TYPE_POP_MENU = 103;
    /**
     * Values for mShareType, chosen in onShareClick from the clicked view's class;
     * TYPE_SHARE_HOMEVIEW (0) also serves as mType's idle value.
     */
    public static final int TYPE_SHARE_HOMEVIEW = 0;        // home view
    public static final int TYPE_SHARE_LIST = 1;            // list view
    public static final int TYPE_SHARE_WEBVIEW = 2;         // web view

    /**
     * Fetched from BdMidNightManager on each menu item click; changebrowserImageMode relies on it
     * having been set that way first.
     */
    private BdMidNightView mMidNightView;

    private int mToolbarHeight;
    private boolean mIsVisible;
    private int mShareType;
    private String mShareTitle;
    private String mShareUrl;
    /**
     * Holds TYPE_POP_SHARE, TYPE_POP_TEXTSIZE or TYPE_POP_MENU while something is shown, and
     * TYPE_SHARE_HOMEVIEW otherwise; TYPE_POP_MULTIWINDOW is never stored here, even when that
     * menu is shown.
     */
    private int mType;
    /**
     * Set by onShareClick when the page's share URL looks like an image, so showItemsScreenshot
     * sends that URL instead of taking a screenshot.
     */
    private boolean mHasImageUrl;

    public BdBasePopLayout(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFF);
        // The same dimension sets the menu's height here and its bottom margin in showPopMenu, so
        // the menu sits one such height above the bottom.
        mToolbarHeight = (int) context.getResources().getDimension(2131296457);
        mIsVisible = false;
        mType = TYPE_SHARE_HOMEVIEW;
    }

    public BdRssToolbarPopMenu getToolBarMenu() {
        // Created once and reused; offline is disabled, and clicks come back to
        // onPopMenuItemClick.
        if (mToolbarPopMenu == null) {
            mToolbarPopMenu = new BdRssToolbarPopMenu(getContext());
            mToolbarPopMenu.setOfflineDisabled(true);
            mToolbarPopMenu.setPopMenuClickListener(this);
        }
        return mToolbarPopMenu;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public int getType() {
        return mType;
    }

    public void showShareView(View aView) {
        // Clears any open menu first; no child is added here, because showItemsScreenshot carries
        // out the share.
        removeAllViews();
        // Share the image url directly, or a screenshot of the view.
        showItemsScreenshot(aView);
        mIsVisible = true;
        mType = TYPE_POP_SHARE;
    }

    public void showPopMenu(int aType) {
        // Each call rebuilds the layer: old children are dropped before the menu is re-created for
        // aType.
        removeAllViews();
        BdRssToolBar toolbar = BdMidNightManager.getInstance().getView(getContext()).getToolBar();

        RelativeLayout.LayoutParams popLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, mToolbarHeight);
        popLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        popLayout.bottomMargin = (int) getContext().getResources().getDimension(2131296457);

        // The menu is built before its width is read, because the left margin below depends on
        // that width.
        getToolBarMenu().createPopMenu(toolbar, aType);
        // Centers the menu on the toolbar's measured width, which is 0 until the toolbar has been
        // measured. For example, a 720 px toolbar and a 400 px menu give 160, and any type other
        // than text size then adds one button width, say 160 + 120 = 280.
        popLayout.leftMargin = (toolbar.getMeasuredWidth()
                - mToolbarPopMenu.getPopMenuWidth()) / 2;

        mType = TYPE_POP_TEXTSIZE;
        // Any type other than TYPE_POP_TEXTSIZE, including 104 from onMenuClick and
        // TYPE_POP_MULTIWINDOW, is recorded as TYPE_POP_MENU.
        if (aType != TYPE_POP_TEXTSIZE) {
            popLayout.leftMargin += toolbar.getButtonWidth();
            mType = TYPE_POP_MENU;
        }

        addView(getToolBarMenu(), popLayout);
        mIsVisible = true;
        // Handing this layout to the midnight view is what makes the menu appear; release reverses
        // it with removeMidNightPopView.
        BdMidNightManager.getInstance().getView(getContext()).showMidNightPopView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child consumes dismisses the layer, and returning true keeps the rest
        // of that gesture here, so release can run once per event.
        release();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back closes the layer and consumes the key; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            release();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void hideItemScreenshot() {
        if (BdScreenshotInfo.getInstance().getScreenshotPic() != null) {
            BdScreenshotInfo.getInstance().setScreenshotPic(null);
        }
        BdScreenshotInfo.getInstance().setOutStream(null);
    }

    public void showItemsScreenshot(View aView) {
        // Without an image URL, the view is captured first and the share is sent from the listener
        // once the capture ends. If the capture can't start, only a warning is logged and nothing
        // is shared.
        if (!mHasImageUrl) {
            BdViewShotListener listener = new BdViewShotListener() {

                @Override
                public void doViewCutFinish() {
                    int templateId;
                    // List and home shares use one template id, and web content uses the other.
                    if (mShareType == TYPE_SHARE_LIST) {
                        templateId = 2131362565;
                    } else if (mShareType == TYPE_SHARE_HOMEVIEW) {
                        templateId = 2131362565;
                    } else {
                        templateId = 2131362566;
                    }
                    BdSharer.getInstance().sendImageShare(getContext(),
                            BdScreenshotInfo.getInstance().getScreenshotPath(), templateId,
                            mShareTitle, mShareUrl, 1997, 0);
                    // The output stream is cleared after each send, and one share click is counted
                    // in the statistics.
                    BdScreenshotInfo.getInstance().setOutStream(null);
                    BdBrowserStatistics.getInstance().clickShareBtn("02");

                }
            };
            if (!BdSharer.getInstance().doCurrentPageScreenshot(aView, listener)) {
                BdLog.w("doCurrentPageScreenshot fail.");
            }
        } else {
            // Here the screenshot path already holds the image URL set in onShareClick, so the
            // share goes out at once.
            int templateId;
            if (mShareType == TYPE_SHARE_LIST) {
                templateId = 2131362565;
            } else if (mShareType == TYPE_SHARE_HOMEVIEW) {
                templateId = 2131362565;
            } else {
                templateId = 2131362566;
            }
            BdSharer.getInstance().sendImageShare(getContext(),
                    BdScreenshotInfo.getInstance().getScreenshotPath(), templateId,
                    mShareTitle, mShareUrl, 1997, 0);
            BdScreenshotInfo.getInstance().setOutStream(null);
            BdBrowserStatistics.getInstance().clickShareBtn("02");
        }
    }

    @Override
    public void onPopMenuItemClick(int aPopMenuId, int aPopMenuItemId) {
        // Refreshed on every click, so the cases below and changebrowserImageMode act on the
        // current midnight view.
        mMidNightView = BdMidNightManager.getInstance().getView(getContext());
        switch (aPopMenuItemId) {
            case 1:
                // Items 1 and 2 do nothing while the menu is null or reports text size as
                // disabled.
                if (mToolbarPopMenu != null && mToolbarPopMenu.getTextSizeDisable()
                        || mToolbarPopMenu == null) {
                    break;
                }
                // Item 1 keeps BdRssWebView's text size under an upper bound of 30. At 30 or more
                // it only disables the increase item. Otherwise it re-enables decrease, disables
                // increase if one 2-point step reaches the bound (28 + 2 = 30), and forwards code
                // 7 to the midnight view.
                if (BdRssWebView.getsTextSize() >= 30) {
                    mToolbarPopMenu.getTextSizeIncItem().setDisable(true);
                } else {
                    mToolbarPopMenu.getTextSizeDecItem().setDisable(false);
                    if (BdRssWebView.getsTextSize() + 2 >= 30) {
                        mToolbarPopMenu.getTextSizeIncItem().setDisable(true);
                    } else {
                        mToolbarPopMenu.getTextSizeIncItem().setDisable(false);
                    }
                    mMidNightView.onBaseToolBarButtonClicked(7);
                }
                break;

            case 2:
                if (mToolbarPopMenu != null && mToolbarPopMenu.getTextSizeDisable()
                        || mToolbarPopMenu == null) {
                    break;
                }
                // Item 2 mirrors item 1 with a lower bound of 10, and a size of -1 never counts as
                // at the bound. For example, at 12, 12 - 2 = 10 disables decrease before code 8 is
                // forwarded.
                if (BdRssWebView.getsTextSize() <= 10 && BdRssWebView.getsTextSize() != -1) {
                    mToolbarPopMenu.getTextSizeDecItem().setDisable(true);
                } else {
                    mToolbarPopMenu.getTextSizeIncItem().setDisable(false);
                    if (BdRssWebView.getsTextSize() - 2 <= 10 && BdRssWebView.getsTextSize() != -1) {
                        mToolbarPopMenu.getTextSizeDecItem().setDisable(true);
                    } else {
                        mToolbarPopMenu.getTextSizeDecItem().setDisable(false);
                    }
                    mMidNightView.onBaseToolBarButtonClicked(8);
                }
                break;

            case 3:
                // Items 3, 4 and 6 act once and then close the layer; any other id is ignored.
                changebrowserImageMode();
                release();
                break;

            case 4:
                mMidNightView.onBaseToolBarButtonClicked(10);
                release();
                break;

            case 6:
                mMidNightView.onBaseToolBarButtonClicked(3);
                release();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefreshClick() {
    }

    @Override
    public void onDownloadClick() {
    }

    @Override
    public void onImageSwitchClick() {
    }

    @Override
    public void onShareClick(View aView) {
        // Reset on each share so a previous image URL never carries over.
        mHasImageUrl = false;
        // Home and radar pages share a fixed title string and an empty URL.
        if (aView instanceof BdMidNightHomeView || aView instanceof BdRadarContentView) {
            mShareType = TYPE_SHARE_HOMEVIEW;
            mShareTitle = getResources().getString(2131362621);
            mShareUrl = "";
        } else if (aView instanceof BdBaseListView) {
            mShareType = TYPE_SHARE_LIST;
            mShareTitle = ((BdBaseListView) aView).getListManager().getTitle();
            // List shares send the channel prefixed with sid_ in place of a URL.
            mShareUrl = "sid_" + ((BdBaseListView) aView).getListManager().getChannel();
        } else if (aView instanceof BdBaseContentView) {
            mShareType = TYPE_SHARE_WEBVIEW;
            mShareTitle = ((BdBaseContentView) aView).getShareTitle();
            // The space is appended before the length check, so it counts toward the 60.
            mShareTitle = mShareTitle + " ";
            mShareUrl = ((BdBaseContentView) aView).getShareUrl();
            if (!TextUtils.isEmpty(mShareUrl)) {
                // The match is case-sensitive and can fall anywhere in the URL, so a query that
                // holds .png also counts.
                if (mShareUrl.contains(".jpg") || mShareUrl.contains(".png") || mShareUrl.contains(".jpeg") || mShareUrl.contains(".bmp")) {
                    BdScreenshotInfo.getInstance().setScreenshotPath(mShareUrl);
                    mHasImageUrl = true;
                }
            }
            // Titles over 60 characters become their first 50 characters plus six dots, 56 in all.
            // For example, a 70-character title plus its space (71) is cut to 56.
            if (mShareTitle.length() > 60) {
                mShareTitle = mShareTitle.substring(0, 50) + "......";
            }
        }
        // For a view of none of these classes, the share fields keep their previous values.
        showShareView(aView);
    }

    @Override
    public boolean onBackClick() {
        return false;
    }

    public void release() {
        // Restores the idle state the constructor sets and detaches this layout from the midnight
        // view.
        removeAllViews();
        mIsVisible = false;
        mType = TYPE_SHARE_HOMEVIEW;
        BdMidNightManager.getInstance().getView(getContext()).removeMidNightPopView(this);
    }

    @Override
    public void onMenuClick(View aView) {
        // Home, list and radar pages get menu type 104. Content pages get TYPE_POP_MULTIWINDOW
        // when the toolbar type is 101 and TYPE_POP_MENU otherwise, and any other view passes 0.
        int aType = 0;
        BdRssToolBar toolbar = BdMidNightManager.getInstance().getView(getContext()).getToolBar();
        if (aView instanceof BdMidNightHomeView) {
            aType = 104;
        } else if (aView instanceof BdBaseListView) {
            aType = 104;
        } else if (aView instanceof BdBaseContentView) {
            if (toolbar.getToolBarType() == 101) {
                aType = TYPE_POP_MULTIWINDOW;
            } else {
                aType = TYPE_POP_MENU;
            }
        } else if (aView instanceof BdRadarContentView) {
            aType = 104;
        }
        showPopMenu(aType);
    }

    @Override
    public void onChangeTextSize() {
        showPopMenu(TYPE_POP_TEXTSIZE);
    }

    public void changebrowserImageMode() {
        // Flips the static no-image flag through the menu, tells the midnight view and
        // FrameWindow, then re-reads the flag for BdRss. It does nothing before the menu exists
        // and needs mMidNightView, which onPopMenuItemClick sets before calling here.
        if (mToolbarPopMenu != null) {
            boolean isNoImage = BdRssToolbarPopMenu.isNoImage();
            mToolbarPopMenu.setNoImageMode(!isNoImage);
            mMidNightView.changeImageMode(!isNoImage);
            FrameWindow.getMyself().clickNoImage();
            BdRss.getInstance().onChangeImageMode(BdRssToolbarPopMenu.isNoImage());
        }
    }

}
