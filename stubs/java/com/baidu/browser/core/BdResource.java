// Stand-in for the host browser's resource helper: bitmaps decoded from resources and cached by id, strings and
// the display density, read through the application context that the host start hands to init(Context).
package com.baidu.browser.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class BdResource {

    private static Context mContext;

    private static final Map<Integer, Bitmap> mImages = new HashMap<Integer, Bitmap>();

    /** Called once by the host start with the application context. */
    public static void init(Context aContext) {
        mContext = aContext.getApplicationContext();
    }

    /** The application context given to init, for the other host stand-ins. */
    public static Context getAppContext() {
        return mContext;
    }

    public static Bitmap getImage(Context aContext, int aResId) {
        return getImage(aContext, aResId, null);
    }

    /** Decodes the drawable once per id; a recycled bitmap is decoded again. */
    public static synchronized Bitmap getImage(Context aContext, int aResId, BitmapFactory.Options aOptions) {
        Bitmap bitmap = mImages.get(aResId);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(aContext.getResources(), aResId, aOptions);
            mImages.put(aResId, bitmap);
        }
        return bitmap;
    }

    public static synchronized void recycleBitmap(int aResId) {
        Bitmap bitmap = mImages.remove(aResId);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static String getString(int aResId) {
        return mContext.getString(aResId);
    }

    public static float getDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }
}
