/*
 * Stores grid item models as rows of the "midnight_home_list" table through one static
 * SQLiteDatabase handle, which the static initializer takes from the RSS helper's singleton, so
 * this class shares that database with the helper. Each writer maps model getters to columns
 * through ContentValues. Updates match a row by key id plus sex type, and deletes match by key id,
 * by channel version, or all rows. The query rebuilds models in ascending order of the order
 * column. The class keeps no other state and cannot be instantiated.
 */
package com.baidu.browser.midnight;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.rss.BdRssSqlManager;

import java.util.ArrayList;
import java.util.List;

public final class BdMidNightSqlDao {
    /**
     * Assigned once when the class loads; no method checks it for null, so every call relies on
     * the static block having succeeded.
     */
    private static SQLiteDatabase mSQLiteDatabase = null;

    // private constructor
    private BdMidNightSqlDao() {

    }

    static {
        // Runs on the first use of any member, so the helper singleton must be obtainable by then;
        // if this block throws, class initialization fails and later uses of the class fail too.
        BdRssSqlManager.RssSqliteOpenHelper sqlHelper = BdRssSqlManager.RssSqliteOpenHelper.getInstance();
        mSQLiteDatabase = sqlHelper.getWritableDatabase();
    }

    /**
     * insertNightItem.
     * 
     * @param aItem the item to insert
     * @return always false
     */
    public static boolean insertMidNighItem(BdMidNightGridItemModel aItem) {
        ContentValues initialValues = new ContentValues();
        // The key id is the identity that update and delete match on; insert makes no check for an
        // existing row with the same key id.
        initialValues.put("midnight_home_keyid", aItem.getSid());
        initialValues.put("midnight_home_name", aItem.getName());
        initialValues.put("midnight_home_image", aItem.getPicUrl());
        // The column name "fcprefxi" must be spelled exactly this way in insert, update and query,
        // or the value is written to one column and read from another.
        initialValues.put("midnight_home_image_fcprefxi", aItem.getImgFCPrefix());
        initialValues.put("midnight_home_image_prefix", aItem.getImgPrefix());
        initialValues.put("midnight_home_sex_display_type", aItem.getType());
        initialValues.put("midnight_home_version", aItem.getChannelVersion());
        initialValues.put("midnight_home_cur_index", aItem.getLocalIndex());
        initialValues.put("midnight_home_remote_index", aItem.getRemoteIndex());
        initialValues.put("midnight_home_sex_type", aItem.getSexType());
        initialValues.put("midnight_home_sex_create_time", aItem.getCreatetime());
        initialValues.put("midnight_home_order", aItem.getPostion());
        initialValues.put("midnight_home_sex_update_num", aItem.getReNew());
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing; that result
        // is discarded here.
        mSQLiteDatabase.insert("midnight_home_list", null, initialValues);
        return false;
    }

    /**
     * insert list items.
     * 
     * @param aList the items to insert
     */
    public static void insertMidNightList(List<BdMidNightGridItemModel> aList) {
        // A null or empty list does nothing. Each item is a separate insert, so if one fails
        // midway the rows inserted before it stay in place.
        if (aList != null && aList.size() > 0) {
            for (int i = 0; i < aList.size(); i++) {
                insertMidNighItem(aList.get(i));
            }
        }
    }

