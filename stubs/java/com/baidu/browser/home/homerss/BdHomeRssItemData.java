// Stand-in for the host browser's home channel bean: sid, name (getTitle returns the name), rss type, style and
// count of new items.
package com.baidu.browser.home.homerss;

public class BdHomeRssItemData {

    private String mSid;
    private String mName;
    private String mRssType;
    private int mRssStyle;
    private int mNewCount;

    public String getSid() {
        return mSid;
    }

    public void setSid(String aSid) {
        mSid = aSid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    /** The channel's title is its name. */
    public String getTitle() {
        return mName;
    }

    public String getRssType() {
        return mRssType;
    }

    public void setRssType(String aRssType) {
        mRssType = aRssType;
    }

    public int getRssStyle() {
        return mRssStyle;
    }

    public void setRssStyle(int aRssStyle) {
        mRssStyle = aRssStyle;
    }

    public int getNewCount() {
        return mNewCount;
    }

    public void setNewCount(int aNewCount) {
        mNewCount = aNewCount;
    }
}
