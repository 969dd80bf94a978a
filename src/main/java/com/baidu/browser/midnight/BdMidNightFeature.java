/*
 * Opens the midnight channel views from a feature URI. onShow reads the sid, title, type, style
 * and level query parameters plus four content_* fields, builds a channel item and a content item,
 * and asks the home RSS bridge for the home, list or content view. Before that it registers itself
 * on the bridge, so a close from the midnight view comes back to onCloseMidNightView and destroys
 * the feature. mIsShown is set when a view is requested and cleared in onDestroy.
 */
package com.baidu.browser.midnight;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.browser.framework.BdAbsFeature;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.framework.listener.BdBridgeManager;
import com.baidu.browser.framework.listener.BdHomeListener;
import com.baidu.browser.framework.listener.BdHomeRssBridge;
import com.baidu.browser.home.homerss.BdHomeRssItemData;
import com.baidu.browser.rss.BdRssListItemData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BdMidNightFeature extends BdAbsFeature implements IMidNightFeatureListener {
    /**
     * Returned by getFeatureId.
     */
    public final static String FEATURE_ID = "nightmode";
    private static final String PARAMETRE_MIDNIGHT_TYPE = "type";
    private static final String PARAMETRE_MIDNIGHT_TITLE = "title";
    private static final String PARAMETRE_MIDNIGHT_STYLE = "style";
    private static final String PARAMETRE_MIDNIGHT_SID = "sid";
    private static final String PARAMETRE_MIDNIGHT_LEVEL = "level";
    //种子页内url参数
    private static final String PARAMETRE_MIDNIGHT_CONTENT_TITLE = "content_title";
    private static final String PARAMETRE_MIDNIGHT_CONTENT_URL = "content_url";
    private static final String PARAMETRE_MIDNIGHT_CONTENT_SOURCE = "content_source";
    private static final String PARAMETRE_MIDNIGHT_CONTENT_DATE = "content_date";

    public final static String LEVEL_TYPE_HOME = "home";
    public final static String LEVEL_TYPE_LIST = "list";
    public final static String LEVEL_TYPE_CONTENT = "content";

    /** One more URL decode; a value that does not decode, such as one with a bare '%', is kept as it is. */
    private static String decode(String aValue) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(aValue, "UTF-8");
        } catch (IllegalArgumentException e) {
            return aValue;
        }
    }

    @Override
    public boolean onShow() {
        // With no URI, nothing is shown and false is returned.
        Uri uri = getUri();

        if (uri == null) {
            return false;
        }
        // getQueryParameter gives null for a missing key; sid, title and type go into the item as
        // read, null or not.
        String sid = uri.getQueryParameter(PARAMETRE_MIDNIGHT_SID);
        String utitle = uri.getQueryParameter(PARAMETRE_MIDNIGHT_TITLE);
        String utype = uri.getQueryParameter(PARAMETRE_MIDNIGHT_TYPE);
        String ulevel = uri.getQueryParameter(PARAMETRE_MIDNIGHT_LEVEL);
        String ustyle = uri.getQueryParameter(PARAMETRE_MIDNIGHT_STYLE);

        String cTitle = uri.getQueryParameter(PARAMETRE_MIDNIGHT_CONTENT_TITLE);
        String cUrl = uri.getQueryParameter(PARAMETRE_MIDNIGHT_CONTENT_URL);
        String cSource = uri.getQueryParameter(PARAMETRE_MIDNIGHT_CONTENT_SOURCE);
        String cDate = uri.getQueryParameter(PARAMETRE_MIDNIGHT_CONTENT_DATE);

        // getQueryParameter has already decoded once, and the content fields are decoded one more
        // time here. A field that is not validly encoded, such as one with a bare '%', stays as it
        // is. UTF-8 is always supported, so the catch is not reached.
        try {
            if (cTitle != null) {
                cTitle = decode(cTitle);
            }
            if (cUrl != null) {
                cUrl = decode(cUrl);
            }
            if (cSource != null) {
                cSource = decode(cSource);
            }
            if (cDate != null) {
                cDate = decode(cDate);
            }

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // The content URL gets one more decode. For example, a raw "%25252F" comes back from
        // getQueryParameter as "%252F", becomes "%2F" after the loop above, and "/" here. Each
        // pass also turns '+' into a space.
        if (!TextUtils.isEmpty(cUrl)) {
            try {
                cUrl = decode(cUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Bundle bundle = getBundle();
        Integer fromWhere = bundle.getInt("key_from");
        if (fromWhere != null) {

            // The bridge is looked up under "Home" and cast to BdHomeListener.
            BdHomeListener homeListener = (BdHomeListener) BdBridgeManager.getInstance().getBridge("Home");
            BdHomeRssBridge rssHomeListener = homeListener.getHomeRssBridge();
            // Registered before any view is shown, so closing the midnight view reaches
            // onCloseMidNightView.
            rssHomeListener.setMidNightFeatureListener(this);
            mIsShown = true;
            BdHomeRssItemData newItem = new BdHomeRssItemData();
            newItem.setSid(sid);
            newItem.setName(utitle);
            newItem.setRssType(utype);
            // Stays null unless style is "girl" or "boy"; a null value is passed on to
            // showMidNightView.
            String sexType = null;

            BdRssListItemData contentItem = new BdRssListItemData();
            contentItem.setTitle(cTitle);
            contentItem.setUrl(cUrl);
            contentItem.setSource(cSource);
            contentItem.setDate(cDate);

            // Only "girl" sets an RSS style on the item; "boy" sets sexType alone.
            if (ustyle != null && ustyle.equals("girl")) {
                newItem.setRssStyle(BdMidNightManager.STYLE_DISPLAY_GIRL);
                sexType = "girls";
            } else if (ustyle != null && ustyle.equals("boy")) {
                sexType = "boys";
            }

            // A missing or empty level opens the home view. An unknown non-empty level opens
            // nothing, though mIsShown is already true.
            if (!TextUtils.isEmpty(ulevel)) {
                if (ulevel.equals(LEVEL_TYPE_HOME)) {
                    rssHomeListener.showMidNightView(sexType);
                } else if (ulevel.equals(LEVEL_TYPE_LIST)) {
                    // The list and content levels also record entry to the channel in statistics,
                    // using the item's sid and title.
                    rssHomeListener.showMidNightListView(newItem);
                    if (newItem != null) {
                        BdBrowserStatistics.getInstance().enterMidnightChannel(
                                newItem.getSid(),
                                newItem.getTitle());
                    }
                } else if (ulevel.equals(LEVEL_TYPE_CONTENT)) {
                    rssHomeListener.showMidNightContentView(newItem, contentItem);
                    if (newItem != null) {
                        BdBrowserStatistics.getInstance().enterMidnightChannel(
                                newItem.getSid(),
                                newItem.getTitle());
                    }
                }
            } else {
                rssHomeListener.showMidNightView(sexType);
            }
        }
        return super.onShow();
    }

    @Override
    protected Uri getUri() {
        return super.getUri();
    }

    @Override
    protected Bundle getBundle() {
        return super.getBundle();
    }

    @Override
    public boolean onKeyDown(int akeyCode, KeyEvent aEvent) {
        return super.onKeyDown(akeyCode, aEvent);
    }

    @Override
    public boolean onKeyUp(int aKeyCode, KeyEvent aEvent) {
        return super.onKeyUp(aKeyCode, aEvent);
    }

    @Override
    public boolean onHide() {
        return super.onHide();
    }

    @Override
    public boolean onCreate(Bundle aBundle) {
        return super.onCreate(aBundle);
    }

    @Override
    public boolean onDestroy() {
        // Cleared so the feature no longer counts as shown once destroyed.
        mIsShown = false;
        return super.onDestroy();
    }

    public String getFeatureId() {
        return FEATURE_ID;
    }

    @Override
    public void onCloseMidNightView() {
        // Called through the bridge when the user leaves the midnight view.
        destroy();//从种子页退出
    }
}
