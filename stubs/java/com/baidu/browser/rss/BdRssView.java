// Stand-in for the host browser's rss view class; only its global default (loading) image of rss items is used.
package com.baidu.browser.rss;

import android.graphics.Bitmap;

public class BdRssView {

    private static Bitmap sRssItemDefaultImg;

    public static void setRssItemDefaultImg(Bitmap aBitmap) {
        sRssItemDefaultImg = aBitmap;
    }

    public static Bitmap getRssItemDefaultImg() {
        return sRssItemDefaultImg;
    }
}
