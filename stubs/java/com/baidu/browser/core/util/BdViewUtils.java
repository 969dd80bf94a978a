// Stand-in for the host browser's view helper: invalidate and layout requests, safe off the UI thread.
package com.baidu.browser.core.util;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class BdViewUtils {

    /** invalidate() on the UI thread, postInvalidate() elsewhere. */
    public static void invalidate(View aView) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            aView.invalidate();
        } else {
            aView.postInvalidate();
        }
    }

    public static void postInvalidate(View aView) {
        aView.postInvalidate();
    }

    public static void requestLayout(View aView) {
        aView.requestLayout();
    }

    /** Invalidates the view and every descendant. */
    public static void forceChildrenInvalidateRecursively(View aView) {
        invalidate(aView);
        if (aView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) aView;
            for (int i = 0; i < group.getChildCount(); i++) {
                forceChildrenInvalidateRecursively(group.getChildAt(i));
            }
        }
    }
}
