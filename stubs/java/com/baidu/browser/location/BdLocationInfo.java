// Stand-in for the host browser's location fix: coordinates, their coordinate type and the address parts.
package com.baidu.browser.location;

public class BdLocationInfo {

    private String mCity;
    private String mDistrict;
    private String mStreet;
    private String mStreetNumber;
    private String mCityCode;
    private String mCoorType;
    private double mLatitude;
    private double mLongitude;

    public String getCity() {
        return mCity;
    }

    public void setCity(String aCity) {
        mCity = aCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String aDistrict) {
        mDistrict = aDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String aStreet) {
        mStreet = aStreet;
    }

    public void setStreetNumber(String aStreetNumber) {
        mStreetNumber = aStreetNumber;
    }

    public void setCityCode(String aCityCode) {
        mCityCode = aCityCode;
    }

    public String getCoorType() {
        return mCoorType;
    }

    public void setCoorType(String aCoorType) {
        mCoorType = aCoorType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double aLatitude) {
        mLatitude = aLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double aLongitude) {
        mLongitude = aLongitude;
    }
}
