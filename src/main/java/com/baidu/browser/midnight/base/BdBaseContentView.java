/*
 * Shows one RSS item either as a web article in a content gallery or as pictures in a picture
 * gallery shared through BdPictureManager, and mCurrentGalleryType records which one is active (1
 * for pictures, 0 for articles). The constructor builds the web gallery with its clients and click
 * listener, adds it above a toolbar-height bottom margin, then moves the shared picture root view
 * into this view. Callers can either call readyData and then startLoadData, which first store the
 * item, total and mode and switch the display and then load, or call loadRss to switch and load in
 * one step. Share title, share URL and current picture data are read from whichever gallery is
 * active.
 */
package com.baidu.browser.midnight.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.browser.core.BdTask;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.midnight.BdMidNightView;
import com.baidu.browser.pictureviewer.base.BdPictureCacheManager;
import com.baidu.browser.pictureviewer.base.BdPictureGallery;
import com.baidu.browser.pictureviewer.base.BdPictureListItemData;
import com.baidu.browser.pictureviewer.base.BdPictureManager;
import com.baidu.browser.pictureviewer.base.BdPictureRootView;
import com.baidu.browser.rss.BdRssCacheTools;
import com.baidu.browser.rss.BdRssContentGallery;
import com.baidu.browser.rss.BdRssContentView;
import com.baidu.browser.rss.BdRssListItemData;

/**
 * Acts as its own toolbar listener; only refresh and back have behaviour here, and the other
 * toolbar callbacks are empty.
 */
