/*
 * Holds one nearby entry: a name, a type code, distance text, a path and coordinates, with the
 * coordinates given as strings and parsed into doubles.
 */
package com.baidu.browser.midnight.radar;

import android.text.TextUtils;

public class BdRadarNearbyItemData {
    private String mName;
    private String mType;
    private String mDistance;
    private double mLongitude;
    private double mLatitude;
    private String mPath;

    public void setName(String aName) {
        mName = aName;
    }

    public String getName() {
        return mName;
    }

    public void setType(String aType) {
        mType = aType;
    }

    public String getType() {
        return mType;
    }

    public void setDistance(String aDistance) {
        mDistance = aDistance;
    }

    public String getDistance() {
        return mDistance;
    }

    /**
     * A null or empty string keeps the previous value, which starts at 0.0; text that is not a
     * number makes Double.valueOf throw NumberFormatException.
     */
    public void setLongitude(String aLongitude) {
        if (!TextUtils.isEmpty(aLongitude)) {
            mLongitude = Double.valueOf(aLongitude);
        }
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLatitude(String aLatitude) {
        if (!TextUtils.isEmpty(aLatitude)) {
            mLatitude = Double.valueOf(aLatitude);
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setPath(String aPath) {
        mPath = aPath;
    }

    public String getPath() {
        return mPath;
    }
}
