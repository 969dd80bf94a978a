// Stand-in for the host browser's video module: gives the offline video manager.
package com.baidu.browser.feature.newvideo.manager;

public class BdVideoModuleManager {

    private static BdVideoModuleManager mInstance;

    private final BdVideoOfflineManager mOfflineManager = new BdVideoOfflineManager();

    public static synchronized BdVideoModuleManager getInstance() {
        if (mInstance == null) {
            mInstance = new BdVideoModuleManager();
        }
        return mInstance;
    }

    public BdVideoOfflineManager getVideoOfflineManager() {
        return mOfflineManager;
    }
}
