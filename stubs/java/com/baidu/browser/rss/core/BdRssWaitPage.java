// Stand-in for the host browser's rss wait page: a full-area "loading" page with a spinner.
package com.baidu.browser.rss.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BdRssWaitPage extends LinearLayout {

    private ProgressBar mSpinner;

    public BdRssWaitPage(Context aContext) {
        super(aContext);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFF2F2F2);
        mSpinner = new ProgressBar(aContext);
        mSpinner.setIndeterminate(true);
        mSpinner.setVisibility(View.GONE);
        addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(aContext);
        text.setText("Loading...");
        text.setTextSize(14);
        text.setTextColor(Color.GRAY);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Starts the spinner (called before the page is made visible). */
    public void startAnimation() {
        mSpinner.setVisibility(View.VISIBLE);
    }

    public void stopAnimation() {
        mSpinner.setVisibility(View.GONE);
    }
}
