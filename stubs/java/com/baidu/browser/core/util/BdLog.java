// Stand-in for the host browser's logger: android.util.Log under the tag "BdLog" (or the tag given).
package com.baidu.browser.core.util;

import android.util.Log;

public class BdLog {

    private static final String TAG = "BdLog";

    public static void d(String aMsg) {
        Log.d(TAG, String.valueOf(aMsg));
    }

    public static void v(String aMsg) {
        Log.v(TAG, String.valueOf(aMsg));
    }

    public static void w(String aMsg) {
        Log.w(TAG, String.valueOf(aMsg));
    }

    public static void e(String aMsg) {
        Log.e(TAG, String.valueOf(aMsg));
    }

    public static void e(String aTag, String aMsg) {
        Log.e(aTag, String.valueOf(aMsg));
    }

    public static void printStackTrace(Throwable aThrowable) {
        Log.e(TAG, Log.getStackTraceString(aThrowable));
    }
}
