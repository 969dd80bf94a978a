/*
 * Draws a pulsing ring: each draw strokes one circle at the canvas center, then grows the radius
 * and asks the listener for a redraw in 1000 ms. mState is only stored and read back by
 * isNoramlState, and draw does not consult it.
 */
package com.baidu.browser.midnight.radar;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BdRadarAnimationEngine {
    public interface RadarAnimationListener {
        public void refreshWithDelay(long aDelayInMillis);
    }
    
    public static final byte STATE_NORMAL = 0;
    public static final byte STATE_SCANNING = 1;
    public static final byte STATE_STOP = 2;
    
    private RadarAnimationListener mListener;
    private Paint mPaint;
    private int mRadius;
    private int mCurRadius;
    public byte mState = STATE_NORMAL;
    
    public BdRadarAnimationEngine() {
        mRadius = 40;
        mCurRadius = mRadius;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFFF0000);
        mPaint.setStyle(Paint.Style.STROKE);
    }
    
    public void setRadarAnimationListener(RadarAnimationListener aListener) {
        mListener = aListener;
    }
    
    public void startBreatheAnimation() {
        mState = STATE_SCANNING;
    }
    
    public void switchState(byte aState) {
        mState = aState;
    }
    
    public void draw(Canvas aCanvas) {
        int centerX,centerY;
        centerX = aCanvas.getWidth() / 2;
        centerY = aCanvas.getHeight() / 2;
        aCanvas.drawCircle(centerX, centerY, mCurRadius, mPaint);
        
        startNextDraw();
    }
    
    /**
     * The radius runs 40, 90, 140, 190, 240, 290, 340, then back to 40, because 290 is still under
     * 300, so one more step reaches 340.
     */
    private void calc() {
        if (mCurRadius < 300) {
            mCurRadius += 50;
        } else {
            mCurRadius = mRadius;
        }
    }

    /**
     * The next radius is set before the redraw is requested; with no listener, nothing schedules
     * the next frame.
     */
    private void startNextDraw() {
        calc();
        if (mListener != null) {
            mListener.refreshWithDelay(1000);
        }
    }
    
    public boolean isNoramlState() {
        return mState == STATE_NORMAL;
    }
}
