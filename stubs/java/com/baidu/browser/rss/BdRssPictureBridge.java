// Stand-in for the host browser's bridge between the picture viewer and the rss content view.
package com.baidu.browser.rss;

import android.content.Context;

import java.util.List;

public class BdRssPictureBridge {

    protected Context mContext;

    protected BdRssContentView mContentView;

    public BdRssPictureBridge(Context aContext) {
        mContext = aContext;
    }

    public void setContentView(BdRssContentView aContentView) {
        mContentView = aContentView;
    }

    /**
     * Asked by the picture viewer while paging: true when more list items should be loaded.
     */
    public boolean isNeedToLoadList(Context aContext, List<BdRssListItemData> aShowList) {
        return false;
    }

    /**
     * Called by the picture viewer when isNeedToLoadList said so.
     */
    public void notifyLoadData() {
        if (mContentView != null) {
            mContentView.loadList();
        }
    }
}
