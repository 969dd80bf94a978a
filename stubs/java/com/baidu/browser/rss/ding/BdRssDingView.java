// Stand-in for the host browser's rss "ding" card: a block item's page rendered in a WebView, sized to its content.
package com.baidu.browser.rss.ding;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.skin.BdTheme;

public class BdRssDingView extends FrameLayout {

    private BdRssListItemData mItemData;
    private WebView mWebView;
    /** Content height in dp, 0 until the page has loaded. */
    private int mWebHeight;
    private boolean mHasLayout;
    private int mWebLeft;
    private int mWebTop;
    private int mWebRight;
    private int mWebBottom;

    public BdRssDingView(Context aContext, BdRssListItemData aItemData) {
        super(aContext);
        mItemData = aItemData;
        mWebView = new WebView(aContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView aView, String aUrl) {
                mWebHeight = aView.getContentHeight();
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkDayOrNight();
    }

    /** Loads the block's page (its url). */
    public void loadData() {
        if (!TextUtils.isEmpty(mItemData.getUrl())) {
            mWebView.loadUrl(mItemData.getUrl());
        }
    }

    /** Whether this card shows the block with that child sid. */
    public boolean isSameDing(String aChildSid) {
        return aChildSid != null && aChildSid.equals(mItemData.getChildSId());
    }

    public void checkDayOrNight() {
        setBackgroundColor(BdTheme.isNightThemeWithZeus() ? 0xFF25272E : 0xFFFFFFFF);
    }

    public void setHasLayout(boolean aHasLayout) {
        mHasLayout = aHasLayout;
    }

    /** Content height in dp; 0 until loaded. */
    public int getWebHeight() {
        return mWebHeight;
    }

    /** The rect the list gave the card, in list-content px. */
    public void setLayout(int aLeft, int aTop, int aRight, int aBottom) {
        mWebLeft = aLeft;
        mWebTop = aTop;
        mWebRight = aRight;
        mWebBottom = aBottom;
    }

    public int getWebLeft() {
        return mWebLeft;
    }

    public int getWebTop() {
        return mWebTop;
    }

    public int getWebRight() {
        return mWebRight;
    }

    public int getWebBottom() {
        return mWebBottom;
    }

    public void release() {
        mWebView.stopLoading();
        removeView(mWebView);
        mWebView.destroy();
    }
}
