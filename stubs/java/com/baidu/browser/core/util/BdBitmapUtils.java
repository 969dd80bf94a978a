// Stand-in for the host browser's bitmap helper.
package com.baidu.browser.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BdBitmapUtils {

    /** Decodes the file, or returns null. */
    public static Bitmap readBitmapFile(String aPath, BitmapFactory.Options aOptions) {
        return BitmapFactory.decodeFile(aPath, aOptions);
    }
}
