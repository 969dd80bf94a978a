// Stand-in for the host browser's rss article web view: a WebView whose font size is a text zoom shared by all pages.
package com.baidu.browser.rss;

import android.content.Context;
import android.webkit.WebView;

public class BdRssWebView extends WebView {

    private static final String CHANGE_FONT_SIZE = "javascript:changeFontSize(";
    private static final String REPORT_FONT_SIZE = "javascript:window.myjs.setTextSize(";
    private static final int DEFAULT_TEXT_SIZE = 16;
    private static final int MIN_TEXT_SIZE = 10;
    private static final int MAX_TEXT_SIZE = 30;

    /** Article font size in px, the same for every article page. */
    private static int sTextSize = DEFAULT_TEXT_SIZE;

    public BdRssWebView(Context aContext) {
        super(aContext);
        getSettings().setJavaScriptEnabled(true);
        applyTextSize();
    }

    /** Current article font size (10..30, steps of 2). */
    public static int getsTextSize() {
        return sTextSize;
    }

    /**
     * The content view changes the font with "javascript:changeFontSize(delta)" followed by
     * "javascript:window.myjs.setTextSize(getFontSize());"; both are handled here as a text zoom,
     * so they work on any page.
     */
    @Override
    public void loadUrl(String aUrl) {
        if (aUrl.startsWith(CHANGE_FONT_SIZE)) {
            int delta = Integer.parseInt(aUrl.substring(CHANGE_FONT_SIZE.length(), aUrl.indexOf(')')).trim());
            sTextSize = Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, sTextSize + delta));
            applyTextSize();
        } else if (aUrl.startsWith(REPORT_FONT_SIZE)) {
            // the size is already known here
            applyTextSize();
        } else {
            super.loadUrl(aUrl);
        }
    }

    void applyTextSize() {
        getSettings().setTextZoom(sTextSize * 100 / DEFAULT_TEXT_SIZE);
    }
}
