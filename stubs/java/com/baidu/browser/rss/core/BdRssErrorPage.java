// Stand-in for the host browser's rss error page: "loading failed" with a retry button.
package com.baidu.browser.rss.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.browser.skin.BdTheme;

public class BdRssErrorPage extends LinearLayout {

    /** The retry button was tapped. */
    public interface IRssErrorPageListener {
        void onReload();
    }

    private IRssErrorPageListener mListener;
    private TextView mText;

    public BdRssErrorPage(Context aContext) {
        super(aContext);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        mText = new TextView(aContext);
        mText.setText("Loading failed. Check the network and try again.");
        mText.setTextSize(14);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button retry = new Button(aContext);
        retry.setText("Retry");
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mListener != null) {
                    mListener.onReload();
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = Math.round(12 * getResources().getDisplayMetrics().density);
        addView(retry, params);
        checkDayOrNight();
    }

    public void setListener(IRssErrorPageListener aListener) {
        mListener = aListener;
    }

    public void checkDayOrNight() {
        boolean night = BdTheme.isNightThemeWithZeus();
        setBackgroundColor(night ? 0xFF1C1E24 : 0xFFF2F2F2);
        mText.setTextColor(night ? 0xFF8A8F99 : Color.DKGRAY);
    }
}