    /**
     * update list items.
     * 
     * @param aList the items to update
     * @return true / false
     */
    public static boolean updateMidNightList(List<BdMidNightGridItemModel> aList) {
        // Stops at the first item whose update matched no row or threw. Earlier items stay updated
        // and later ones are never tried. For a list of three where the second has no matching
        // row, the first is written, the call returns false and the third is skipped. A null or
        // empty list returns true.
        if (aList != null && aList.size() > 0) {
            for (int i = 0; i < aList.size(); i++) {
                boolean lResult = updateMidNightItem(aList.get(i));
                if (!lResult) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * update list item.
     * 
     * @param aItem the item to update
     * @return true / false
     */
    public static boolean updateMidNightItem(BdMidNightGridItemModel aItem) {
        // The key id is never put into the values, so an update cannot change a row's identity;
        // the sex type is both matched and written back with the same value.
        ContentValues values = new ContentValues();
        values.put("midnight_home_name", aItem.getName());
        values.put("midnight_home_image", aItem.getPicUrl());
        values.put("midnight_home_image_fcprefxi", aItem.getImgFCPrefix());
        values.put("midnight_home_image_prefix", aItem.getImgPrefix());
        values.put("midnight_home_sex_display_type", aItem.getType());
        values.put("midnight_home_version", aItem.getChannelVersion());
        values.put("midnight_home_cur_index", aItem.getLocalIndex());
        values.put("midnight_home_remote_index", aItem.getRemoteIndex());
        values.put("midnight_home_sex_type", aItem.getSexType());
        values.put("midnight_home_sex_create_time", aItem.getCreatetime());
        values.put("midnight_home_order", aItem.getPostion());
        values.put("midnight_home_sex_update_num", aItem.getReNew());
        String where = "midnight_home_keyid = ? and midnight_home_sex_type = ?";
        String[] whereArgs = new String[] {aItem.getSid(), aItem.getSexType()};
        try {
            // The call returns the number of rows it changed. Zero means no row had this key id
            // and sex type, which gives false; an exception is printed and also gives false.
            int lNum = mSQLiteDatabase.update("midnight_home_list", values, where, whereArgs);
            if (lNum > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * delMidNightListItem.
     * 
     * @param aSid the id of the item
     * @return always false
     */
    public static boolean delMidNightListItem(String aSid) {
        // Matches on key id alone, so rows that share the id but differ in sex type are all
        // removed.
        String where = "midnight_home_keyid = ?";
        String[] whereArgs = new String[] {aSid};
        mSQLiteDatabase.delete("midnight_home_list", where, whereArgs);
        return false;
    }

    /**
     * delMidNightListByVersion.
     * 
     * @param aVersion the channel version
     * @return always false
     */
    public static boolean delMidNightListItemsByVersion(int aVersion) {
        String where = "midnight_home_version = ?";
        // Removes every row of one channel version; the int is bound as a string argument.
        String[] whereArgs = new String[] {String.valueOf(aVersion)};
        mSQLiteDatabase.delete("midnight_home_list", where, whereArgs);
        return false;
    }

    /**
     * delMidNightList.
     * 
     * @return true
     */
    public static boolean delMidNightList() {
        // A null where clause deletes every row in the table.
        mSQLiteDatabase.delete("midnight_home_list", null, null);
        return true;
    }

    /**
     * queryMidNightAllItems.
     * 
     * @return null / List
     */
    public static List<BdMidNightGridItemModel> queryMidNightAllItems() {
        // Stays null when the table is empty or the query yields no cursor. Callers must handle
        // null as well as a list.
        List<BdMidNightGridItemModel> lListItems = null;
        Cursor cursor = null;
        try {
            // Reads all columns of all rows, sorted ascending by the order column that insert
            // fills from getPostion.
            cursor = mSQLiteDatabase.query("midnight_home_list", null, null, null, null, null,
                    "midnight_home_order ASC;");
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        lListItems = new ArrayList<BdMidNightGridItemModel>();
                        while (!cursor.isAfterLast()) {
                            BdMidNightGridItemModel lItem = new BdMidNightGridItemModel();

                            // Each column index is looked up by name for each row, so the result
                            // does not depend on the table's column order.
                            int lColumu = cursor.getColumnIndex("midnight_home_keyid");
                            lItem.setSid(cursor.getString(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_name");
                            lItem.setName(cursor.getString(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_image");
                            lItem.setPicUrl(cursor.getString(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_image_prefix");
                            lItem.setImgPrefix(cursor.getString(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_image_fcprefxi");
                            lItem.setImgFCPrefix(cursor.getString(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_version");
                            // The version and order are read as int; the two indexes, the create
                            // time and the update count are read as long, matching the types the
                            // setters take.
                            lItem.setChannelVersion(cursor.getInt(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_cur_index");
                            lItem.setLocalIndex(cursor.getLong(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_remote_index");
                            lItem.setRemoteIndex(cursor.getLong(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_sex_type");
                            lItem.setSexType(cursor.getString(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_sex_display_type");
                            lItem.setType(cursor.getString(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_sex_create_time");
                            lItem.setCreatetime(cursor.getLong(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_order");
                            lItem.setPostion(cursor.getInt(lColumu));

                            lColumu = cursor.getColumnIndex("midnight_home_sex_update_num");
                            lItem.setReNew(cursor.getLong(lColumu));

                            lListItems.add(lItem);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    BdLog.e("xyz: midnight load database error");
                    e.printStackTrace();
                }
            }
        } finally {
            // The finally block closes the cursor on every path, including when the query or row
            // reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return lListItems;
    }
}
