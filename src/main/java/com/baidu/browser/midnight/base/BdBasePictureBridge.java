/*
 * Extends the RSS picture bridge for lists shown by BdBaseListView: it decides from the current
 * picture's position whether the list behind the gallery needs more items, and starts that load
 * through the list manager. The manager's scroll state acts as a guard, so a load is only started
 * while it is NONE.
 */
package com.baidu.browser.midnight.base;

import android.content.Context;

import com.baidu.browser.pictureviewer.base.BdPictureSet;
import com.baidu.browser.rss.BdRssCacheTools;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.BdRssPictureBridge;

import java.util.List;

public class BdBasePictureBridge extends BdRssPictureBridge {
    public BdBasePictureBridge(Context aContext) {
        super(aContext);
    }
    
    /**
     * 判断是否需要加载列表
     */

    public boolean isNeedToLoadList(Context aContext,
            List<BdRssListItemData> aShowList) {
        // Without a gallery picture set, or without a BdBaseListView whose manager has a channel,
        // no load is needed.
        if(mContentView == null || mContentView.getPictureGallery() == null ||
                mContentView.getPictureGallery().getPicSet() == null) {
            return false;
        }
        if(mContentView.getListView() instanceof BdBaseListView) {
            BdBaseListView listView =
                (BdBaseListView) mContentView.getListView();
            BdBaseListManager listModel = listView.getListManager();
            if(listModel == null) {
                return false;
            }
            String channel = listModel.getChannel();
            if(channel == null) {
                return false ;
            }
            BdPictureSet picSet = mContentView.getPictureGallery().getPicSet();
            BdPictureSet.Pic current = picSet.getCurrent();
            List<BdRssListItemData> itemList;
            // A passed list wins; otherwise the cached list for the manager's channel is checked.
            if(aShowList != null) {
                itemList = aShowList;
            }
            else {
                itemList = BdRssCacheTools.getInstance().getBdRssList(channel);
            }
            if(itemList != null) {
                int showSize = itemList.size();
                int pos = current.getPos();
                // With more than 5 items a load is needed once the current picture is among the
                // last 5: with 20 items, positions 15 to 19. With 5 or fewer, only position 0
                // triggers it.
                if(showSize > 5) {
                    if(pos >= showSize - 5) {
                        return true;
                    }
                }
                else {
                    if(pos == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * 调用加载列表接口
     */
    public void notifyLoadData() {
        if(mContentView != null) {
            if(mContentView.getListView() instanceof BdBaseListView) {
                BdBaseListView listView = (BdBaseListView) mContentView.getListView();
                BdBaseListManager listMgr = listView.getListManager();
                // Only a NONE state starts a load, and setting HAS_CALL_LOAD_AND_APPEND first
                // stops repeated calls from starting more until the state is set back.
                if(listMgr != null && listMgr.getScrollState() == BdBaseListManager.BdBaseListViewScrollState.NONE) {
                    listMgr.setScrollState(BdBaseListManager.BdBaseListViewScrollState.HAS_CALL_LOAD_AND_APPEND);
                    mContentView.loadList();
                }
            }
        }
    }
}
