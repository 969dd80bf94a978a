// Stand-in for the host browser's rss JSON parser: a channel page reply into items, block items and the
// drop-cache flag, and single items (also used by the radar).
package com.baidu.browser.rss.core;

import com.baidu.browser.rss.BdRssListItemData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BdRssJsonParse {

    private IBdJsonPaserListener mListener;

    public BdRssJsonParse() {
    }

    public void setPaserListener(IBdJsonPaserListener aListener) {
        mListener = aListener;
    }

    /**
     * Parses a whole channel page reply on the calling thread, then reports to the listener.
     */
    public void getJsonData(byte[] aBody) {
        String sid;
        int dropCache;
        List<BdRssListItemData> items = new ArrayList<BdRssListItemData>();
        List<BdRssListItemData> blockItems = new ArrayList<BdRssListItemData>();
        try {
            JSONObject root = new JSONObject(new String(aBody, StandardCharsets.UTF_8));
            if (root.optInt("errno", -1) != 0) {
                throw new JSONException("errno " + root.optInt("errno", -1));
            }
            JSONObject data = root.getJSONObject("data");
            sid = data.optString("sid", null);
            dropCache = data.optInt("dropcache", 0);
            parseList(data.optJSONArray("list"), sid, items);
            parseList(data.optJSONArray("block"), sid, blockItems);
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onPaserException();
            }
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(i);
        }
        if (mListener != null) {
            mListener.onPaserFinish(sid, items, blockItems, new ArrayList<BdRssListItemData>(), dropCache);
        }
    }

    private static void parseList(JSONArray aArray, String aSid, List<BdRssListItemData> aOut) throws JSONException {
        if (aArray == null) {
            return;
        }
        for (int i = 0; i < aArray.length(); i++) {
            BdRssListItemData item = parseItem(aArray.getJSONObject(i));
            if (item != null) {
                if (item.getChannelSId() == null) {
                    item.setChannelSId(aSid);
                }
                aOut.add(item);
            }
        }
    }

    /**
     * One item of the shared item format, or null when it has no id.
     */
    public static BdRssListItemData parseItem(JSONObject aJson) throws JSONException {
        if (!aJson.has("id")) {
            return null;
        }
        BdRssListItemData item = new BdRssListItemData();
        item.setId(aJson.getInt("id"));
        item.setSidAtt(aJson.optString("sidatt", ""));
        item.setTitle(aJson.optString("title", null));
        item.setUrl(aJson.optString("url", null));
        item.setImg(aJson.optString("img", ""));
        item.setImageWidth(aJson.optInt("img_width", 0));
        item.setImageHeight(aJson.optInt("img_height", 0));
        item.setSource(aJson.optString("source", null));
        item.setDate(aJson.optString("date", null));
        item.setUpdateTime(aJson.optLong("update_time", 0));
        item.setCategoryid(aJson.optInt("category", 0));
        item.setChannelSId(aJson.optString("sid", null));
        item.setChildSId(aJson.optString("child_sid", null));
        item.setKeyword(aJson.optString("keyword", null));
        item.setBegin(aJson.optInt("begin", 0));
        item.setWeight(aJson.optInt("weight", 0));
        item.setListCount(aJson.optInt("list_count", 0));
        item.setBlockType(aJson.optString("block_type", null));
        item.setSite(aJson.optString("site", null));
        item.setIsImage(aJson.optBoolean("is_image", false));
        item.setRadarRelatedLink(aJson.optString("related_link", null));
        item.setRadarSourceLink(aJson.optString("source_link", null));
        JSONArray related = aJson.optJSONArray("related");
        if (related != null) {
            List<BdRssListItemData> list = new ArrayList<BdRssListItemData>();
            for (int i = 0; i < related.length(); i++) {
                BdRssListItemData child = parseItem(related.getJSONObject(i));
                if (child != null) {
                    list.add(child);
                }
            }
            item.setRelated(list);
        }
        return item;
    }

    public interface IBdJsonPaserListener {

        void onPaserFinish(String aChannelSid, List<BdRssListItemData> aList, List<BdRssListItemData> aBlockList,
                List<BdRssListItemData> aDirtyList, int aDropCache);

        void onPaserException();
    }
}
