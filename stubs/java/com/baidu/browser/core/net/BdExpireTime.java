// Stand-in for the host browser's expiry setting: default expiry and the lower and upper clamp for a
// server-given expiry, all in milliseconds.
package com.baidu.browser.core.net;

public class BdExpireTime {

    final long mDefault;
    final long mMin;
    final long mMax;

    public BdExpireTime(long aDefault, long aMin, long aMax) {
        mDefault = aDefault;
        mMin = aMin;
        mMax = aMax;
    }
}
