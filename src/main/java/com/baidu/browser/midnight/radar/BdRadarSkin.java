/*
 * Holds the radar's gradient, button, pressed-button and breathe bitmaps plus layer colour and
 * alpha values as public fields that other code sets and reads.
 */
package com.baidu.browser.midnight.radar;

import android.graphics.Bitmap;
import android.graphics.LinearGradient;

/**
 * 发现雷达皮肤资源
 *
 */
public class BdRadarSkin {

    public LinearGradient mRadarLinearGradient; // 线性渐变
    public Bitmap mRadarButtonBitmap; // 聆听按钮
    public Bitmap mRadarButtonPressedBitmap; // 聆听按钮点击态
    public Bitmap mRadarBreatheBitmap; // 呼吸指示
    public int mLayerColor;
    public int[] mLayerAlpha;

    public BdRadarSkin() {
    }

    /**
     * Drops the gradient and bitmap references only; mLayerColor and mLayerAlpha stay.
     */
    public void release() {
        mRadarLinearGradient = null;
        mRadarButtonBitmap = null;
        mRadarButtonPressedBitmap = null;
        mRadarBreatheBitmap = null;
    }
}
