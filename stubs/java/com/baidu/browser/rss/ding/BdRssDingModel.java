// Stand-in for the host browser's rss "ding" model: creates the web card of a ding block item and loads it.
package com.baidu.browser.rss.ding;

import android.content.Context;

import com.baidu.browser.rss.BdRssListItemData;

public class BdRssDingModel {

    private BdRssDingView mDingView;

    public BdRssDingModel() {
    }

    public BdRssDingView obtainDing(Context aContext, BdRssListItemData aItemData) {
        mDingView = new BdRssDingView(aContext, aItemData);
        return mDingView;
    }

    /**
     * Starts loading the card's page; its getWebHeight() becomes > 0 once loaded.
     */
    public void loadData() {
        if (mDingView != null) {
            mDingView.loadData();
        }
    }
}
