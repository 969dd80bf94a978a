// Stand-in for the host browser's simple button view: a BdAbsButton whose mIsPress is true while it is pressed.
package com.baidu.browser.core.ui;

import android.content.Context;
import android.view.MotionEvent;

public class BdButton extends BdAbsButton {

    protected boolean mIsPress;

    public BdButton(Context aContext) {
        super(aContext, null, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        int action = aEvent.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mIsPress = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsPress = false;
        }
        return super.onTouchEvent(aEvent);
    }
}
