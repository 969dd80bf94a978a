// Stand-in for the host browser's rss "loading more" spinner: a drawn arc that turns while started.
package com.baidu.browser.rss;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class BdLoadingRotateView extends View {

    private static final long FRAME_MS = 50;

    private int mSize;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private float mAngle;
    private boolean mRunning;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            mAngle = (mAngle + 30) % 360;
            invalidate();
            if (mRunning) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public BdLoadingRotateView(Context aContext) {
        super(aContext);
        float density = getResources().getDisplayMetrics().density;
        mSize = Math.round(20 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(0xFFA8A8A8);
    }

    /** Side in px of the spinner. */
    public int getBitmapWidth() {
        return mSize;
    }

    public void onStart() {
        if (!mRunning) {
            mRunning = true;
            post(mTurn);
        }
    }

    public void onStop() {
        mRunning = false;
        removeCallbacks(mTurn);
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        float inset = mPaint.getStrokeWidth();
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        aCanvas.drawArc(mRect, mAngle, 270, false, mPaint);
    }
}