public class BdBaseContentView extends BdRssContentView implements
        IBdToolbarEventListener {

    /**
     * Item saved by readyData for the later startLoadData; while it is null, startLoadData does
     * nothing.
     */
    private BdRssListItemData mItem;

    /**
     * Total passed on to the picture manager's loadUrl in picture mode.
     */
    private int mTotal;

    private boolean mPictureMode;

    /**
     * When true, only the item's own content is loaded, without the channel's cached list.
     */
    private boolean mIsSingle;

    public BdBaseContentView(Context context) {
        // Delegates with null attributes, so both constructors build the same view.
        this(context, null);
    }

    public BdBaseContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The bridge, gallery and clients are inherited fields; they are created here before the
        // gallery is configured with them.
        mPictureBridge = new BdBasePictureBridge(context);
        mPictureBridge.setContentView(BdBaseContentView.this);
        mGallery = new BdRssContentGallery(context);
        mChromeClient = new BdRssChromeClient();
        mWebViewClient = new BdRssWebViewClient(this);
        // Exceptions from opening the picture gallery on an image or video click are caught and
        // logged, so a bad payload from the page does not escape the listener callback.
        mGallery.setClickImageListener(new BdRssContentGallery.ClickImageListener() {

            @Override
            public void onClickImage(String aJson) {
                try {
                    openPicGalleryWhenClickImage(aJson);
                } catch (Exception e) {
                    BdLog.printStackTrace(e);
                }
            }

            @Override
            public void onClickVideo(String aJson) {
                try {
                    openPicGalleryWhenClickVideo(aJson);
                } catch (Exception e) {
                    BdLog.printStackTrace(e);
                }
            }
        });
        mGallery.setWebChromeClient(mChromeClient);
        mGallery.setParentView(this);
        mGallery.setWebViewClient(mWebViewClient);

        webviewSettings();

        // leave room for the toolbar at the bottom
        int toolbarHeight = (int) context.getResources().getDimension(
                2131296457);
        RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        galleryParams.setMargins(0, 0, 0, toolbarHeight);
        BdBaseContentView.this.addView(mGallery, galleryParams);
        
        // Added after the web gallery, so in this RelativeLayout the picture root view is drawn on
        // top of it.
        checkAndAddPictureGallery();
    }
    
    /**
     * The picture root view is one shared instance; this makes this content view its host, points
     * the manager at this view's picture bridge and caches its gallery in mPicGallery. It can be
     * called again: if the root view is already a child of this view, it is not re-added.
     */
    public void checkAndAddPictureGallery() {
        BdPictureRootView rootView = BdPictureManager.getInstance().getRootView(getContext());
        BdPictureManager.getInstance().setPictureBridge(mPictureBridge);
        rootView.show();
        mPicGallery = rootView.getPicGallery();
        // The picture toolbar listener is set only when the parent listener exists and its view is
        // a BdMidNightView.
        if (getParentListener() != null) {
            View pView = getParentListener().getParentView();
            if (pView instanceof BdMidNightView) {
                BdPictureManager.getInstance().setPicToolBarListener((BdMidNightView)pView);
            }
        }
        // Android views can have only one parent, so a root view attached elsewhere must be
        // removed from that parent before addView, or addView would throw.
        if (rootView.getParent() == null) {
            RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            galleryParams.setMargins(0, 0, 0, 0);
            addView(rootView, galleryParams);
        } else if (!rootView.getParent().equals(this)) {
            // the shared picture root view is attached elsewhere; move it here
            RelativeLayout.LayoutParams galleryParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ViewGroup group = (ViewGroup)rootView.getParent();
            group.removeView(rootView);
            galleryParams.setMargins(0, 0, 0, 0);
            addView(rootView, galleryParams);
        }
        // Runs in every branch, including when the root view was already attached here.
        checkDayOrNight();
    }

    
    public void backToList() {
    }
    @Override
    public void onRefreshClick() {
        refresh();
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
        // Returns onBack's result so the toolbar can tell whether the back press was consumed.
        return onBack();
    }
    
    @Override
    public void onChangeTextSize() {
        
    }
    
    @Override
    public void onMenuClick(View aView) {
        
    }
    
    /* (non-Javadoc)
     * @see com.baidu.browser.rss.BdRssContentView#hidePicGallery()
     */
    @Override
    public void hidePicGallery() {
        // The parent's toolbar is shown again only when the direct parent is a BdMidNightView; the
        // base class runs first.
        super.hidePicGallery();
        if (getParent() instanceof BdMidNightView) {
            ((BdMidNightView) getParent()).showToolBar();
        }
    }

    /* (non-Javadoc)
     * @see com.baidu.browser.rss.BdRssContentView#showPicGallery()
     */
    @Override
    public void showPicGallery() {
        // The midnight toolbar is hidden while pictures are shown, and hidePicGallery brings it
        // back.
        super.showPicGallery();
        if (getParent() instanceof BdMidNightView) {
            ((BdMidNightView) getParent()).hideToolBar();
        }
    }

    /**
     * Returns the current picture only in picture mode (type 1); in article mode, or when the
     * gallery or picture set is missing, it returns null.
     */
    public BdPictureListItemData getCurItemData() {
        BdPictureListItemData data = null;
        if (mCurrentGalleryType == 1
                && mPicGallery != null && mPicGallery.getPicSet() != null) {
            data = mPicGallery.getPicSet().getCuItemData();
        } else {
            data = null;
        }
        return data;
    }

    /**
     * In picture mode the title comes from the current picture item, otherwise from the web
     * gallery's page; null if neither is available.
     */
    public String getShareTitle() {
        String titie = null;
        if (mCurrentGalleryType == 1) {
            if (mPicGallery != null && mPicGallery.getPicSet() != null && mPicGallery.getPicSet().getCuItemData() != null) {
                titie = mPicGallery.getPicSet().getCuItemData().getTitle();
            }
        } else if (mGallery != null) {
            titie = mGallery.getShareRssPageTitle();
        }
        return titie;
    }
    
    /**
     * In picture mode the URL comes from the picture manager's current picture, otherwise from the
     * web gallery.
     */
    public String getShareUrl() {
        String url = null;
        if (mCurrentGalleryType == 1) {
            url = BdPictureManager.getInstance().getCurrentPicUrl();
        } else if (mGallery != null) {
            url = mGallery.getShareRssPageURL();
        }
        return url;
    }
    
    public void readyData(final BdRssListItemData aItem, final int aTotal, final boolean picMode) {
        readyData(aItem, aTotal, picMode, false);
    }
    
    /**
     * Prepares the display without loading; aItem must not be null because its flags are read at
     * once. Music, video, tieba and weibo items hide the article title. Example: readyData(item,
     * 20, true) sets type 1, makes the web gallery INVISIBLE (it keeps its layout space), resets
     * and shows the picture gallery in BLOCK_PIC_ALL_IN_ONE mode, and a later startLoadData passes
     * 20 as the total.
     */
    public void readyData(final BdRssListItemData aItem, final int aTotal, final boolean picMode, final boolean isSingle) {
        mItem = aItem;
        mTotal = aTotal;
        mPictureMode = picMode;
        mIsSingle = isSingle;
        if(aItem.isBlockMusic() || aItem.isBlockVideo() || aItem.isTieba() || aItem.isWeibo()) {
            if (mGallery != null) {
                mGallery.hideTitle();
            }
        } else {
            if (mGallery != null) {
                mGallery.showTitle();
            }
        }
        if (picMode) {
            mCurrentGalleryType = 1;
            if (mGallery != null) {
                mGallery.setVisibility(View.INVISIBLE);
            }
            if (mPicGallery != null) {
                // The picture gallery is reset before it is shown so pictures of the previous item
                // are cleared.
                mPicGallery.reset();
                BdBaseContentView.this.showPicGallery();
                mPicGallery.setModeType(BdPictureGallery.BdPicModeType.BLOCK_PIC_ALL_IN_ONE);
            }
        } else {
            mCurrentGalleryType = 0;
            if (mPicGallery != null) {
                BdBaseContentView.this.hidePicGallery();
            }
            if (mGallery != null) {
                mGallery.setVisibility(View.VISIBLE);
                // Article mode only prepares the gallery for the item here; the page itself loads
                // in startLoadData.
                mGallery.readyLoad(aItem);
            }
        }
    }
    
    public void startLoadData() {
        startLoadData(true);
    }
    
    /**
     * aIsNotRadar is forwarded to the picture manager's loadUrl; the no-argument overload passes
     * true.
     */
    public void startLoadData(boolean aIsNotRadar) {
        if (mItem == null) {
            return;
        }
        if (mPictureMode) {
            if (mPicGallery != null) {
                mPicGallery.setModeType(BdPictureGallery.BdPicModeType.BLOCK_PIC_ALL_IN_ONE);
                // Builds the picture item from the RSS item with the last two fields null;
                // category 6 maps to item type 2, category 18 to type 1, and other categories keep
                // the default type.
                BdPictureListItemData lItemData = new BdPictureListItemData(
                        mItem.getImg(), mItem.getPosition(), mItem.getTitle(),
                        mItem.getUrl(), mItem.getChannelSId(), null, null);
                if (mItem.getCategoryid() == 6) { 
                	lItemData.setItemType(2);
                } else if (mItem.getCategoryid() == 18) {
                	lItemData.setItemType(1);
                }
                BdPictureManager.getInstance().loadUrl(lItemData, mTotal, aIsNotRadar);
            }
        } else {
            if (mGallery != null) {
                // A single item is loaded with no list data; otherwise the gallery gets the cached
                // list for the item's channel along with the item.
                if (mIsSingle) {
                    mGallery.setListData(null);
                    mGallery.loadContentUrl(mItem);
                } else {
                    mGallery.setListData(BdRssCacheTools.getInstance().getBdRssList(mItem.getChannelSId()));
                    mGallery.loadUrl(mItem);
                }
                
            }
        }
    }
    
    /**
     * One-step switch and load: unlike readyData it does not toggle the title, reset the picture
     * gallery or store the item, so a later startLoadData still uses the item from the last
     * readyData. It always loads with the channel list and passes true as the third loadUrl
     * argument.
     */
    public void loadRss(BdRssListItemData aItem, int aTotal, boolean picMode) {
        if (picMode) {
            mCurrentGalleryType = 1;
            if (mGallery != null) {
                mGallery.setVisibility(View.INVISIBLE);
            }
            if (mPicGallery != null) {
                BdBaseContentView.this.showPicGallery();
                mPicGallery.setModeType(BdPictureGallery.BdPicModeType.BLOCK_PIC_ALL_IN_ONE);
                BdPictureListItemData lItemData = new BdPictureListItemData(aItem.getImg(),
                        aItem.getPosition(), aItem.getTitle(), aItem.getUrl(),
                        aItem.getChannelSId(), null, null);
                if (aItem.getCategoryid() == 6) {
                	lItemData.setItemType(2);
                } else if (aItem.getCategoryid() == 18) {
                	lItemData.setItemType(1);
                }
                BdPictureManager.getInstance().loadUrl(lItemData, aTotal, true);
            }
        } else {
            mCurrentGalleryType = 0;
            if (mPicGallery != null) {
                BdBaseContentView.this.hidePicGallery();
            }
            if (mGallery != null) {
                mGallery.setVisibility(View.VISIBLE);
                mGallery.setListData(BdRssCacheTools.getInstance().getBdRssList(aItem.getChannelSId()));
                mGallery.loadUrl(aItem);
            }
        }
    }
    
    /**
     * Same as the three-argument loadRss except that isSingle selects a content-only load, and the
     * picture branch calls the two-argument loadUrl.
     */
    public void loadRss(BdRssListItemData aItem, int aTotal, boolean picMode, boolean isSingle) {
        if (picMode) {
            mCurrentGalleryType = 1;
            if (mGallery != null) {
                mGallery.setVisibility(View.INVISIBLE);
            }
            if (mPicGallery != null) {
                BdBaseContentView.this.showPicGallery();
                mPicGallery.setModeType(BdPictureGallery.BdPicModeType.BLOCK_PIC_ALL_IN_ONE);
                BdPictureListItemData lItemData = new BdPictureListItemData(aItem.getImg(),
                        aItem.getPosition(), aItem.getTitle(), aItem.getUrl(),
                        aItem.getChannelSId(), null, null);
                if (aItem.getCategoryid() == 6) {
                	lItemData.setItemType(2);
                } else if (aItem.getCategoryid() == 18) {
                	lItemData.setItemType(1);
                }
                BdPictureManager.getInstance().loadUrl(lItemData, aTotal);
            }
        } else {
            mCurrentGalleryType = 0;
            if (mPicGallery != null) {
                BdBaseContentView.this.hidePicGallery();
            }
            if (mGallery != null) {
                mGallery.setVisibility(View.VISIBLE);
                if (isSingle) {
                    mGallery.setListData(null);
                    mGallery.loadContentUrl(aItem);
                } else {
                    mGallery.setListData(BdRssCacheTools.getInstance().getBdRssList(aItem.getChannelSId()));
                    mGallery.loadUrl(aItem);
                }
            }
            
        }
    }
    

    /**
     * Every web view, walked from the last index to the first, runs changeFontSize(-2) and then
     * passes getFontSize() to window.myjs.setTextSize, so the page reports its new size back
     * through that interface. Nothing happens if the gallery or its web view list is null.
     */
    public void decreaseTextSize() {
        if (mGallery == null || mGallery.getWebViews() == null) {
            return;
        }
        for (int i = mGallery.getWebViews().size() - 1; i >= 0; i--) {
            mGallery.getWebViews().get(i)
            .loadUrl("javascript:changeFontSize(-2)");
            mGallery.getWebViews().get(i)
            .loadUrl("javascript:window.myjs.setTextSize(getFontSize());");
        }
    }

    /**
     * Mirrors decreaseTextSize with a step of +2.
     */
    public void increaseTextSize() {
        if (mGallery == null || mGallery.getWebViews() == null) {
            return;
        }
        for (int i = mGallery.getWebViews().size() - 1; i >= 0; i--) {
            mGallery.getWebViews().get(i)
            .loadUrl("javascript:changeFontSize(2)");
            mGallery.getWebViews().get(i)
            .loadUrl("javascript:window.myjs.setTextSize(getFontSize());");
        }
    }
    
    /**
     * Saves the current image on a background task: a toast is shown before the task starts, and
     * afterwards a toast reports either success with the save path or failure.
     */
    public void savePicture() {
        new BdTask(getContext()) {
            
            // Each task has its own flag, written in doInBackground and read in onPostExecute.
            private boolean isSaved = false;
            
            protected void onPreExecute() {
                BdBrowserActivity activity = BdBrowserActivity.getMySelf();
                String showString = getContext().getResources().getString(
                        2131362863);
                activity.showQuickToast(showString, 0);
            }

            @Override
            protected String doInBackground(String... params) {
                // saveImage runs off the UI thread, and its result travels through the field
                // because doInBackground returns null.
                isSaved = BdBaseContentView.this.saveImage();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (isSaved) {
                    BdBrowserActivity activity = BdBrowserActivity.getMySelf();
                    // The success message is followed by two spaces and the picture cache
                    // manager's save path.
                    String showString = getContext().getResources().getString(
                            2131362864)
                            + "  "
                            + BdPictureCacheManager.getInstance()
                                    .getSavePath();
                    activity.showQuickToast(showString,
                            0);
                } else {
                    BdBrowserActivity activity = BdBrowserActivity.getMySelf();
                    String showString = getContext().getResources().getString(
                            2131362567);
                    activity.showQuickToast(showString,
                            0);
                }
            }
        }.start(new String[0]);

    }

}
