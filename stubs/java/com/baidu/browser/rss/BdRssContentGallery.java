// Stand-in for the host browser's rss article gallery: a title header over the article web view, swiped through the channel list.
package com.baidu.browser.rss;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.browser.skin.BdTheme;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BdRssContentGallery extends LinearLayout {

    /** Taps on media inside the article page. */
    public interface ClickImageListener {
        /** aJson: {"index":<tapped>,"images":["<url>",...]}. */
        void onClickImage(String aJson);

        /** aJson: {"url":"<video url>"}. */
        void onClickVideo(String aJson);
    }

    private TextView mTitle;
    private TextView mInfo;
    private BdRssWebView mWebView;
    private List<BdRssWebView> mWebViews = new ArrayList<BdRssWebView>();
    private List<BdRssListItemData> mListData;
    private BdRssListItemData mCurItem;
    private int mCurIndex;
    private BdRssContentView mParentView;
    private ClickImageListener mClickImageListener;
    private GestureDetector mDetector;

    public BdRssContentGallery(Context aContext) {
        super(aContext);
        setOrientation(VERTICAL);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        mTitle = new TextView(aContext);
        mTitle.setTextSize(20);
        mTitle.setPadding(pad, pad, pad, 0);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mInfo = new TextView(aContext);
        mInfo.setTextSize(12);
        mInfo.setTextColor(Color.GRAY);
        mInfo.setPadding(pad, pad / 3, pad, pad / 2);
        addView(mInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWebView = new BdRssWebView(aContext);
        mWebViews.add(mWebView);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mDetector = new GestureDetector(aContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                clickMedia();
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > 2 * Math.abs(vy)) {
                    showItem(mCurIndex + (vx < 0 ? 1 : -1));
                    return true;
                }
                return false;
            }
        });
        checkDayOrNight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent aEvent) {
        mDetector.onTouchEvent(aEvent);
        return super.dispatchTouchEvent(aEvent);
    }

    public void setClickImageListener(ClickImageListener aListener) {
        mClickImageListener = aListener;
    }

    public void setWebChromeClient(WebChromeClient aClient) {
        mWebView.setWebChromeClient(aClient);
    }

    public void setWebViewClient(WebViewClient aClient) {
        mWebView.setWebViewClient(aClient);
    }

    public void setParentView(BdRssContentView aView) {
        mParentView = aView;
    }

    public String getShareRssPageTitle() {
        if (mCurItem != null && !TextUtils.isEmpty(mCurItem.getTitle())) {
            return mCurItem.getTitle();
        }
        return mWebView.getTitle();
    }

    public String getShareRssPageURL() {
        if (mCurItem != null) {
            return mCurItem.getUrl();
        }
        return mWebView.getUrl();
    }

    public void hideTitle() {
        mTitle.setVisibility(GONE);
        mInfo.setVisibility(GONE);
    }

    public void showTitle() {
        mTitle.setVisibility(VISIBLE);
        mInfo.setVisibility(VISIBLE);
    }

    /** Shows the item's title over a blank page while the page slides in; loadUrl follows. */
    public void readyLoad(BdRssListItemData aItem) {
        mCurItem = aItem;
        bindTitle(aItem);
        loadBlank();
    }

    /** The channel list to swipe through; null for a single item. */
    public void setListData(List<BdRssListItemData> aList) {
        mListData = aList;
    }

    /** Loads only this item. */
    public void loadContentUrl(BdRssListItemData aItem) {
        mCurIndex = 0;
        load(aItem);
    }

    /** Loads the item at its place in the list given to setListData. */
    public void loadUrl(BdRssListItemData aItem) {
        mCurIndex = 0;
        if (mListData != null) {
            int index = aItem.getPosition();
            if (index < 0 || index >= mListData.size() || mListData.get(index) != aItem) {
                index = mListData.indexOf(aItem);
            }
            mCurIndex = Math.max(index, 0);
        }
        load(aItem);
    }

    public List<BdRssWebView> getWebViews() {
        return mWebViews;
    }

    private void showItem(int aIndex) {
        if (mListData != null && aIndex >= 0 && aIndex < mListData.size()) {
            mCurIndex = aIndex;
            load(mListData.get(aIndex));
        }
    }

    private void load(BdRssListItemData aItem) {
        mCurItem = aItem;
        bindTitle(aItem);
        if (mParentView != null) {
            mParentView.hideErrorPage();
            IBdRssContentListener listener = mParentView.getParentListener();
            if (listener != null) {
                listener.setPageNum(mCurIndex + 1, mListData != null ? mListData.size() : 1);
            }
        }
        mWebView.stopLoading();
        if (!TextUtils.isEmpty(aItem.getUrl())) {
            mWebView.loadUrl(aItem.getUrl());
        }
    }

    private void bindTitle(BdRssListItemData aItem) {
        mTitle.setText(aItem.getTitle());
        String info = "";
        if (!TextUtils.isEmpty(aItem.getSource())) {
            info = aItem.getSource();
        }
        if (!TextUtils.isEmpty(aItem.getDate())) {
            info = info.length() > 0 ? info + "  " + aItem.getDate() : aItem.getDate();
        }
        mInfo.setText(info);
    }

    /** A tap on an image of the page opens it in the picture viewer. */
    private void clickMedia() {
        WebView.HitTestResult hit = mWebView.getHitTestResult();
        if (mClickImageListener == null || hit == null || hit.getExtra() == null) {
            return;
        }
        if (hit.getType() == WebView.HitTestResult.IMAGE_TYPE
                || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            try {
                JSONObject json = new JSONObject();
                json.put("index", 0);
                json.put("images", new JSONArray().put(hit.getExtra()));
                mClickImageListener.onClickImage(json.toString());
            } catch (Exception e) {
                // a tap that cannot be described is ignored
            }
        }
    }

    public void reload() {
        if (mCurItem != null) {
            load(mCurItem);
        }
    }

    public void loadBlank() {
        mWebView.stopLoading();
        mWebView.loadUrl("about:blank");
    }

    public void setShowImage(boolean aShow) {
        for (BdRssWebView webView : mWebViews) {
            webView.getSettings().setLoadsImagesAutomatically(aShow);
            webView.getSettings().setBlockNetworkImage(!aShow);
        }
    }

    public void checkDayOrNight() {
        boolean night = BdTheme.isNightThemeWithZeus();
        setBackgroundColor(night ? 0xFF1C1E24 : Color.WHITE);
        mTitle.setTextColor(night ? 0xFF8A8F99 : 0xFF222222);
    }

    public void release() {
        for (BdRssWebView webView : mWebViews) {
            webView.stopLoading();
            removeView(webView);
            webView.destroy();
        }
        mWebViews.clear();
        mListData = null;
    }
}
