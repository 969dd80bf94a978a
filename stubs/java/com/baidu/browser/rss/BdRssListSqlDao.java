// Stand-in for the host browser's rss list DAO: stored items and block items of each channel, in the rss database.
package com.baidu.browser.rss;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.browser.rss.core.BdRssJsonParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.baidu.browser.rss.BdRssSqlManager.*;

public class BdRssListSqlDao {

    private static final Object LOCK = new Object();

    private static final String WHERE_CHANNEL = COL_CHANNEL_SID + " = ?";
    private static final String WHERE_CHANNEL_BELOW = COL_CHANNEL_SID + " = ? AND " + COL_ITEM_ID + " < ?";
    private static final String ORDER_NEWEST = COL_ITEM_ID + " DESC";

    private static BdRssListSqlDao sInstance;

    public static synchronized BdRssListSqlDao getInstance() {
        if (sInstance == null) {
            sInstance = new BdRssListSqlDao();
        }
        return sInstance;
    }

    private static SQLiteDatabase getDb() {
        return BdRssSqlManager.RssSqliteOpenHelper.getInstance().getWritableDatabase();
    }

    /**
     * The newest (largest id) rows of the channel, at most aLimit.
     */
    public static List<BdRssListItemData> queryRssListItem(String aChannel, int aLimit) {
        return query(TABLE_RSS_LIST, WHERE_CHANNEL, new String[] {aChannel}, ORDER_NEWEST,
                String.valueOf(aLimit));
    }

    public static List<BdRssListItemData> queryRssBlockListItem(String aChannel) {
        return query(TABLE_RSS_BLOCK_LIST, WHERE_CHANNEL, new String[] {aChannel}, "_id ASC", null);
    }

    public static int queryRssListCount(String aChannel) {
        synchronized (LOCK) {
            return (int) DatabaseUtils.queryNumEntries(getDb(), TABLE_RSS_LIST, WHERE_CHANNEL,
                    new String[] {aChannel});
        }
    }

    /**
     * Rows older than aBelowId (id < aBelowId), newest first, at most aLimit.
     */
    public static List<BdRssListItemData> queryRssListItemDown(String aChannel, int aBelowId, int aLimit) {
        return query(TABLE_RSS_LIST, WHERE_CHANNEL_BELOW, new String[] {aChannel, String.valueOf(aBelowId)},
                ORDER_NEWEST, String.valueOf(aLimit));
    }

    /**
     * The rows delRssListMore removes: id < aFromId.
     */
    public static List<BdRssListItemData> queryRssListItemMore(String aChannel, int aFromId) {
        return query(TABLE_RSS_LIST, WHERE_CHANNEL_BELOW, new String[] {aChannel, String.valueOf(aFromId)},
                ORDER_NEWEST, null);
    }

    public static void delRssListMore(String aChannel, int aFromId) {
        synchronized (LOCK) {
            getDb().delete(TABLE_RSS_LIST, WHERE_CHANNEL_BELOW, new String[] {aChannel, String.valueOf(aFromId)});
        }
    }

    public static List<BdRssListItemData> queryRssListAllItem(String aChannel) {
        return query(TABLE_RSS_LIST, WHERE_CHANNEL, new String[] {aChannel}, ORDER_NEWEST, null);
    }

    public static void delRssListItem(String aChannel) {
        synchronized (LOCK) {
            getDb().delete(TABLE_RSS_LIST, WHERE_CHANNEL, new String[] {aChannel});
        }
    }

    public static void delRssBlockListItem(String aChannel) {
        synchronized (LOCK) {
            getDb().delete(TABLE_RSS_BLOCK_LIST, WHERE_CHANNEL, new String[] {aChannel});
        }
    }

    /**
     * Rewrites the stored block rows with the same child sid.
     */
    public static void updateRssBlockItem(BdRssListItemData aItem) {
        ContentValues values = toValues(null, aItem);
        synchronized (LOCK) {
            getDb().update(TABLE_RSS_BLOCK_LIST, values, COL_CHILD_SID + " = ?",
                    new String[] {aItem.getChildSId()});
        }
    }

    public void insertRssListToDatabase(String aChannel, List<BdRssListItemData> aList) {
        insert(TABLE_RSS_LIST, aChannel, aList);
    }

    public void insertRssBlockListToDatabase(String aChannel, List<BdRssListItemData> aList) {
        insert(TABLE_RSS_BLOCK_LIST, aChannel, aList);
    }

