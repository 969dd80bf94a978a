// Stand-in for the host browser's JSON helper.
package com.baidu.browser.core.util;

import org.json.JSONObject;

public class BdJsonUtils {

    /** One JSON member, "key":"value", both quoted and escaped. */
    public static String formKeyValue(String aKey, String aValue) {
        return JSONObject.quote(aKey) + ":" + JSONObject.quote(aValue);
    }
}
