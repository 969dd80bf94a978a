// Stand-in for the host browser's picture viewer root view: the gallery with the picture toolbar below it.
package com.baidu.browser.pictureviewer.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.browser.pictureviewer.toolbar.BdPictureToolBar;

public class BdPictureRootView extends FrameLayout {

    private BdPictureGallery mGallery;
    private BdPictureToolBar mToolBar;

    public BdPictureRootView(Context aContext) {
        super(aContext);
        mGallery = new BdPictureGallery(aContext);
        addView(mGallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mToolBar = new BdPictureToolBar(aContext);
        int height = Math.round(48 * getResources().getDisplayMetrics().density);
        addView(mToolBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
    }

    /** Makes the viewer visible. */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    public BdPictureGallery getPicGallery() {
        return mGallery;
    }

    BdPictureToolBar getToolBar() {
        return mToolBar;
    }
}
