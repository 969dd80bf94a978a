// Stand-in for the host browser's location listener interface.
package com.baidu.browser.location;

public interface ILocationListener {
    void onReceiveLocation(BdLocationInfo aLocationInfo, boolean aIsSuccess);
}
