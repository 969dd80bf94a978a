// Stand-in for the host browser's rss database manager: one SQLite database with the rss list, rss block and
// midnight home tables.
package com.baidu.browser.rss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.browser.framework.BdBrowserActivity;

public class BdRssSqlManager {

    public static final String DB_NAME = "bdrss.db";
    public static final int DB_VERSION = 1;

    public static final String TABLE_RSS_LIST = "rss_list";
    public static final String TABLE_RSS_BLOCK_LIST = "rss_block_list";
    public static final String TABLE_MIDNIGHT_HOME_LIST = "midnight_home_list";

    // Columns of the rss list and rss block tables (one row per item of a channel).
    public static final String COL_CHANNEL_SID = "channel_sid";
    public static final String COL_ITEM_ID = "item_id";
    public static final String COL_SID_ATT = "sid_att";
    public static final String COL_TITLE = "title";
    public static final String COL_URL = "url";
    public static final String COL_IMG = "img";
    public static final String COL_IMG_WIDTH = "img_width";
    public static final String COL_IMG_HEIGHT = "img_height";
    public static final String COL_SOURCE = "source";
    public static final String COL_DATE = "date";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_CATEGORY = "category";
    public static final String COL_CHILD_SID = "child_sid";
    public static final String COL_KEYWORD = "keyword";
    public static final String COL_BEGIN = "begin_flag";
    public static final String COL_WEIGHT = "weight";
    public static final String COL_LIST_COUNT = "list_count";
    public static final String COL_BLOCK_TYPE = "block_type";
    public static final String COL_SITE = "site";
    public static final String COL_IS_IMAGE = "is_image";
    public static final String COL_RELATED = "related";
    public static final String COL_RELATED_LINK = "related_link";
    public static final String COL_SOURCE_LINK = "source_link";

    private static final String ITEM_COLUMNS = COL_CHANNEL_SID + " TEXT NOT NULL, "
            + COL_ITEM_ID + " INTEGER, "
            + COL_SID_ATT + " TEXT, "
            + COL_TITLE + " TEXT, "
            + COL_URL + " TEXT, "
            + COL_IMG + " TEXT, "
            + COL_IMG_WIDTH + " INTEGER, "
            + COL_IMG_HEIGHT + " INTEGER, "
            + COL_SOURCE + " TEXT, "
            + COL_DATE + " TEXT, "
            + COL_UPDATE_TIME + " INTEGER, "
            + COL_CATEGORY + " INTEGER, "
            + COL_CHILD_SID + " TEXT, "
            + COL_KEYWORD + " TEXT, "
            + COL_BEGIN + " INTEGER, "
            + COL_WEIGHT + " INTEGER, "
            + COL_LIST_COUNT + " INTEGER, "
            + COL_BLOCK_TYPE + " TEXT, "
            + COL_SITE + " TEXT, "
            + COL_IS_IMAGE + " INTEGER, "
            + COL_RELATED + " TEXT, "
            + COL_RELATED_LINK + " TEXT, "
            + COL_SOURCE_LINK + " TEXT";

    public static class RssSqliteOpenHelper extends SQLiteOpenHelper {

        private static RssSqliteOpenHelper sInstance;

        public static synchronized RssSqliteOpenHelper getInstance() {
            if (sInstance == null) {
                sInstance = new RssSqliteOpenHelper(BdBrowserActivity.getMySelf().getApplicationContext());
            }
            return sInstance;
        }

        private RssSqliteOpenHelper(Context aContext) {
            super(aContext, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase aDb) {
            aDb.execSQL("CREATE TABLE " + TABLE_RSS_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ITEM_COLUMNS + ", UNIQUE (" + COL_CHANNEL_SID + ", " + COL_ITEM_ID + "))");
            aDb.execSQL("CREATE TABLE " + TABLE_RSS_BLOCK_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ITEM_COLUMNS + ", UNIQUE (" + COL_CHANNEL_SID + ", " + COL_CHILD_SID + "))");
            aDb.execSQL("CREATE TABLE " + TABLE_MIDNIGHT_HOME_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "midnight_home_keyid TEXT, "
                    + "midnight_home_name TEXT, "
                    + "midnight_home_image TEXT, "
                    + "midnight_home_image_fcprefxi TEXT, "
                    + "midnight_home_image_prefix TEXT, "
                    + "midnight_home_sex_display_type TEXT, "
                    + "midnight_home_version INTEGER, "
                    + "midnight_home_cur_index INTEGER, "
                    + "midnight_home_remote_index INTEGER, "
                    + "midnight_home_sex_type TEXT, "
                    + "midnight_home_sex_create_time INTEGER, "
                    + "midnight_home_order INTEGER, "
                    + "midnight_home_sex_update_num INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
            aDb.execSQL("DROP TABLE IF EXISTS " + TABLE_RSS_LIST);
            aDb.execSQL("DROP TABLE IF EXISTS " + TABLE_RSS_BLOCK_LIST);
            aDb.execSQL("DROP TABLE IF EXISTS " + TABLE_MIDNIGHT_HOME_LIST);
            onCreate(aDb);
        }
    }
}
