// Stand-in for the host browser's base class of a feature, a page the host opens from a URI and a bundle.
package com.baidu.browser.framework;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class BdAbsFeature {
    protected boolean mIsShown;
    private Uri mUri;
    private Bundle mBundle = new Bundle();

    /** Host side: the URI the feature is opened with, set before onShow. */
    public void setUri(Uri aUri) {
        mUri = aUri;
    }

    /** Host side: the launch extras, set before onShow. */
    public void setBundle(Bundle aBundle) {
        mBundle = aBundle;
    }

    protected Uri getUri() {
        return mUri;
    }

    protected Bundle getBundle() {
        return mBundle;
    }

    public boolean isShown() {
        return mIsShown;
    }

    public boolean onCreate(Bundle aBundle) {
        return true;
    }

    public boolean onShow() {
        mIsShown = true;
        return true;
    }

    public boolean onHide() {
        return true;
    }

    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        return false;
    }

    public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
        return false;
    }

    public boolean onDestroy() {
        return true;
    }

    public void destroy() {
        onHide();
        onDestroy();
    }

    public abstract String getFeatureId();
}
