// Stand-in for the host browser's utilities: URL common params, MD5, orientation, net type, thumbnail URLs, bitmaps.
package com.baidu.browser.framework.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.browser.apps.BdGlobalSettings;
import com.baidu.browser.version.BdBrowserPath;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BdUtils {

    /** The browser's common query parameters; this host has none, so the URL is returned as it is. */
    public static String processUrl(String aUrl) {
        return aUrl;
    }

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String getMd5(String aText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isLandscape(Context aContext) {
        return aContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True on a 3G mobile connection, from the browser's net mode. */
    public static boolean is3G(Context aContext) {
        return BdGlobalSettings.NET_MODE_3G.equals(BdGlobalSettings.getInstance().getNetMode());
    }

    /**
     * The thumbnail of aPicUrl at that size from the server: base + "/img/<w>/<h>/<name>.png", where name is the
     * file name of aPicUrl's last path segment without its extension, reduced to file-name-safe characters (the
     * plug-in caches the image under that last segment, so it stays a plain file name). An empty URL stays empty;
     * the server ignores quality.
     */
    public static String getHomeServerTimageUrl(String aPicUrl, int aWidth, int aHeight, int aQuality) {
        if (TextUtils.isEmpty(aPicUrl)) {
            return aPicUrl;
        }
        String name = aPicUrl.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        name = name.replaceAll("[^A-Za-z0-9_-]", "_");
        return BdBrowserPath.getInstance().getServerUrl() + "/img/" + aWidth + "/" + aHeight + "/" + name + ".png";
    }

    public static void recycleBitmap(Bitmap aBitmap) {
        if (aBitmap != null && !aBitmap.isRecycled()) {
            aBitmap.recycle();
        }
    }
}
