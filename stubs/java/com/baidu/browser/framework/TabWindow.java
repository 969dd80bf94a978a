// Stand-in for the host browser's tab window: one open tab and the kind of content it shows.
package com.baidu.browser.framework;

public class TabWindow {
    public enum EWindowType {
        HOME, WEB, RSS
    }

    private final EWindowType mWindowType;

    public TabWindow(EWindowType aWindowType) {
        mWindowType = aWindowType;
    }

    public EWindowType getWindowType() {
        return mWindowType;
    }
}
