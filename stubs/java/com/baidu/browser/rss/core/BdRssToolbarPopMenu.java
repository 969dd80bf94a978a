// Stand-in for the host browser's rss toolbar pop-up menu: a row of word items above the toolbar.
package com.baidu.browser.rss.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.browser.rss.BdRssListImageView;
import com.baidu.browser.rss.BdRssWebView;

public class BdRssToolbarPopMenu extends LinearLayout implements View.OnClickListener {

    /** A menu item was tapped: aPopMenuId is the menu type given to createPopMenu, aPopMenuItemId the item. */
    public interface IBdRssPopMenuClickListener {
        void onPopMenuItemClick(int aPopMenuId, int aPopMenuItemId);
    }

    /** One entry of the menu; a disabled entry is greyed and ignores taps. */
    public static class BdPopMenuItem extends TextView {

        private int mItemId;
        private boolean mDisable;

        public BdPopMenuItem(Context aContext, int aItemId, String aText) {
            super(aContext);
            mItemId = aItemId;
            setText(aText);
            setTextSize(14);
            setGravity(Gravity.CENTER);
            setDisable(false);
        }

        public int getItemId() {
            return mItemId;
        }

        public boolean isDisable() {
            return mDisable;
        }

        public void setDisable(boolean aDisable) {
            mDisable = aDisable;
            setTextColor(aDisable ? Color.LTGRAY : Color.WHITE);
        }
    }

    private static final int MENU_TEXT_SIZE = 101;
    private static final int MENU_PICTURE = 103;
    private static final int TOOLBAR_CONTENT = 101;

    private static final int ITEM_TEXT_BIGGER = 1;
    private static final int ITEM_TEXT_SMALLER = 2;
    private static final int ITEM_IMAGE_MODE = 3;
    private static final int ITEM_SAVE_PICTURE = 4;
    private static final int ITEM_REFRESH = 6;

    private IBdRssPopMenuClickListener mListener;
    private int mMenuType;
    private int mItemWidth;
    private boolean mOfflineDisabled;
    private boolean mTextSizeDisable;
    private BdPopMenuItem mTextSizeInc;
    private BdPopMenuItem mTextSizeDec;

    public BdRssToolbarPopMenu(Context aContext) {
        super(aContext);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xEE333333);
        mItemWidth = Math.round(80 * getResources().getDisplayMetrics().density);
        mTextSizeInc = new BdPopMenuItem(aContext, ITEM_TEXT_BIGGER, "A+");
        mTextSizeDec = new BdPopMenuItem(aContext, ITEM_TEXT_SMALLER, "A-");
    }

    /** The menu has no offline-download entry, so this is only remembered. */
    public void setOfflineDisabled(boolean aDisabled) {
        mOfflineDisabled = aDisabled;
    }

    public void setPopMenuClickListener(IBdRssPopMenuClickListener aListener) {
        mListener = aListener;
    }

    /**
     * 101: text size (1 bigger, 2 smaller); 103: picture page (3 images, 4 save picture, 6 refresh);
     * 102, 104 and others: 3 images, 6 refresh.
     */
    public void createPopMenu(BdRssToolBar aToolBar, int aType) {
        mMenuType = aType;
        removeAllViews();
        if (aType == MENU_TEXT_SIZE) {
            mTextSizeDisable = aToolBar == null || aToolBar.getToolBarType() != TOOLBAR_CONTENT;
            int size = BdRssWebView.getsTextSize();
            mTextSizeInc.setDisable(mTextSizeDisable || size >= 30);
            mTextSizeDec.setDisable(mTextSizeDisable || (size <= 10 && size != -1));
            addItem(mTextSizeInc);
            addItem(mTextSizeDec);
            return;
        }
        addItem(new BdPopMenuItem(getContext(), ITEM_IMAGE_MODE, isNoImage() ? "No images" : "Images"));
        if (aType == MENU_PICTURE) {
            addItem(new BdPopMenuItem(getContext(), ITEM_SAVE_PICTURE, "Save picture"));
        }
        addItem(new BdPopMenuItem(getContext(), ITEM_REFRESH, "Refresh"));
    }

    private void addItem(BdPopMenuItem aItem) {
        aItem.setOnClickListener(this);
        addView(aItem, new LayoutParams(mItemWidth, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View aView) {
        BdPopMenuItem item = (BdPopMenuItem) aView;
        if (!item.isDisable() && mListener != null) {
            mListener.onPopMenuItemClick(mMenuType, item.getItemId());
        }
    }

    /** Width in px of the menu built by the last createPopMenu. */
    public int getPopMenuWidth() {
        return getChildCount() * mItemWidth;
    }

    /** True when the text size cannot be changed (the page in front is not an article). */
    public boolean getTextSizeDisable() {
        return mTextSizeDisable;
    }

    public BdPopMenuItem getTextSizeIncItem() {
        return mTextSizeInc;
    }

    public BdPopMenuItem getTextSizeDecItem() {
        return mTextSizeDec;
    }

    /**
     * Despite the name this is true while images are SHOWN: the plug-in's toggle reads it, passes
     * its negation to setNoImageMode and, as "show images", to the midnight view, so only this
     * reading keeps the menu and the pages in step. It mirrors BdRssListImageView's global mode.
     */
    public static boolean isNoImage() {
        return !BdRssListImageView.isNoImageMode();
    }

    /** aShow: true shows images (see isNoImage). */
    public void setNoImageMode(boolean aShow) {
        BdRssListImageView.setImageMode(!aShow);
        for (int i = 0; i < getChildCount(); i++) {
            BdPopMenuItem item = (BdPopMenuItem) getChildAt(i);
            if (item.getItemId() == ITEM_IMAGE_MODE) {
                item.setText(aShow ? "No images" : "Images");
            }
        }
    }
}
