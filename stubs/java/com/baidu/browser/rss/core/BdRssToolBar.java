// Stand-in for the host browser's rss bottom toolbar: word buttons for back/new window, refresh, text size, save, share, windows and menu.
package com.baidu.browser.rss.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.browser.framework.menu.BdMultiWindowsContentManager;

public class BdRssToolBar extends LinearLayout implements View.OnClickListener {

    /** A toolbar button was tapped; aId is one of the BUTTON_ ids. */
    public interface IBdBaseToolBarListener {
        void onBaseToolBarButtonClicked(int aId);
    }

    /** Home page and channel list. */
    private static final int TYPE_HOME = 100;
    /** Article page. */
    private static final int TYPE_CONTENT = 101;
    /** Picture page. */
    private static final int TYPE_PICTURE = 102;

    private static final int BUTTON_BACK = 1;
    private static final int BUTTON_SHARE = 2;
    private static final int BUTTON_REFRESH = 3;
    private static final int BUTTON_MENU = 4;
    private static final int BUTTON_WINDOWS = 5;
    private static final int BUTTON_TEXT_SIZE = 6;
    private static final int BUTTON_TEXT_BIGGER = 7;
    private static final int BUTTON_TEXT_SMALLER = 8;
    private static final int BUTTON_SAVE_PICTURE = 10;
    private static final int BUTTON_NEW_WINDOW = 12;

    private IBdBaseToolBarListener mListener;
    private int mType = TYPE_HOME;
    private int mCurrentNum;
    private int mTotalNum;
    /** The back button shows "new window" while the multi-window panel is open. */
    private boolean mIsAdd;

    private TextView mBack;
    private TextView mRefresh;
    private TextView mTextSize;
    private TextView mTextSmaller;
    private TextView mTextBigger;
    private TextView mSavePicture;
    private TextView mPageNum;
    private TextView mShare;
    private TextView mWindows;
    private TextView mMenu;

    public BdRssToolBar(Context aContext) {
        super(aContext);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFF7F7F7);
        mBack = addButton("Back", BUTTON_BACK);
        mRefresh = addButton("Refresh", BUTTON_REFRESH);
        mTextSize = addButton("Aa", BUTTON_TEXT_SIZE);
        mTextSmaller = addButton("A-", BUTTON_TEXT_SMALLER);
        mTextBigger = addButton("A+", BUTTON_TEXT_BIGGER);
        mSavePicture = addButton("Save", BUTTON_SAVE_PICTURE);
        mPageNum = addButton("", 0);
        mPageNum.setClickable(false);
        mShare = addButton("Share", BUTTON_SHARE);
        mWindows = addButton("", BUTTON_WINDOWS);
        mMenu = addButton("Menu", BUTTON_MENU);
        refreshWindowNum();
        setToolBarType(TYPE_HOME);
    }

    private TextView addButton(String aText, int aId) {
        TextView button = new TextView(getContext());
        button.setText(aText);
        button.setTag(aId);
        button.setTextSize(13);
        button.setTextColor(Color.DKGRAY);
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    public void setRssListener(IBdBaseToolBarListener aListener) {
        mListener = aListener;
    }

    @Override
    public void onClick(View aView) {
        int id = (Integer) aView.getTag();
        if (aView == mBack && mIsAdd) {
            id = BUTTON_NEW_WINDOW;
        }
        if (mListener != null && id != 0) {
            mListener.onBaseToolBarButtonClicked(id);
        }
    }

    /** 100 home/list, 101 article (with page numbers and text size), 102 pictures (with page numbers and save). */
    public void setToolBarType(int aType) {
        mType = aType;
        boolean content = aType == TYPE_CONTENT;
        boolean picture = aType == TYPE_PICTURE;
        mRefresh.setVisibility(!content && !picture ? VISIBLE : GONE);
        mTextSize.setVisibility(content ? VISIBLE : GONE);
        mTextSmaller.setVisibility(content ? VISIBLE : GONE);
        mTextBigger.setVisibility(content ? VISIBLE : GONE);
        mSavePicture.setVisibility(picture ? VISIBLE : GONE);
        mPageNum.setVisibility(content || picture ? VISIBLE : GONE);
        showPageNum();
    }

    public int getToolBarType() {
        return mType;
    }

    /** Width in px of one button. */
    public int getButtonWidth() {
        return mBack.getMeasuredWidth();
    }

    /** The back button becomes "new window" (multi-window panel open). */
    public void changeBackToAdd() {
        mIsAdd = true;
        mBack.setText("New");
    }

    public void changeAddToBack() {
        mIsAdd = false;
        mBack.setText("Back");
    }

    /** Shows the number of open windows on the windows button. */
    public void refreshWindowNum() {
        mWindows.setText("[" + BdMultiWindowsContentManager.getInstance().getTabWindowsCount() + "]");
    }

    /** The "new window" control. */
    public View getMultiWindowAdd() {
        return mBack;
    }

    public int getmCurrentNum() {
        return mCurrentNum;
    }

    public int getmTotalNum() {
        return mTotalNum;
    }

    public void setCurrentNum(int aNum) {
        mCurrentNum = aNum;
        showPageNum();
    }

    public void setTotalNum(int aNum) {
        mTotalNum = aNum;
        showPageNum();
    }

    private void showPageNum() {
        mPageNum.setText(mTotalNum > 0 ? mCurrentNum + "/" + mTotalNum : "");
    }
}
