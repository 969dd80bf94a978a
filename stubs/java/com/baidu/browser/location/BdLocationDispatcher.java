// Stand-in for the host browser's location dispatcher (returned by BdLocationManager.getDispatcher()): the
// listeners that hear the next location result.
package com.baidu.browser.location;

import java.util.ArrayList;
import java.util.List;

public class BdLocationDispatcher {

    private final List<ILocationListener> mListeners = new ArrayList<ILocationListener>();

    public synchronized void registerTriggerListener(ILocationListener aListener) {
        if (!mListeners.contains(aListener)) {
            mListeners.add(aListener);
        }
    }

    public synchronized void unregisterTriggerListener(ILocationListener aListener) {
        mListeners.remove(aListener);
    }

    void dispatch(BdLocationInfo aLocationInfo, boolean aIsSuccess) {
        List<ILocationListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<ILocationListener>(mListeners);
        }
        for (ILocationListener listener : listeners) {
            listener.onReceiveLocation(aLocationInfo, aIsSuccess);
        }
    }
}
