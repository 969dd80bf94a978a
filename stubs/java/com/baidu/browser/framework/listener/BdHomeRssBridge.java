// Stand-in for the host browser's home feed bridge: opens and closes the midnight view through the plug-in's API.
package com.baidu.browser.framework.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.home.homerss.BdHomeRssItemData;
import com.baidu.browser.midnight.IMidNightFeatureListener;
import com.baidu.browser.rss.BdRssListItemData;

public class BdHomeRssBridge {
    private final BdBrowserActivity mActivity;
    private IMidNightFeatureListener mFeatureListener;

    public BdHomeRssBridge(BdBrowserActivity aActivity) {
        mActivity = aActivity;
    }

    public void setMidNightFeatureListener(IMidNightFeatureListener aListener) {
        mFeatureListener = aListener;
    }

    /** The host's midnight view, put back as the activity's content if it was closed. */
    private View attachMidNightView() {
        View view = mActivity.getMidNightView();
        if (view.getParent() == null) {
            mActivity.setContentView(view);
        }
        return view;
    }

    public void showMidNightView(String aSexType) {
        mActivity.getMidNightApi().showBdMidNightViewMidNightHomeView(attachMidNightView(), aSexType);
    }

    public void showMidNightListView(BdHomeRssItemData aChannel) {
        mActivity.getMidNightApi().showBdMidNightViewMidNightListView(attachMidNightView(), aChannel);
    }

    public void showMidNightContentView(BdHomeRssItemData aChannel, BdRssListItemData aItem) {
        mActivity.getMidNightApi().showBdMidNightViewMidNightContentView(attachMidNightView(), aChannel, aItem);
    }

    /**
     * Removes the midnight view, clears its pages so a later show* opens on an empty view, and tells the feature;
     * going back home leaves this host, which has no other page.
     */
    public void closeMidNightView(boolean aBackHome) {
        View view = mActivity.getMidNightView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mActivity.getMidNightApi().clearBdMidNightManager();
        IMidNightFeatureListener listener = mFeatureListener;
        mFeatureListener = null;
        if (listener != null) {
            listener.onCloseMidNightView();
        }
        if (aBackHome) {
            mActivity.finish();
        }
    }

    /** The channel list failed and has no sid; this host's home has no feed to resolve it from, so it is only logged. */
    public void startGetIdAfterNetError(BdHomeRssItemData aChannel) {
        BdLog.d("startGetIdAfterNetError: " + aChannel.getName());
    }

    /** Opens the URL in a browser. */
    public void goToSourcePage(String aUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
        mActivity.startActivity(intent);
    }
}