    private static void insert(String aTable, String aChannel, List<BdRssListItemData> aList) {
        if (aList == null || aList.isEmpty()) {
            return;
        }
        synchronized (LOCK) {
            SQLiteDatabase db = getDb();
            db.beginTransaction();
            try {
                for (BdRssListItemData item : aList) {
                    db.insertWithOnConflict(aTable, null, toValues(aChannel, item), SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private static List<BdRssListItemData> query(String aTable, String aWhere, String[] aArgs, String aOrderBy,
            String aLimit) {
        List<BdRssListItemData> list = new ArrayList<BdRssListItemData>();
        synchronized (LOCK) {
            Cursor cursor = getDb().query(aTable, null, aWhere, aArgs, null, null, aOrderBy, aLimit);
            try {
                while (cursor.moveToNext()) {
                    BdRssListItemData item = fromCursor(cursor);
                    item.setPosition(list.size());
                    list.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    private static ContentValues toValues(String aChannel, BdRssListItemData aItem) {
        ContentValues values = new ContentValues();
        if (aChannel != null) {
            values.put(COL_CHANNEL_SID, aChannel);
        }
        values.put(COL_ITEM_ID, aItem.getId());
        values.put(COL_SID_ATT, aItem.getSidAtt());
        values.put(COL_TITLE, aItem.getTitle());
        values.put(COL_URL, aItem.getUrl());
        values.put(COL_IMG, aItem.getImg());
        values.put(COL_IMG_WIDTH, aItem.getImageWidth());
        values.put(COL_IMG_HEIGHT, aItem.getImageHeight());
        values.put(COL_SOURCE, aItem.getSource());
        values.put(COL_DATE, aItem.getDate());
        values.put(COL_UPDATE_TIME, aItem.getUpdateTime());
        values.put(COL_CATEGORY, aItem.getCategoryid());
        values.put(COL_CHILD_SID, aItem.getChildSId());
        values.put(COL_KEYWORD, aItem.getKeyword());
        values.put(COL_BEGIN, aItem.getBegin());
        values.put(COL_WEIGHT, aItem.getWeight());
        values.put(COL_LIST_COUNT, aItem.getListCount());
        values.put(COL_BLOCK_TYPE, aItem.getBlockType());
        values.put(COL_SITE, aItem.getSite());
        values.put(COL_IS_IMAGE, aItem.isImage() ? 1 : 0);
        values.put(COL_RELATED, relatedToJson(aItem.getRelated()));
        values.put(COL_RELATED_LINK, aItem.getRadarRelatedLink());
        values.put(COL_SOURCE_LINK, aItem.getRadarSourceLink());
        return values;
    }

    private static BdRssListItemData fromCursor(Cursor aCursor) {
        BdRssListItemData item = new BdRssListItemData();
        item.setChannelSId(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_CHANNEL_SID)));
        item.setId(aCursor.getInt(aCursor.getColumnIndexOrThrow(COL_ITEM_ID)));
        item.setSidAtt(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_SID_ATT)));
        item.setTitle(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_TITLE)));
        item.setUrl(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_URL)));
        item.setImg(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_IMG)));
        item.setImageWidth(aCursor.getInt(aCursor.getColumnIndexOrThrow(COL_IMG_WIDTH)));
        item.setImageHeight(aCursor.getInt(aCursor.getColumnIndexOrThrow(COL_IMG_HEIGHT)));
        item.setSource(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_SOURCE)));
        item.setDate(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_DATE)));
        item.setUpdateTime(aCursor.getLong(aCursor.getColumnIndexOrThrow(COL_UPDATE_TIME)));
        item.setCategoryid(aCursor.getInt(aCursor.getColumnIndexOrThrow(COL_CATEGORY)));
        item.setChildSId(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_CHILD_SID)));
        item.setKeyword(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_KEYWORD)));
        item.setBegin(aCursor.getInt(aCursor.getColumnIndexOrThrow(COL_BEGIN)));
        item.setWeight(aCursor.getInt(aCursor.getColumnIndexOrThrow(COL_WEIGHT)));
        item.setListCount(aCursor.getInt(aCursor.getColumnIndexOrThrow(COL_LIST_COUNT)));
        item.setBlockType(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_BLOCK_TYPE)));
        item.setSite(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_SITE)));
        item.setIsImage(aCursor.getInt(aCursor.getColumnIndexOrThrow(COL_IS_IMAGE)) != 0);
        item.setRelated(relatedFromJson(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_RELATED))));
        item.setRadarRelatedLink(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_RELATED_LINK)));
        item.setRadarSourceLink(aCursor.getString(aCursor.getColumnIndexOrThrow(COL_SOURCE_LINK)));
        return item;
    }

    /**
     * The related items are stored as a JSON array in the item format that BdRssJsonParse.parseItem reads.
     */
    private static String relatedToJson(List<BdRssListItemData> aRelated) {
        if (aRelated == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray();
            for (BdRssListItemData item : aRelated) {
                JSONObject json = new JSONObject();
                json.put("id", item.getId());
                json.put("sidatt", item.getSidAtt());
                json.put("title", item.getTitle());
                json.put("url", item.getUrl());
                json.put("img", item.getImg());
                json.put("img_width", item.getImageWidth());
                json.put("img_height", item.getImageHeight());
                json.put("source", item.getSource());
                json.put("date", item.getDate());
                json.put("update_time", item.getUpdateTime());
                json.put("category", item.getCategoryid());
                json.put("sid", item.getChannelSId());
                json.put("child_sid", item.getChildSId());
                json.put("keyword", item.getKeyword());
                json.put("begin", item.getBegin());
                json.put("weight", item.getWeight());
                json.put("list_count", item.getListCount());
                json.put("block_type", item.getBlockType());
                json.put("site", item.getSite());
                json.put("is_image", item.isImage());
                json.put("related_link", item.getRadarRelatedLink());
                json.put("source_link", item.getRadarSourceLink());
                array.put(json);
            }
            return array.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static List<BdRssListItemData> relatedFromJson(String aJson) {
        if (aJson == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(aJson);
            List<BdRssListItemData> list = new ArrayList<BdRssListItemData>();
            for (int i = 0; i < array.length(); i++) {
                BdRssListItemData item = BdRssJsonParse.parseItem(array.getJSONObject(i));
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
