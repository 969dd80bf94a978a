// Stand-in for the host browser's custom-drawn button view: keeps the last touch action (getAction() is 0 while
// pressed), reports a tap to its IAbsButtonListener on ACTION_UP inside its bounds and a long press after the
// system long-press timeout. Subclasses draw everything.
package com.baidu.browser.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class BdAbsButton extends View {

    public interface IAbsButtonListener {
        void onButtonClicked(BdAbsButton aButton);

        void onButtonLongPressed(BdAbsButton aButton, MotionEvent aEvent);
    }

    private IAbsButtonListener mEventListener;

    private int mAction = MotionEvent.ACTION_UP;

    private MotionEvent mDownEvent;

    private boolean mLongPressed;

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            if (mEventListener != null && mDownEvent != null) {
                mEventListener.onButtonLongPressed(BdAbsButton.this, mDownEvent);
            }
        }
    };

    public BdAbsButton(Context aContext, AttributeSet aAttrs, int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
    }

    public void setEventListener(IAbsButtonListener aListener) {
        mEventListener = aListener;
    }

    /** The last touch action: ACTION_DOWN (0) while pressed. */
    public int getAction() {
        return mAction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        switch (aEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mAction = MotionEvent.ACTION_DOWN;
                mLongPressed = false;
                if (mDownEvent != null) {
                    mDownEvent.recycle();
                }
                mDownEvent = MotionEvent.obtain(aEvent);
                postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mAction = MotionEvent.ACTION_UP;
                removeCallbacks(mLongPressRunnable);
                boolean inside = aEvent.getX() >= 0 && aEvent.getX() < getWidth()
                        && aEvent.getY() >= 0 && aEvent.getY() < getHeight();
                if (inside && !mLongPressed && mEventListener != null) {
                    mEventListener.onButtonClicked(this);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                mAction = MotionEvent.ACTION_CANCEL;
                removeCallbacks(mLongPressRunnable);
                invalidate();
                break;
            default:
                break;
        }
        // Lets View handle clickable views (setOnClickListener, performClick).
        super.onTouchEvent(aEvent);
        return true;
    }
}
