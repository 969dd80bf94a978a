package com.baidu.browser.midnight;

/**
 * Told by the host when the midnight view has been closed.
 */
public interface IMidNightFeatureListener {

    public void onCloseMidNightView();

}
