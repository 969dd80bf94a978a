// Stand-in for the host browser's picture cache manager: knows the folder where saved pictures go.
package com.baidu.browser.pictureviewer.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BdPictureCacheManager {

    private static BdPictureCacheManager sInstance;

    private Context mContext;

    public static synchronized BdPictureCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new BdPictureCacheManager();
        }
        return sInstance;
    }

    void setContext(Context aContext) {
        mContext = aContext.getApplicationContext();
    }

    /** The folder saved pictures are written to (created if missing). */
    public String getSavePath() {
        File dir = null;
        if (mContext != null) {
            dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(mContext.getFilesDir(), "pictures");
            }
        } else {
            dir = new File(System.getProperty("java.io.tmpdir"), "pictures");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
