// Stand-in for the host browser's location service. The device's fix comes from the System property
// "midnight.location": "<longitude>,<latitude>,<city>,<district>,<street>,<cityCode>", the parts after the
// latitude optional (e.g. "116.404,39.915,Beijing,Dongcheng,Chang'an Avenue,131"), coordinate type "wgs84".
// Unset, empty or "none" means the device has no fix: getLocation() returns null and requestLocation delivers
// nothing, so the caller's own timeout reports the failure. A fix is delivered on the UI thread.
package com.baidu.browser.location;

import android.os.Handler;
import android.os.Looper;

public class BdLocationManager {

    public static final String LOCATION_PROPERTY = "midnight.location";

    private static final String COOR_TYPE = "wgs84";

    private static BdLocationManager mInstance;

    private final BdLocationDispatcher mDispatcher = new BdLocationDispatcher();

    private final BdLocationBrowser mLocationBrowser = new BdLocationBrowser();

    public static synchronized BdLocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new BdLocationManager();
        }
        return mInstance;
    }

    public BdLocationDispatcher getDispatcher() {
        return mDispatcher;
    }

    public BdLocationBrowser getLocationBrowser() {
        return mLocationBrowser;
    }

    /** The device's current fix, or null. */
    public BdLocationInfo getLocation() {
        String setting = System.getProperty(LOCATION_PROPERTY, "").trim();
        if (setting.length() == 0 || setting.equals("none")) {
            return null;
        }
        String[] parts = setting.split(",", -1);
        BdLocationInfo info = new BdLocationInfo();
        info.setLongitude(Double.parseDouble(parts[0].trim()));
        info.setLatitude(Double.parseDouble(parts[1].trim()));
        info.setCity(parts.length > 2 ? parts[2].trim() : "");
        info.setDistrict(parts.length > 3 ? parts[3].trim() : "");
        info.setStreet(parts.length > 4 ? parts[4].trim() : "");
        info.setCityCode(parts.length > 5 ? parts[5].trim() : "");
        info.setCoorType(COOR_TYPE);
        return info;
    }

    /** Delivers the current fix to the dispatcher's listeners, or nothing when there is none. */
    public void requestLocation(boolean aForce) {
        final BdLocationInfo info = getLocation();
        if (info != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mDispatcher.dispatch(info, true);
                }
            });
        }
    }
}
