// Stand-in for the host browser's web-engine event subscriber interface.
package com.baidu.browser.sailor.core.event;

import android.os.Bundle;

public interface BdSailorEventSubscriber {
    void onSailorEventRecieved(int aEventId, Bundle aEventData);
}
