// Stand-in for the host browser's rss content page: the article gallery and the shared picture viewer, with an error page.
package com.baidu.browser.rss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.baidu.browser.pictureviewer.base.BdPictureCacheManager;
import com.baidu.browser.pictureviewer.base.BdPictureGallery;
import com.baidu.browser.pictureviewer.base.BdPictureManager;
import com.baidu.browser.pictureviewer.base.BdPictureRootView;
import com.baidu.browser.pictureviewer.base.BdPictureSet;
import com.baidu.browser.rss.core.BdRssErrorPage;
import com.baidu.browser.skin.BdTheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

public class BdRssContentView extends RelativeLayout {

    /** Chrome client of the article pages. */
    protected class BdRssChromeClient extends WebChromeClient {
        public BdRssChromeClient() {
        }
    }

    /** Shows the content view's error page when an article page fails to load. */
    protected static class BdRssWebViewClient extends WebViewClient {

        private BdRssContentView mContentView;

        public BdRssWebViewClient(BdRssContentView aContentView) {
            mContentView = aContentView;
        }

        @Override
        public void onReceivedError(WebView aView, WebResourceRequest aRequest, WebResourceError aError) {
            if (aRequest.isForMainFrame()) {
                mContentView.showErrorPage();
            }
        }
    }

    protected BdRssPictureBridge mPictureBridge;

    protected BdRssContentGallery mGallery;

    protected BdRssChromeClient mChromeClient;

    protected BdRssWebViewClient mWebViewClient;

    protected BdPictureGallery mPicGallery;

    /** 0 = article gallery in front, 1 = picture gallery in front. */
    protected int mCurrentGalleryType;

    private IBdRssContentListener mParentListener;

    private BdRssErrorPage mErrorPage;

    private boolean mShowImage = true;

    /** The picture viewer was opened on an image of an article; back returns to the article. */
    private boolean mPicFromArticle;

    public BdRssContentView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setBackgroundColor(Color.WHITE);
    }

    /** aJson: {"index":<tapped>,"images":["<url>",...]}; shows those pictures over the article. */
    protected void openPicGalleryWhenClickImage(String aJson) throws JSONException {
        JSONObject json = new JSONObject(aJson);
        JSONArray images = json.getJSONArray("images");
        BdPictureSet set = new BdPictureSet(null, mGallery != null ? mGallery.getShareRssPageTitle() : null);
        for (int i = 0; i < images.length(); i++) {
            set.addPic(new BdPictureSet.Pic(images.getString(i), null, 0));
        }
        set.setCurrentIndex(json.optInt("index", 0));
        if (mPicGallery == null) {
            return;
        }
        mPicGallery.setPicSet(set);
        mPicFromArticle = true;
        mCurrentGalleryType = 1;
        showPicGallery();
    }

    /** aJson: {"url":"<video url>"}; hands the video to a player. */
    protected void openPicGalleryWhenClickVideo(String aJson) throws JSONException {
        String url = new JSONObject(aJson).getString("url");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /** JavaScript on, images as setNoImg said, for every article web view. */
    protected void webviewSettings() {
        if (mGallery == null) {
            return;
        }
        for (BdRssWebView webView : mGallery.getWebViews()) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        mGallery.setShowImage(mShowImage);
    }

    protected IBdRssContentListener getParentListener() {
        return mParentListener;
    }

    public void setParentListener(IBdRssContentListener aListener) {
        mParentListener = aListener;
    }

    public void checkDayOrNight() {
        setBackgroundColor(BdTheme.isNightThemeWithZeus() ? 0xFF1C1E24 : Color.WHITE);
        if (mGallery != null) {
            mGallery.checkDayOrNight();
        }
        if (mErrorPage != null) {
            mErrorPage.checkDayOrNight();
        }
    }

    /** Reloads the article or the picture set in front. */
    protected void refresh() {
        hideErrorPage();
        if (mCurrentGalleryType == 1) {
            if (mPicGallery != null) {
                mPicGallery.reload();
            }
        } else if (mGallery != null) {
            mGallery.reload();
        }
    }

    /** Closes pictures opened from an article, or steps back from a followed link; false when there is nothing to undo. */
    protected boolean onBack() {
        if (mCurrentGalleryType == 1 && mPicFromArticle) {
            mPicFromArticle = false;
            mCurrentGalleryType = 0;
            hidePicGallery();
            mPicGallery.reset();
            return true;
        }
        if (mCurrentGalleryType == 0 && mGallery != null && mGallery.getWebViews().size() > 0) {
            BdRssWebView webView = mGallery.getWebViews().get(0);
            String url = mGallery.getShareRssPageURL();
            if (webView.canGoBack() && url != null && !url.equals(webView.getUrl())) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    public void hidePicGallery() {
        getPicRootView().setVisibility(View.GONE);
    }

    public void showPicGallery() {
        BdPictureRootView root = getPicRootView();
        root.setVisibility(View.VISIBLE);
        root.bringToFront();
    }

    private BdPictureRootView getPicRootView() {
        return BdPictureManager.getInstance().getRootView(getContext());
    }

    /** Downloads the picture on screen into BdPictureCacheManager's folder; runs off the UI thread. */
    protected boolean saveImage() {
        String url = BdPictureManager.getInstance().getCurrentPicUrl();
        if (url == null) {
            return false;
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "picture";
        }
        if (name.indexOf('.') < 0) {
            name += ".jpg";
        }
        File file = new File(BdPictureCacheManager.getInstance().getSavePath(), name);
        try {
            byte[] bytes = BdPictureGallery.readUrl(url);
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }

    /** aShow: true shows images in the article pages (the callers pass "images on"). */
    public void setNoImg(boolean aShow) {
        mShowImage = aShow;
        if (mGallery != null) {
            mGallery.setShowImage(aShow);
        }
    }

    /** The gallery in front: the picture gallery in picture mode, else the article gallery. */
    public View getCurrentGallery() {
        return mCurrentGalleryType == 1 ? mPicGallery : mGallery;
    }

    public void loadBlank() {
        if (mGallery != null) {
            mGallery.loadBlank();
        }
    }

    void showErrorPage() {
        if (mErrorPage == null) {
            mErrorPage = new BdRssErrorPage(getContext());
            mErrorPage.setListener(new BdRssErrorPage.IRssErrorPageListener() {
                @Override
                public void onReload() {
                    refresh();
                }
            });
            mErrorPage.checkDayOrNight();
            addView(mErrorPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mErrorPage.setVisibility(View.VISIBLE);
        mErrorPage.bringToFront();
    }

    public void hideErrorPage() {
        if (mErrorPage != null) {
            mErrorPage.setVisibility(View.GONE);
        }
    }

    /** Destroys the article web views; the shared picture viewer is detached, not destroyed. */
    public void release() {
        if (mGallery != null) {
            mGallery.release();
        }
        BdPictureRootView root = getPicRootView();
        if (root.getParent() == this) {
            removeView(root);
        }
        mParentListener = null;
    }

    public BdPictureGallery getPictureGallery() {
        return mPicGallery;
    }

    /** The channel list the content was opened from, or null. */
    public View getListView() {
        return mParentListener != null ? mParentListener.onGetListView() : null;
    }

    /** Asks the list for more items. */
    public void loadList() {
        if (mParentListener != null) {
            mParentListener.onNotifyLoadData();
        }
    }
}
