// Stand-in for the host browser's home page listener, registered as the "Home" bridge; it holds the home's feed bridge.
package com.baidu.browser.framework.listener;

public class BdHomeListener implements IBridge {
    private final BdHomeRssBridge mHomeRssBridge;

    public BdHomeListener(BdHomeRssBridge aHomeRssBridge) {
        mHomeRssBridge = aHomeRssBridge;
    }

    public BdHomeRssBridge getHomeRssBridge() {
        return mHomeRssBridge;
    }
}
