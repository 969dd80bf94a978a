// Stand-in for the host browser's canvas helper.
package com.baidu.browser.core.util;

import android.graphics.Paint;

public class BdCanvasUtils {

    /** The baseline y that centres one line of text drawn with aPaint vertically in aHeight. */
    public static float calcYWhenTextAlignCenter(int aHeight, Paint aPaint) {
        Paint.FontMetrics fm = aPaint.getFontMetrics();
        return (aHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent;
    }
}
