// Stand-in for the host browser's picture set: the pictures of one item and which one is on screen.
package com.baidu.browser.pictureviewer.base;

import java.util.ArrayList;
import java.util.List;

public class BdPictureSet {

    private BdPictureListItemData mItemData;
    private String mTitle;
    private List<Pic> mPics = new ArrayList<Pic>();
    private int mCurrent;

    public BdPictureSet(BdPictureListItemData aItemData, String aTitle) {
        mItemData = aItemData;
        mTitle = aTitle;
    }

    /** The list item the set came from; null for pictures opened from an article. */
    public BdPictureListItemData getCuItemData() {
        return mItemData;
    }

    public String getTitle() {
        return mTitle;
    }

    public void addPic(Pic aPic) {
        mPics.add(aPic);
    }

    public List<Pic> getPics() {
        return mPics;
    }

    public int size() {
        return mPics.size();
    }

    /** The picture on screen, or null when the set is empty. */
    public Pic getCurrent() {
        if (mCurrent >= 0 && mCurrent < mPics.size()) {
            return mPics.get(mCurrent);
        }
        return null;
    }

    public int getCurrentIndex() {
        return mCurrent;
    }

    public void setCurrentIndex(int aIndex) {
        mCurrent = aIndex;
    }

    /** One picture of the set. */
    public static class Pic {

        private String mUrl;
        private String mDesc;
        private int mPos;

        /** aPos is the index of the set's item in its channel list. */
        public Pic(String aUrl, String aDesc, int aPos) {
            mUrl = aUrl;
            mDesc = aDesc;
            mPos = aPos;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getDesc() {
            return mDesc;
        }

        public int getPos() {
            return mPos;
        }
    }
}
