// Stand-in for the host browser's feature settings, kept in the SharedPreferences "feature_settings": the last
// selected midnight tab and whether the radar's first-use hint was shown.
package com.baidu.browser.apps;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.browser.core.BdResource;

public class BdFeatureSettings {

    private static final String PREF_NAME = "feature_settings";
    private static final String KEY_LAST_SEX_TYPE = "last_sex_type";
    private static final String KEY_EDU_DIALOG = "showed_edu_dialog";

    private static BdFeatureSettings mInstance;

    public static synchronized BdFeatureSettings getInstance() {
        if (mInstance == null) {
            mInstance = new BdFeatureSettings();
        }
        return mInstance;
    }

    /** The last selected midnight tab; the boys tab until one is saved (the plug-in rejects an empty type). */
    public String getLastSexType() {
        return prefs().getString(KEY_LAST_SEX_TYPE, "boys");
    }

    public void setLastSexType(String aSexType) {
        prefs().edit().putString(KEY_LAST_SEX_TYPE, aSexType).apply();
    }

    public boolean hasShowedEduDialog() {
        return prefs().getBoolean(KEY_EDU_DIALOG, false);
    }

    public void setHasShowedEduDialog(boolean aShowed) {
        prefs().edit().putBoolean(KEY_EDU_DIALOG, aShowed).apply();
    }

    private static SharedPreferences prefs() {
        return BdResource.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
