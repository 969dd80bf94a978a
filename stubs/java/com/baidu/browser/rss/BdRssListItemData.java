// Stand-in for the host browser's rss list entry data (one item or block of a channel, plus its layout state).
package com.baidu.browser.rss;

import java.util.List;

public class BdRssListItemData {

    private int mId;
    private String mSidAtt;
    private String mTitle;
    private String mUrl;
    private String mImg;
    private int mImageWidth;
    private int mImageHeight;
    private String mSource;
    private String mDate;
    private long mUpdateTime;
    private int mCategoryid;
    private String mChannelSId;
    private String mChildSId;
    private String mChannelTitle;
    private String mKeyword;
    private int mBegin;
    private int mWeight;
    private int mListCount;
    private String mBlockType;
    private String mSite;
    private boolean mIsImage;
    private List<BdRssListItemData> mRelated;
    private String mRadarRelatedLink;
    private String mRadarSourceLink;

    private int mPosition;
    private int mParentListNum;
    private int mLineType;
    private int mLayoutType;
    private BdRssListItem mView;
    private boolean mHasLayout;
    private int mX;
    private int mY;
    private int mR;
    private int mB;

    public BdRssListItemData() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int aId) {
        mId = aId;
    }

    public String getSidAtt() {
        return mSidAtt;
    }

    public void setSidAtt(String aSidAtt) {
        mSidAtt = aSidAtt;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String aTitle) {
        mTitle = aTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String aUrl) {
        mUrl = aUrl;
    }

    public String getImg() {
        return mImg;
    }

    public void setImg(String aImg) {
        mImg = aImg;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public void setImageWidth(int aWidth) {
        mImageWidth = aWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public void setImageHeight(int aHeight) {
        mImageHeight = aHeight;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String aSource) {
        mSource = aSource;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String aDate) {
        mDate = aDate;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long aTime) {
        mUpdateTime = aTime;
    }

    public int getCategoryid() {
        return mCategoryid;
    }

    public void setCategoryid(int aCategoryid) {
        mCategoryid = aCategoryid;
    }

    public String getChannelSId() {
        return mChannelSId;
    }

    public void setChannelSId(String aSid) {
        mChannelSId = aSid;
    }

    public String getChildSId() {
        return mChildSId;
    }

    public void setChildSId(String aSid) {
        mChildSId = aSid;
    }

    public String getChannelTitle() {
        return mChannelTitle;
    }

    public void setChannelTitle(String aTitle) {
        mChannelTitle = aTitle;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String aKeyword) {
        mKeyword = aKeyword;
    }

    public int getBegin() {
        return mBegin;
    }

    public void setBegin(int aBegin) {
        mBegin = aBegin;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int aWeight) {
        mWeight = aWeight;
    }

    public int getListCount() {
        return mListCount;
    }

    public void setListCount(int aCount) {
        mListCount = aCount;
    }

    public String getBlockType() {
        return mBlockType;
    }

    public void setBlockType(String aType) {
        mBlockType = aType;
    }

    public String getSite() {
        return mSite;
    }

    public void setSite(String aSite) {
        mSite = aSite;
    }

    public boolean isBlockMusic() {
        return "music".equals(mBlockType);
    }

    public boolean isBlockVideo() {
        return "video".equals(mBlockType);
    }

    public boolean isBlockDing() {
        return "ding".equals(mBlockType);
    }

    public boolean isBlockAddress() {
        return "address".equals(mBlockType);
    }

    public boolean isTieba() {
        return "tieba".equals(mSite);
    }

    public boolean isWeibo() {
        return "weibo".equals(mSite);
    }

    public boolean isImage() {
        return mIsImage;
    }

    public void setIsImage(boolean aIsImage) {
        mIsImage = aIsImage;
    }

    public List<BdRssListItemData> getRelated() {
        return mRelated;
    }

    public void setRelated(List<BdRssListItemData> aRelated) {
        mRelated = aRelated;
    }

    public String getRadarRelatedLink() {
        return mRadarRelatedLink;
    }

    public void setRadarRelatedLink(String aLink) {
        mRadarRelatedLink = aLink;
    }

    public String getRadarSourceLink() {
        return mRadarSourceLink;
    }

    public void setRadarSourceLink(String aLink) {
        mRadarSourceLink = aLink;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int aPosition) {
        mPosition = aPosition;
    }

    public int getParentListNum() {
        return mParentListNum;
    }

    public void setParentListNum(int aNum) {
        mParentListNum = aNum;
    }

    public int getLineType() {
        return mLineType;
    }

    public void setLineType(int aLineType) {
        mLineType = aLineType;
    }

    public int getLayoutType() {
        return mLayoutType;
    }

    public void setLayoutType(int aLayoutType) {
        mLayoutType = aLayoutType;
    }

    public BdRssListItem getView() {
        return mView;
    }

    public void setView(BdRssListItem aView) {
        mView = aView;
    }

    public boolean isHasLayout() {
        return mHasLayout;
    }

    public void setHasLayout(boolean aHasLayout) {
        mHasLayout = aHasLayout;
    }

    public void layout(int aLeft, int aTop, int aRight, int aBottom) {
        mX = aLeft;
        mY = aTop;
        mR = aRight;
        mB = aBottom;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getR() {
        return mR;
    }

    public int getB() {
        return mB;
    }

    public int getWidth() {
        return mR - mX;
    }

    public int getHeight() {
        return mB - mY;
    }

    public boolean intersect(int aTop, int aBottom) {
        return mY <= aBottom && mB >= aTop;
    }
}
