/*
 * Caches the bitmaps and drawable used to draw midnight grid items. Each is loaded lazily on first
 * request, and a bitmap is reloaded when the cached one has been recycled. Default thumbnails are
 * built per sex type by centering an icon on a light gray canvas of the item's size.
 */
package com.baidu.browser.midnight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.browser.core.BdResource;

public class BdMidNightResource {
    /**
     * Anti-aliased, dithered paint used only to draw the icon onto default thumbnails.
     */
    private Paint mBitmaPaint;
    
    private Bitmap mDefaultBoyBitmap;
    private Bitmap mDefaultGirlBitmap;
    private Drawable mItemBgDrawable = null;
    private Bitmap mItemCover = null;
    private Bitmap mItemNumBgBitmap = null;

    public BdMidNightResource() {
        mBitmaPaint = new Paint();
        mBitmaPaint.setAntiAlias(true);
        mBitmaPaint.setDither(true);
    }

    public Drawable getItemBg(Context aContext) {
        if (mItemBgDrawable == null) {
            // The drawable is cached with no recycle check, unlike the bitmaps below.
            mItemBgDrawable = aContext.getResources().getDrawable(R.drawable.item_bg);
        }
        return mItemBgDrawable;
    }
    
    public Bitmap getItemCover(Context aContext) {
        if (mItemCover == null || mItemCover.isRecycled()) {
            mItemCover = BdResource.getImage(aContext, R.drawable.item_cover);
        }
        return mItemCover;
    }
    
    public Bitmap getItemNumBg(Context aContext) {
        if (mItemNumBgBitmap == null || mItemNumBgBitmap.isRecycled()) {
            mItemNumBgBitmap = BdResource.getImage(aContext, R.drawable.new_update_num_bg);
        }
        return mItemNumBgBitmap;
    }
    
    /**
     * One default bitmap is kept per sex type, so the call that creates it fixes its size; later
     * calls with other sizes get the same bitmap.
     */
    public Bitmap getItemDefaultBitmap(String sid,
            Context aContext, String aSextType, int width, int height) {
        if (BdMidNightUtils.isBoyType(aSextType)) {
            if (mDefaultBoyBitmap == null || mDefaultBoyBitmap.isRecycled()) {
                mDefaultBoyBitmap = createDefaultBitmap(aContext, width, height, R.drawable.midnight_thumbnail_boy);
            }
            return mDefaultBoyBitmap;
        } else {
            if (mDefaultGirlBitmap == null || mDefaultGirlBitmap.isRecycled()) {
                mDefaultGirlBitmap = createDefaultBitmap(aContext, width, height, R.drawable.midnight_thumbnail_girl);
            }
            return mDefaultGirlBitmap;
        }
    }

    private Bitmap createDefaultBitmap(Context aContext, int width, int height, int rid) {
        Bitmap iconBitmap = null;
        Bitmap bitmap = null;
        // Non-positive sizes fall back to a 100 by 100 bitmap.
        if (width <= 0 || height <= 0) {
            width = 100;
            height = 100;
        }

        try {
            bitmap = Bitmap.createBitmap(width,
                    height,
                    Bitmap.Config.RGB_565);
            iconBitmap = BdResource.getImage(aContext, rid);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xfff1f1f1);
            // Centers the icon. A bitmap 200 wide with an icon 80 wide gives an offset of 60, and
            // an icon larger than the bitmap gets a negative offset and is cropped.
            int offsetx = (width - iconBitmap.getWidth()) / 2;
            int offsety = (height - iconBitmap.getHeight()) / 2;
            canvas.drawBitmap(iconBitmap, offsetx, offsety, mBitmaPaint);
            BdResource.recycleBitmap(rid);
        } catch (OutOfMemoryError e) {
            bitmap = null;
            System.gc();
        } catch (Exception e) {
            bitmap = null;
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Only the default thumbnails are dropped; the item background, cover and number badge stay
     * cached.
     */
    public void release() {
        mDefaultBoyBitmap = null;
        mDefaultGirlBitmap = null;
    }
}
