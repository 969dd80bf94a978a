// Stand-in for the host browser's web-engine message center: subscribers by event id, held weakly so that one
// which never unsubscribes is dropped once collected; postEvent (host side, and the error page's retry with
// event 3201) calls them on the UI thread.
package com.baidu.browser.sailor.core.event;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BdSailorMsgCenter {

    private static BdSailorMsgCenter mInstance;

    private final Map<Integer, List<WeakReference<BdSailorEventSubscriber>>> mSubscribers =
            new HashMap<Integer, List<WeakReference<BdSailorEventSubscriber>>>();

    public static synchronized BdSailorMsgCenter getInstance() {
        if (mInstance == null) {
            mInstance = new BdSailorMsgCenter();
        }
        return mInstance;
    }

    public synchronized void subscribeEvent(BdSailorEventSubscriber aSubscriber, int aEventId) {
        List<WeakReference<BdSailorEventSubscriber>> list = mSubscribers.get(aEventId);
        if (list == null) {
            list = new ArrayList<WeakReference<BdSailorEventSubscriber>>();
            mSubscribers.put(aEventId, list);
        }
        if (!subscribersOf(aEventId).contains(aSubscriber)) {
            list.add(new WeakReference<BdSailorEventSubscriber>(aSubscriber));
        }
    }

    public synchronized void unSubscribeEvent(BdSailorEventSubscriber aSubscriber, int aEventId) {
        List<WeakReference<BdSailorEventSubscriber>> list = mSubscribers.get(aEventId);
        if (list != null) {
            Iterator<WeakReference<BdSailorEventSubscriber>> iterator = list.iterator();
            while (iterator.hasNext()) {
                BdSailorEventSubscriber subscriber = iterator.next().get();
                if (subscriber == null || subscriber == aSubscriber) {
                    iterator.remove();
                }
            }
        }
    }

    /** Host side: tells every live subscriber of aEventId, on the UI thread. */
    public void postEvent(final int aEventId, final Bundle aEventData) {
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                for (BdSailorEventSubscriber subscriber : subscribersOf(aEventId)) {
                    subscriber.onSailorEventRecieved(aEventId, aEventData);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dispatch);
        }
    }

    /** The live subscribers of aEventId; collected ones are dropped. */
    private synchronized List<BdSailorEventSubscriber> subscribersOf(int aEventId) {
        List<BdSailorEventSubscriber> result = new ArrayList<BdSailorEventSubscriber>();
        List<WeakReference<BdSailorEventSubscriber>> list = mSubscribers.get(aEventId);
        if (list != null) {
            Iterator<WeakReference<BdSailorEventSubscriber>> iterator = list.iterator();
            while (iterator.hasNext()) {
                BdSailorEventSubscriber subscriber = iterator.next().get();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    result.add(subscriber);
                }
            }
        }
        return result;
    }
}
