// Stand-in for the host browser's server-URL registry. Every URL is built from one setting, the system
// property "midnight.server" (default http://127.0.0.1:8930), which points at the server replacement in stubs/.
package com.baidu.browser.version;

public class BdBrowserPath {
    public static final String SERVER_PROPERTY = "midnight.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8930";

    private static final BdBrowserPath INSTANCE = new BdBrowserPath();

    public static BdBrowserPath getInstance() {
        return INSTANCE;
    }

    public String getServerUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public String getServerMidNightListUrl() {
        return getServerUrl() + "/midnight/list";
    }

    public String getServerRssListUrl() {
        return getServerUrl() + "/rss/list";
    }

    public String getServerRadarUrl() {
        return getServerUrl() + "/radar/nearres";
    }

    public String getServerRadarNearUrl() {
        return getServerUrl() + "/radar/nearpoi";
    }
}
