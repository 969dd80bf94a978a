// Stand-in for the host browser's picture viewer item: the channel entry whose picture set the viewer shows.
package com.baidu.browser.pictureviewer.base;

public class BdPictureListItemData {

    private String mImg;
    private int mPosition;
    private String mTitle;
    private String mUrl;
    private String mChannelSid;
    private String mSource;
    private String mDate;
    private int mItemType;

    /**
     * aUrl answers the picture set JSON; aPosition is the item's index in its channel list. The
     * last two are optional texts (the plug-in passes null).
     */
    public BdPictureListItemData(String aImg, int aPosition, String aTitle, String aUrl,
            String aChannelSid, String aSource, String aDate) {
        mImg = aImg;
        mPosition = aPosition;
        mTitle = aTitle;
        mUrl = aUrl;
        mChannelSid = aChannelSid;
        mSource = aSource;
        mDate = aDate;
    }

    /** 1 = picture block, 2 = picture-set item. */
    public void setItemType(int aType) {
        mItemType = aType;
    }

    public int getItemType() {
        return mItemType;
    }

    public String getImg() {
        return mImg;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getChannelSid() {
        return mChannelSid;
    }

    public String getSource() {
        return mSource;
    }

    public String getDate() {
        return mDate;
    }
}
