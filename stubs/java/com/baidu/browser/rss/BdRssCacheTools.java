// Stand-in for the host browser's rss cache: channels held in memory by channel sid, and the per-channel image
// file cache on disk.
package com.baidu.browser.rss;

import com.baidu.browser.framework.BdBrowserActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BdRssCacheTools {

    /**
     * Image files kept per channel folder when the midnight view exits.
     */
    private static final int FILE_MAX = 500;

    private static BdRssCacheTools sInstance;

    private final Map<String, BdRssChannel> mChannels = new HashMap<String, BdRssChannel>();

    public static synchronized BdRssCacheTools getInstance() {
        if (sInstance == null) {
            sInstance = new BdRssCacheTools();
        }
        return sInstance;
    }

    public synchronized void addBdRssList(String aChannelSid, BdRssChannel aChannel) {
        mChannels.put(aChannelSid, aChannel);
    }

    public synchronized BdRssChannel getRssChannel(String aChannelSid) {
        return mChannels.get(aChannelSid);
    }

    /**
     * The cached channel's own list of normal items (callers change it in place), or null.
     */
    public synchronized List<BdRssListItemData> getBdRssList(String aChannelSid) {
        BdRssChannel channel = mChannels.get(aChannelSid);
        return channel != null ? channel.getRssList() : null;
    }

    public synchronized List<BdRssListItemData> getBdRssBlockList(String aChannelSid) {
        BdRssChannel channel = mChannels.get(aChannelSid);
        return channel != null ? channel.getBlockList() : null;
    }

    public synchronized void release() {
        mChannels.clear();
    }

    /**
     * Trims each channel's image folder to the FILE_MAX newest files.
     */
    public void clearCacheWhenExit() {
        File[] dirs = getCacheRoot().listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            File[] files = dir.listFiles();
            if (files == null || files.length <= FILE_MAX) {
                continue;
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File aLeft, File aRight) {
                    return Long.compare(aRight.lastModified(), aLeft.lastModified());
                }
            });
            for (int i = FILE_MAX; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Deletes the cached image files of the given items of the channel.
     */
    public void delAllFile(String aChannelSid, List<BdRssListItemData> aItems) {
        if (aItems == null) {
            return;
        }
        for (BdRssListItemData item : aItems) {
            String img = item.getImg();
            if (img != null && img.length() > 0) {
                getImageFile(aChannelSid, img).delete();
            }
        }
    }

    /**
     * The disk cache file of an image of a channel: <cache dir>/rss/<channel sid>/<md5 of the url>.
     */
    public File getImageFile(String aChannelSid, String aUrl) {
        return new File(new File(getCacheRoot(), String.valueOf(aChannelSid)), md5(aUrl));
    }

    private File getCacheRoot() {
        return new File(BdBrowserActivity.getMySelf().getCacheDir(), "rss");
    }

    private static String md5(String aText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
