// Stand-in for the host browser's location-parameter helper: forms the query parts of the radar requests,
// "x=<latitude>&y=<longitude>&type=<coordinate type>" (x and y as in the radar request body) and "city=<city>",
// URL-encoded.
package com.baidu.browser.location;

import android.content.Context;
import android.net.Uri;

public class BdLocationBrowser {

    public String getLocationParams(Context aContext, BdLocationInfo aInfo) {
        return "x=" + aInfo.getLatitude() + "&y=" + aInfo.getLongitude() + "&type="
                + Uri.encode(aInfo.getCoorType() == null ? "" : aInfo.getCoorType());
    }

    public String getCityParams(Context aContext, String aCity) {
        return "city=" + Uri.encode(aCity == null ? "" : aCity);
    }
}
