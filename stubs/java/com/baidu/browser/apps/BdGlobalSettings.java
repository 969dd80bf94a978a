// Stand-in for the host browser's global settings: the net mode (set by the host on a network change), pad or
// phone (from the screen's smallest width) and the radar status (default SharedPreferences key "pref_radar").
package com.baidu.browser.apps;

import android.content.Context;
import android.preference.PreferenceManager;

import com.baidu.browser.core.BdResource;

public class BdGlobalSettings {

    public static final String NET_MODE_NO_NET = "no_net";
    public static final String NET_MODE_WIFI = "wifi";
    public static final String NET_MODE_3G = "3g";
    public static final String NET_MODE_2G = "2g";

    private static final String PREF_RADAR = "pref_radar";

    private static BdGlobalSettings mInstance;

    private volatile String mNetMode = NET_MODE_WIFI;

    public static synchronized BdGlobalSettings getInstance() {
        if (mInstance == null) {
            mInstance = new BdGlobalSettings();
        }
        return mInstance;
    }

    public String getNetMode() {
        return mNetMode;
    }

    /** Host side: one of the NET_MODE_ values. */
    public void setNetMode(String aNetMode) {
        mNetMode = aNetMode;
    }

    public boolean isWiFi() {
        return NET_MODE_WIFI.equals(mNetMode);
    }

    public boolean isNetworkUp() {
        return !NET_MODE_NO_NET.equals(mNetMode);
    }

    public boolean isPad() {
        return context().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean getRadarStatus() {
        return PreferenceManager.getDefaultSharedPreferences(context()).getBoolean(PREF_RADAR, false);
    }

    public void setRadarStatus(boolean aStatus) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(PREF_RADAR, aStatus).apply();
    }

    private static Context context() {
        return BdResource.getAppContext();
    }
}
