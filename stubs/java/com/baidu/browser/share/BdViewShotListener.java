// Stand-in for the host browser's screenshot listener interface.
package com.baidu.browser.share;

public interface BdViewShotListener {
    void doViewCutFinish();
}
