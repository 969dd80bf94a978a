/*
 * Model of one midnight channel cell in a grid, filled through setters and read back by getters. A
 * single BdMidNightGridDataListener can be attached, and onDataUpdated tells it the cell should
 * refresh. transferToRssChannel copies the identifying fields, new-item count and style into a
 * BdHomeRssItemData for the RSS views. save writes the current values through BdMidNightSqlDao.
 */
package com.baidu.browser.midnight;

import com.baidu.browser.home.homerss.BdHomeRssItemData;

public class BdMidNightGridItemModel {

    private String mImgUrl;
    private String mName;
    /**
     * Order given by the server, kept apart from mLocalIndex, the order held locally.
     */
    private long mRemoteIndex;
    private String mSexType;
    private String mSid;
    private String mType;
    private long mLocalIndex;
    private int mPostion;//gridview的位置
    /**
     * Count of new items in the channel, shown as the RSS item's new count.
     */
    private long mReNew;
    private BdMidNightGridDataListener mListener;
    private String mImgPrefix;
    private String mImgFCPrefix;
    private int mChannelVersion;
    private long mCreatetime;
    /**
     * 图片地址
     */
    public String getPicUrl() {
        return mImgUrl;
    }

    public void setPicUrl(String aImgUrl) {
        this.mImgUrl = aImgUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        this.mName = aName;
    }

    /**
     * 服务器端索引
     */
    public long getRemoteIndex() {
        return mRemoteIndex;
    }

    public void setRemoteIndex(long aRemoteIndex) {
        this.mRemoteIndex = aRemoteIndex;
    }

    public String getSexType() {
        return mSexType;
    }

    public void setSexType(String aSexType) {
        this.mSexType = aSexType;
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String aSid) {
        this.mSid = aSid;
    }

    public String getType() {
        return mType;
    }

    public void setType(String aType) {
        this.mType = aType;
    }

    /**
     * 本地排序
     */
    public long getLocalIndex() {
        return mLocalIndex;
    }

    public void setLocalIndex(long aLocalIndex) {
        this.mLocalIndex = aLocalIndex;
    }

    public long getReNew() {
        return mReNew;
    }

    public void setReNew(long reNew) {
        this.mReNew = reNew;
    }

    /**
     * Adds to the stored count: 3 followed by addReNew(2) gives 5.
     */
    public void addReNew(long aMoreNewItems) {
        this.mReNew += aMoreNewItems;
    }

    public BdMidNightGridDataListener getListener() {
        return mListener;
    }

    public void setListener(BdMidNightGridDataListener aListener) {
        this.mListener = aListener;
    }

    /**
     * 界面进行刷新
     */
    public void onDataUpdated() {
        // Without a listener this does nothing; setListener replaces any earlier listener.
        if (mListener != null) {
            mListener.onDataChanged();
        }
    }

    public BdHomeRssItemData transferToRssChannel() {
        BdHomeRssItemData rssItem = new BdHomeRssItemData();
        rssItem.setSid(mSid);
        rssItem.setName(mName);
        rssItem.setRssType(mType);
        // Narrowing the long keeps its low 32 bits, so a count beyond the int range wraps.
        rssItem.setNewCount((int) mReNew);
        // "girls" maps to the girl style and any other non-null value, such as "boys", to the boy
        // style; null leaves the style unset.
        if (mSexType != null) {
            rssItem.setRssStyle(mSexType.equals("girls") ? BdMidNightManager.STYLE_DISPLAY_GIRL : BdMidNightManager.STYLE_DISPLAY_BOY);
        }
        return rssItem;
    }

    public interface BdMidNightGridDataListener {
        void onDataChanged();
    }

    public String getImgPrefix() {
        return mImgPrefix;
    }

    public String getImgFCPrefix() {
        return mImgFCPrefix;
    }

    public void setImgPrefix(String aImgPrefix) {
        this.mImgPrefix = aImgPrefix;
    }

    public void setImgFCPrefix(String aImgFCPrefix) {
        this.mImgFCPrefix = aImgFCPrefix;
    }

    public int getChannelVersion() {
        return mChannelVersion;
    }

    public void setChannelVersion(int aChannelVersion) {
        mChannelVersion = aChannelVersion;
    }

    public long getCreatetime() {
        return mCreatetime;
    }

    /**
     * 创建时间
     */
    public void setCreatetime(long aCreatetime) {
        this.mCreatetime = aCreatetime;
    }

    /**
     * 存到数据库
     */
    public void save() {
        // Writes the field values as they are now, so call it after changes that must persist.
        BdMidNightSqlDao.updateMidNightItem(this);
    }

    public int getPostion() {
        return mPostion;
    }

    public void setPostion(int aPostion) {
        this.mPostion = aPostion;
    }
}
