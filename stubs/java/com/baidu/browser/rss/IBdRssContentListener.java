// Stand-in for the host browser's callback from the rss content page to the view that holds it (the midnight view).
package com.baidu.browser.rss;

import android.view.View;

public interface IBdRssContentListener {

    View getParentView();

    void onNotifyLoadData();

    View onGetListView();

    void setPageNum(int aCurrent, int aTotal);
}
