// Stand-in for the host browser's activity; it also holds the host's part of the start: it loads the midnight
// plug-in through IPluginMidNightApi, shows its view (the home, or the page of the link it was launched with) and
// hands it keys, configuration, net, image mode and lifecycle.
package com.baidu.browser.framework;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.browser.apps.BdGlobalSettings;
import com.baidu.browser.core.BdResource;
import com.baidu.browser.framework.listener.BdBridgeManager;
import com.baidu.browser.framework.listener.BdHomeListener;
import com.baidu.browser.framework.listener.BdHomeRssBridge;
import com.baidu.browser.midnight.BdPluginMidNightApiManager;
import com.baidu.browser.midnight.IPluginMidNightApi;
import com.baidu.browser.sailor.settings.BdSailorFeatureSettings;

public class BdBrowserActivity extends Activity {
    private static BdBrowserActivity mMySelf;
    private IPluginMidNightApi mMidNightApi;
    private View mMidNightView;
    private BdAbsFeature mMidNightFeature;

    public static BdBrowserActivity getMySelf() {
        return mMySelf;
    }

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        mMySelf = this;
        BdResource.init(getApplicationContext());
        mMidNightApi = new BdPluginMidNightApiManager();
        BdHomeRssBridge homeRssBridge = new BdHomeRssBridge(this);
        BdBridgeManager.getInstance().setBridge("Home", new BdHomeListener(homeRssBridge));
        mMidNightView = mMidNightApi.getBdMidNightManagerView(this);
        mMidNightApi.setBdMidNightViewHomeBridge(mMidNightView, homeRssBridge);
        setContentView(mMidNightView);
        final Uri link = getIntent().getData();
        if (link == null) {
            mMidNightApi.showBdMidNightViewMidNightHomeView(mMidNightView);
            return;
        }
        // The link's feature opens once the activity runs, as in a running browser: it counts the page's entry
        // itself, which the first onResume would count again.
        mMidNightView.post(new Runnable() {
            @Override
            public void run() {
                mMidNightFeature = mMidNightApi.getBdMidNightFeature();
                mMidNightFeature.setUri(link);
                Bundle bundle = new Bundle();
                bundle.putInt("key_from", 1);
                mMidNightFeature.setBundle(bundle);
                mMidNightFeature.onShow();
            }
        });
    }

    /** The feature that the launching link opened, or null. */
    public BdAbsFeature getMidNightFeature() {
        return mMidNightFeature;
    }

    public IPluginMidNightApi getMidNightApi() {
        return mMidNightApi;
    }

    public View getMidNightView() {
        return mMidNightView;
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        if (mMidNightApi.onBdMidNightViewKeyDown(mMidNightView, aKeyCode, aEvent)) {
            return true;
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        mMidNightApi.onBdMidNightManagerConfigurationChanged(aNewConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMidNightApi.startBdMidNightViewMidNightStatics(mMidNightView);
    }

    @Override
    protected void onPause() {
        // When finishing, the release at onDestroy stops the statistics.
        if (!isFinishing()) {
            mMidNightApi.stopBdMidNightViewMidNightStatics(mMidNightView);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMidNightApi.releaseBdMidNightManager();
        super.onDestroy();
    }

    /** Host side: the network changed to aNetMode (a BdGlobalSettings net mode, e.g. "no_net"). */
    public void onNetChanged(String aNetMode) {
        BdGlobalSettings.getInstance().setNetMode(aNetMode);
        mMidNightApi.onBdMidNightManagerNetStateChanged(this);
    }

    /** Host side: the browser's "load images" setting changed. */
    public void onImageModeChanged(boolean aIsShow) {
        BdSailorFeatureSettings.getInstance().setLoadImage(aIsShow);
        mMidNightApi.onBdMidNightManagerChangeImageMode(aIsShow);
    }

    public void showToastContent(String aText) {
        showQuickToast(aText, Toast.LENGTH_SHORT);
    }

    /** Safe from any thread: the toast is shown on the UI thread. */
    public void showQuickToast(final String aText, final int aDuration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BdBrowserActivity.this, aText, aDuration).show();
            }
        });
    }
}
