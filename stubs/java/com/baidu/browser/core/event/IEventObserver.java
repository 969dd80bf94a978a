// Stand-in for the host browser's state-event observer interface.
package com.baidu.browser.core.event;

import android.os.Bundle;

public interface IEventObserver {
    void onEventRecieved(int aStateId, Bundle aBundle);
}
