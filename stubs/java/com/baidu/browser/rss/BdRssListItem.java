// Stand-in for the host browser's rss list card: title, source line and thumbnail laid out for the list's line type.
package com.baidu.browser.rss;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.browser.skin.BdTheme;

import java.util.ArrayList;
import java.util.List;

public class BdRssListItem extends LinearLayout implements View.OnClickListener {

    /** A sub-entry of a music or video block was tapped. */
    public interface IBdItemChildListener {
        void onChildItemClick(BdRssListItemData aItemData);
    }

    /** Sub-entries shown in a music or video block. */
    private static final int BLOCK_ENTRY_MAX = 3;

    private BdRssListItemData mItemData;
    private int mLineType;
    private int mReleaseTag;
    private IBdItemChildListener mChildListener;
    private TextView mTitle;
    private TextView mInfo;
    private BdRssListImageView mImage;
    private List<TextView> mEntries = new ArrayList<TextView>();
    private boolean mShowLine;
    private Paint mLinePaint = new Paint();

    public BdRssListItem(Context aContext) {
        super(aContext);
        setWillNotDraw(false);
        mLinePaint.setColor(0xFFDDDDDD);
    }

    public void setItemData(BdRssListItemData aItemData) {
        mItemData = aItemData;
    }

    public BdRssListItemData getItemData() {
        return mItemData;
    }

    /**
     * Builds the children for the line type: 1000, 10, 4 and 18 a picture over a title; 13 a
     * picture at its own aspect over title and source; 2, 6, 100 picture left of the text; 3, 7
     * picture right of it; 16, 17 a block title over its entries; 24 a one-line address entry;
     * anything else (14, 9, -1 ...) title and source only.
     */
    public void createChildLayout(BdRssListItemData aItemData, int aLineType) {
        release();
        mItemData = aItemData;
        mLineType = aLineType;
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        boolean hasImage = !TextUtils.isEmpty(aItemData.getImg());
        mTitle = new TextView(getContext());
        mTitle.setTextSize(15);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mInfo = new TextView(getContext());
        mInfo.setTextSize(11);
        mInfo.setSingleLine(true);
        switch (aLineType) {
            case 1000:
            case 10:
            case 4:
            case 18:
                setOrientation(VERTICAL);
                mImage = new BdRssListImageView(getContext());
                addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                mTitle.setMaxLines(aLineType == 4 ? 2 : 1);
                addView(mTitle, textParams(dp(4)));
                break;
            case 13:
                setOrientation(VERTICAL);
                if (hasImage) {
                    mImage = new BdRssListImageView(getContext());
                    float w = aItemData.getImageWidth();
                    float h = aItemData.getImageHeight();
                    mImage.setAspect(w > 0 && h > 0 ? h / w : 0.75f);
                    addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                mTitle.setMaxLines(2);
                addView(mTitle, textParams(dp(4)));
                addView(mInfo, textParams(dp(2)));
                break;
            case 2:
            case 6:
            case 100:
            case 3:
            case 7:
                if (hasImage) {
                    setOrientation(HORIZONTAL);
                    LinearLayout text = new LinearLayout(getContext());
                    text.setOrientation(VERTICAL);
                    text.setPadding(pad, 0, pad, 0);
                    mTitle.setMaxLines(aLineType == 6 || aLineType == 7 ? 5 : 3);
                    text.addView(mTitle, textParams(0));
                    text.addView(mInfo, textParams(dp(4)));
                    mImage = new BdRssListImageView(getContext());
                    boolean imageLeft = aLineType != 3 && aLineType != 7;
                    if (imageLeft) {
                        addView(mImage, new LayoutParams(0, LayoutParams.MATCH_PARENT, 2));
                    }
                    addView(text, new LayoutParams(0, LayoutParams.MATCH_PARENT, 3));
                    if (!imageLeft) {
                        addView(mImage, new LayoutParams(0, LayoutParams.MATCH_PARENT, 2));
                    }
                    break;
                }
                addTextOnly();
                break;
            case 16:
            case 17:
                setOrientation(VERTICAL);
                mTitle.setMaxLines(1);
                addView(mTitle, textParams(0));
                List<BdRssListItemData> entries = new ArrayList<BdRssListItemData>();
                if (aItemData.getRelated() != null) {
                    entries.addAll(aItemData.getRelated());
                }
                if (entries.isEmpty()) {
                    entries.add(aItemData);
                }
                for (int i = 0; i < entries.size() && i < BLOCK_ENTRY_MAX; i++) {
                    TextView entry = new TextView(getContext());
                    entry.setTextSize(13);
                    entry.setSingleLine(true);
                    entry.setEllipsize(TextUtils.TruncateAt.END);
                    entry.setPadding(0, dp(6), 0, dp(6));
                    entry.setTag(entries.get(i));
                    if (mChildListener != null) {
                        entry.setOnClickListener(this);
                    }
                    mEntries.add(entry);
                    addView(entry, textParams(0));
                }
                break;
            case 24:
                setOrientation(VERTICAL);
                mTitle.setSingleLine(true);
                addView(mTitle, textParams(0));
                addView(mInfo, textParams(dp(2)));
                break;
            default:
                addTextOnly();
                break;
        }
        checkDayOrNight();
    }

    private void addTextOnly() {
        setOrientation(VERTICAL);
        mTitle.setMaxLines(3);
        addView(mTitle, textParams(0));
        addView(mInfo, textParams(dp(4)));
    }

    private LayoutParams textParams(int aTopMargin) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = aTopMargin;
        return params;
    }

