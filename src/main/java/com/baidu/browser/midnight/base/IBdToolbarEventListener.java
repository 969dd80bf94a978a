/*
 * Toolbar callbacks implemented by BdBasePopLayout and BdRadarContentView; only onBackClick
 * returns a value, a boolean.
 */
package com.baidu.browser.midnight.base;

import android.view.View;

public interface IBdToolbarEventListener {

    public void onRefreshClick();
    public void onDownloadClick();
    public void onImageSwitchClick();
    public void onShareClick(View aView);
    public boolean onBackClick();
    public void onMenuClick(View aView);
    public void onChangeTextSize();

}
