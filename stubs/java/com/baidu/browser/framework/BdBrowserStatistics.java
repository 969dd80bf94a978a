// Stand-in for the host browser's usage statistics: it records each event it is given, in order.
package com.baidu.browser.framework;

import java.util.ArrayList;
import java.util.List;

public class BdBrowserStatistics {
    private static BdBrowserStatistics mInstance;
    private final List<String> mEvents = new ArrayList<String>();

    public static synchronized BdBrowserStatistics getInstance() {
        if (mInstance == null) {
            mInstance = new BdBrowserStatistics();
        }
        return mInstance;
    }

    /** The recorded events, oldest first, each as "name" or "name|arg1|arg2". */
    public synchronized List<String> getEvents() {
        return new ArrayList<String>(mEvents);
    }

    /** How many events with this name were recorded. */
    public synchronized int getCount(String aName) {
        int count = 0;
        for (String event : mEvents) {
            if (event.equals(aName) || event.startsWith(aName + "|")) {
                count++;
            }
        }
        return count;
    }

    private synchronized void record(String aName, Object... aArgs) {
        StringBuilder event = new StringBuilder(aName);
        for (Object arg : aArgs) {
            event.append('|').append(arg);
        }
        mEvents.add(event.toString());
    }

    public void enterMidnightChannel(String aSid, String aTitle) {
        record("enterMidnightChannel", aSid, aTitle);
    }

    public void exitMidnightChannel(String aSid, String aTitle) {
        record("exitMidnightChannel", aSid, aTitle);
    }

    public void enterMidnightRadar() {
        record("enterMidnightRadar");
    }

    public void exitMidnightRadar() {
        record("exitMidnightRadar");
    }

    public void clickMidnightChannel(String aSid, String aName) {
        record("clickMidnightChannel", aSid, aName);
    }

    public void clickMidnightSexTab(String aType) {
        record("clickMidnightSexTab", aType);
    }

    public void clickShareBtn(String aId) {
        record("clickShareBtn", aId);
    }

    public void clickMidnightNearbyResult() {
        record("clickMidnightNearbyResult");
    }

    public void clickMidnightRadarResult(int aCategoryId) {
        record("clickMidnightRadarResult", aCategoryId);
    }

    public void showMidnightRadarRstDropdownMenu(int aCategoryId) {
        record("showMidnightRadarRstDropdownMenu", aCategoryId);
    }

    public void clickMidnightRadarRstMenuBtn(int aCategoryId, String aBtnId) {
        record("clickMidnightRadarRstMenuBtn", aCategoryId, aBtnId);
    }

    public void clickMidnightNearby() {
        record("clickMidnightNearby");
    }

    public void clickMidnightRadarStartBtn() {
        record("clickMidnightRadarStartBtn");
    }
}
