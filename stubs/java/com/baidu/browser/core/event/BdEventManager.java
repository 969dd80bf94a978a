// Stand-in for the host browser's state-event manager: observers registered by state id; the host fires an id
// with fireEvent, and the observers are called on the UI thread.
package com.baidu.browser.core.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BdEventManager {

    private static BdEventManager mInstance;

    private final Map<Integer, List<IEventObserver>> mObservers = new HashMap<Integer, List<IEventObserver>>();

    public static synchronized BdEventManager getInstance() {
        if (mInstance == null) {
            mInstance = new BdEventManager();
        }
        return mInstance;
    }

    public synchronized void registerStateObserver(IEventObserver aObserver, int aStateId) {
        List<IEventObserver> list = mObservers.get(aStateId);
        if (list == null) {
            list = new ArrayList<IEventObserver>();
            mObservers.put(aStateId, list);
        }
        if (!list.contains(aObserver)) {
            list.add(aObserver);
        }
    }

    public synchronized void unregisterStateObserver(IEventObserver aObserver, int aStateId) {
        List<IEventObserver> list = mObservers.get(aStateId);
        if (list != null) {
            list.remove(aObserver);
        }
    }

    /** Host side: tells every observer of aStateId, on the UI thread. */
    public void fireEvent(final int aStateId, final Bundle aBundle) {
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                List<IEventObserver> observers;
                synchronized (BdEventManager.this) {
                    List<IEventObserver> list = mObservers.get(aStateId);
                    observers = list == null ? new ArrayList<IEventObserver>() : new ArrayList<IEventObserver>(list);
                }
                for (IEventObserver observer : observers) {
                    observer.onEventRecieved(aStateId, aBundle);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dispatch);
        }
    }
}
