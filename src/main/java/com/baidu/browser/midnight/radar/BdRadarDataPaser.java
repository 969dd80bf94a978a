/*
 * Builds a BdRadarNearbyItemData from one JSON object by copying four optional string fields
 * (name, type, distance and path), each looked up under the key constants below.
 */
package com.baidu.browser.midnight.radar;

import com.baidu.browser.core.util.BdLog;

import org.json.JSONObject;

public final class BdRadarDataPaser {
    public static final String JSON_KEY_NEARBY_NAME = "name";
    public static final String JSON_KEY_NEARBY_TYPE = "type";
    public static final String JSON_KEY_NEARBY_DISTANCE = "distance";
    public static final String JSON_KEY_NEARBY_PATH = "path";

    /**
     * Only static parsing is offered, so no instances are made.
     */
    private BdRadarDataPaser() {
        BdLog.d("Constructor");
    }


    /**
     * Each key is optional, and when one is absent the matching setter receives null. Any
     * exception, including the NullPointerException from a null aJson, is printed and makes the
     * result null, so callers must check for null rather than for an empty item.
     */
    public static BdRadarNearbyItemData parseNearbyItem(final JSONObject aJson) {

        BdRadarNearbyItemData itemData = null;
        try {
            itemData = new BdRadarNearbyItemData();

            String name = null;
            if (aJson.has(JSON_KEY_NEARBY_NAME)) {
                name = aJson.getString(JSON_KEY_NEARBY_NAME);
            }
            itemData.setName(name);

            String type = null;
            if (aJson.has(JSON_KEY_NEARBY_TYPE)) {
                type = aJson.getString(JSON_KEY_NEARBY_TYPE);
            }
            itemData.setType(type);

            String distance = null;
            if (aJson.has(JSON_KEY_NEARBY_DISTANCE)) {
                distance = aJson.getString(JSON_KEY_NEARBY_DISTANCE);
            }
            itemData.setDistance(distance);

            String path = null;
            if (aJson.has(JSON_KEY_NEARBY_PATH)) {
                path = aJson.getString(JSON_KEY_NEARBY_PATH);
            }
            itemData.setPath(path);
        } catch (Exception e) {
            e.printStackTrace();
            itemData = null;
        }
        return itemData;
    }
}
