// Stand-in for the host browser's bridge registry: bridges registered by name, e.g. "Home".
package com.baidu.browser.framework.listener;

import java.util.HashMap;
import java.util.Map;

public class BdBridgeManager {
    private static BdBridgeManager mInstance;
    private final Map<String, IBridge> mBridges = new HashMap<String, IBridge>();

    public static synchronized BdBridgeManager getInstance() {
        if (mInstance == null) {
            mInstance = new BdBridgeManager();
        }
        return mInstance;
    }

    /** Host side: registers the bridge of that name. */
    public synchronized void setBridge(String aName, IBridge aBridge) {
        mBridges.put(aName, aBridge);
    }

    public synchronized IBridge getBridge(String aName) {
        return mBridges.get(aName);
    }
}
