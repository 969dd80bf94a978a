// Stand-in for the host browser's window manager: creating a window adds a tab window to the open windows.
package com.baidu.browser.framework.multi;

import android.view.View;

import com.baidu.browser.framework.TabWindow;
import com.baidu.browser.framework.menu.BdMultiWindowsContentManager;

public class BdWindowManager {

    /** Opens a new (web) window; aAnchor is the "add window" control the real browser animates from, and may be null. */
    public TabWindow createWindow(View aAnchor) {
        TabWindow window = new TabWindow(TabWindow.EWindowType.WEB);
        BdMultiWindowsContentManager.getInstance().addTabWindow(window);
        return window;
    }
}
