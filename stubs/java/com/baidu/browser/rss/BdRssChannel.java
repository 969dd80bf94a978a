// Stand-in for the host browser's rss channel batch (normal items, block items, count, id and name).
package com.baidu.browser.rss;

import java.util.List;

public class BdRssChannel {

    private List<BdRssListItemData> mRssList;
    private List<BdRssListItemData> mBlockList;
    private int mId;
    private int mNum;
    private String mChannelName;

    public BdRssChannel() {
    }

    public List<BdRssListItemData> getRssList() {
        return mRssList;
    }

    public void setRssList(List<BdRssListItemData> aList) {
        mRssList = aList;
    }

    public List<BdRssListItemData> getBlockList() {
        return mBlockList;
    }

    public void setBlockList(List<BdRssListItemData> aList) {
        mBlockList = aList;
    }

    public int getId() {
        return mId;
    }

    public void setId(int aId) {
        mId = aId;
    }

    public int getmNum() {
        return mNum;
    }

    public void setNum(int aNum) {
        mNum = aNum;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String aName) {
        mChannelName = aName;
    }

    @Override
    public String toString() {
        return "BdRssChannel[" + mChannelName + ", id=" + mId + ", num=" + mNum + "]";
    }
}
