// Stand-in for the host browser's rss pull-to-refresh indicator: an arrow (down, or up when ready) or a turning arc while loading.
package com.baidu.browser.rss;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class BdRssListUpdateLoadingView extends View {

    /** Idle: arrow down. */
    private static final int MODE_IDLE = 0;
    /** Pulled far enough: arrow up. */
    private static final int MODE_READY = 1;
    /** Loading: turning arc. */
    private static final int MODE_LOADING = 2;

    private int mMode = MODE_IDLE;
    private int mSize;
    private float mAngle;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private RectF mRect = new RectF();

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            mAngle = (mAngle + 30) % 360;
            invalidate();
            if (mMode == MODE_LOADING) {
                postDelayed(this, 50);
            }
        }
    };

    public BdRssListUpdateLoadingView(Context aContext) {
        super(aContext);
        float density = getResources().getDisplayMetrics().density;
        mSize = Math.round(24 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setColor(0xFFA8A8A8);
    }

    /** 0 idle (arrow down), 1 ready (arrow up), 2 loading (turning). */
    public void changeLoadingMode(int aMode) {
        mMode = aMode;
        removeCallbacks(mTurn);
        if (aMode == MODE_LOADING) {
            post(mTurn);
        }
        invalidate();
    }

    public boolean isLoading() {
        return mMode == MODE_LOADING;
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        float w = getWidth();
        float h = getHeight();
        float inset = mPaint.getStrokeWidth();
        if (mMode == MODE_LOADING) {
            mRect.set(inset, inset, w - inset, h - inset);
            aCanvas.drawArc(mRect, mAngle, 270, false, mPaint);
            return;
        }
        // a vertical stroke with a head at the bottom (idle) or at the top (ready)
        float tip = mMode == MODE_READY ? inset : h - inset;
        float back = mMode == MODE_READY ? h / 3 : h * 2 / 3;
        mPath.reset();
        mPath.moveTo(w / 2, inset);
        mPath.lineTo(w / 2, h - inset);
        mPath.moveTo(w / 4, back);
        mPath.lineTo(w / 2, tip);
        mPath.lineTo(w * 3 / 4, back);
        aCanvas.drawPath(mPath, mPaint);
    }
}
