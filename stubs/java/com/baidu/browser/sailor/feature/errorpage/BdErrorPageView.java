// Stand-in for the host browser's network-error page: a plain view with a "tap to retry" message; a tap calls
// the given listener, or with none publishes event 3201 (retry) through BdSailorMsgCenter.
package com.baidu.browser.sailor.feature.errorpage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.browser.sailor.core.event.BdSailorMsgCenter;

public class BdErrorPageView extends FrameLayout {

    private static final int EVENT_RETRY = 3201;

    private final TextView mMessage;

    public BdErrorPageView(Context aContext, boolean aIsNight, View.OnClickListener aRetryListener) {
        super(aContext);
        mMessage = new TextView(aContext);
        mMessage.setText("Network error. Tap to retry.");
        mMessage.setGravity(Gravity.CENTER);
        addView(mMessage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (aRetryListener != null) {
            setOnClickListener(aRetryListener);
        } else {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    BdSailorMsgCenter.getInstance().postEvent(EVENT_RETRY, null);
                }
            });
        }
        onThemeChange(aIsNight);
    }

    /** This page has no loading animation. */
    public void stopAnimation() {
    }

    public void onThemeChange(boolean aIsNight) {
        setBackgroundColor(aIsNight ? 0xFF1E1E1E : 0xFFF6F6F6);
        mMessage.setTextColor(aIsNight ? 0xFF777777 : 0xFF666666);
    }
}
