// Stand-in for the host browser's rss string and time helpers.
package com.baidu.browser.rss.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BdRssUtils {

    /**
     * The value after aKey up to the next '&', or to the end; null if aKey is absent.
     */
    public static String getSubString(String aText, String aKey) {
        int start = aText.indexOf(aKey);
        if (start < 0) {
            return null;
        }
        start += aKey.length();
        int end = aText.indexOf('&', start);
        return end < 0 ? aText.substring(start) : aText.substring(start, end);
    }

    /**
     * A friendly display time: "刚刚", "N分钟前", "今天 HH:mm", "昨天 HH:mm", "MM-dd" or "yyyy-MM-dd".
     */
    public static String getTimeString(Date aDate) {
        long now = System.currentTimeMillis();
        long diff = now - aDate.getTime();
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(aDate);
        if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR)) {
            int days = today.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return "今天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(aDate);
            }
            if (days == 1) {
                return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(aDate);
            }
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(aDate);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(aDate);
    }
}