    private int dp(int aDp) {
        return Math.round(aDp * getResources().getDisplayMetrics().density);
    }

    /** Puts the bound data's texts and image URL into the children; the image waits for displayImage. */
    public void loadData() {
        if (mItemData == null || mTitle == null) {
            return;
        }
        String title = mItemData.getTitle();
        if ((mLineType == 16 || mLineType == 17) && !TextUtils.isEmpty(mItemData.getKeyword())) {
            title = mItemData.getKeyword();
        }
        mTitle.setText(title);
        String info = mItemData.getSource() != null ? mItemData.getSource() : "";
        if (!TextUtils.isEmpty(mItemData.getDate()) && mLineType != 24) {
            info = info.length() > 0 ? info + "  " + mItemData.getDate() : mItemData.getDate();
        }
        mInfo.setText(info);
        for (TextView entry : mEntries) {
            entry.setText(((BdRssListItemData) entry.getTag()).getTitle());
        }
        if (mImage != null) {
            mImage.setImageUrl(mItemData.getImg(), mItemData.getChannelSId());
        }
    }

    /** Starts loading the image unless the global no-image mode is on. */
    public void displayImage() {
        if (mImage != null) {
            mImage.displayImage();
        }
    }

    public void setChildItemClickListener(IBdItemChildListener aListener) {
        mChildListener = aListener;
    }

    @Override
    public void onClick(View aView) {
        if (mChildListener != null) {
            mChildListener.onChildItemClick((BdRssListItemData) aView.getTag());
        }
    }

    /** Whether the item's span in list-content px overlaps [aTop, aBottom]. */
    public boolean intersect(int aTop, int aBottom) {
        if (mItemData != null && mItemData.getB() > mItemData.getY()) {
            return mItemData.intersect(aTop, aBottom);
        }
        int top = getTop();
        ViewParent parent = getParent();
        if (parent instanceof BdRssRecommendView) {
            top += ((View) parent).getTop();
        }
        return top <= aBottom && top + getHeight() >= aTop;
    }

    /** Line type 101 of the data draws a separator under the card. */
    public void checkLineType() {
        mShowLine = mItemData != null && mItemData.getLineType() == 101;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        if (mShowLine) {
            aCanvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), mLinePaint);
        }
    }

    /** 2 = scrolled off and released, 3 = rebuilt because it became visible. */
    public void setReleaseTag(int aTag) {
        mReleaseTag = aTag;
    }

    /** Drops the image and the children; createChildLayout builds them again. */
    public void release() {
        if (mImage != null) {
            mImage.releaseImageMemory();
        }
        removeAllViews();
        mImage = null;
        mTitle = null;
        mInfo = null;
        mEntries.clear();
    }

    /** Shows or hides the image after the global no-image mode changed. */
    public void setImageShowMode() {
        if (mImage == null) {
            return;
        }
        if (BdRssListImageView.isNoImageMode()) {
            mImage.releaseImageMemory();
        } else {
            mImage.displayImage();
        }
    }

    public void checkDayOrNight() {
        boolean night = BdTheme.isNightThemeWithZeus();
        setBackgroundColor(night ? 0xFF25272E : Color.WHITE);
        mLinePaint.setColor(night ? 0xFF33363D : 0xFFDDDDDD);
        if (mTitle != null) {
            mTitle.setTextColor(night ? 0xFF8A8F99 : 0xFF222222);
        }
        if (mInfo != null) {
            mInfo.setTextColor(night ? 0xFF5C606A : Color.GRAY);
        }
        for (TextView entry : mEntries) {
            entry.setTextColor(night ? 0xFF8A8F99 : 0xFF333333);
        }
        if (mImage != null) {
            mImage.checkDayOrNight();
        }
    }

    /** Height in px the card needs at aWidth for the line type (text wrap plus image aspect). */
    public int getCalculateHeight(BdRssListItemData aItemData, int aWidth, int aLineType) {
        createChildLayout(aItemData, aLineType);
        loadData();
        measure(MeasureSpec.makeMeasureSpec(aWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }
}
