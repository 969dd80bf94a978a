/*
 * Builds the midnight home screen as a ViewGroup with two children. The first is a scroll view
 * whose ContentView stacks the radar view, an inner tab and the item list from top to bottom; the
 * second is a tab view laid over the top edge. Scrolling feeds setTabPos, which shows the overlay
 * tab once the scroll offset passes the radar height, so a tab stays pinned at the top after the
 * inner one scrolls away. Switching the sex type updates the list and both tabs together, and a
 * toolbar refresh asks the home manager to update.
 */
package com.baidu.browser.midnight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.midnight.base.IBdToolbarEventListener;
import com.baidu.browser.midnight.radar.BdRadarView;
import com.baidu.browser.skin.BdTheme;

public class BdMidNightHomeView extends ViewGroup implements IBdToolbarEventListener {
    private static final int COLOR_BG = 0xfff4f1f2;
    private static final int COLOR_BG_NIGHT = 0xff25272e;

    private ContentView mContentView;

    private String mDefaultType = BdMidNightHomeModel.TYPE_SEX_BOYS;

    /**
     * Starts as boys and is replaced only when the constructor receives a non-empty type.
     */
    private String mType = mDefaultType;

    private BdMidNightHomeContentView mItemListView;

    private BdRadarView mRadarView;
    private BdMidNightHomeManager mManger;
    private BdMidNightHomeModel mHomeModel;
    private BdMidnightScrollview mScrollView;
    private BdMidNightTabView mTabView;
    private BdMidNightTabView mInnerTabView;

    public BdMidNightHomeView(Context context, BdMidNightHomeModel aModel,
            BdMidNightHomeManager aManager, String aSexType) {
        super(context);

        if (!TextUtils.isEmpty(aSexType)) {
            mType = aSexType;
        }
        mManger = aManager;

        mHomeModel = aModel;
        setupView();

        // ViewGroup skips onDraw by default. This turns drawing back on so the background color
        // gets painted.
        setWillNotDraw(false);
    }

    @SuppressLint("InlinedApi")
    private void setupView() {
        // scrollview
        mScrollView = new BdMidnightScrollview(getContext());
        // The scroll view is added first and the overlay tab last in setupView, so the tab draws
        // above the scrolled content.
        addView(mScrollView);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setFadingEdgeLength(0);
        // tab
        mInnerTabView = new BdMidNightTabView(getContext(), mManger, mType);
        // content
        mContentView = new ContentView(getContext());
        LayoutParams lParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ScrollView is a FrameLayout, hence FrameLayout params for its single child.
        mScrollView.addView(mContentView, lParams);

        // list
        if (mItemListView == null) {
            mItemListView = new BdMidNightHomeContentView(getContext(), mHomeModel, mManger, mType);
        }
        // Children are added in the order list, radar, inner tab. ContentView.onLayout places them
        // by field rather than by index, so this order only sets drawing order.
        mContentView.addView(mItemListView);
        // radar
        mRadarView = mManger.getRadarManager().getView(getContext(), mType);
        mContentView.addView(mRadarView);
        // innertab
        mContentView.addView(mInnerTabView);
        // tab
        mTabView = new BdMidNightTabView(getContext(), mManger, mType);
        addView(mTabView);
        // Hidden at start; setTabPos decides its visibility from the scroll offset.
        mTabView.setVisibility(View.GONE);
    }

    public void swichView(String aType) {
        if (mItemListView != null) {
            mType = aType;
            mItemListView.switchSexType(mType);
            // The relayout lets ContentView re-measure the list after its type changes.
            BdViewUtils.requestLayout(mContentView);
            mTabView.setSexType(aType);
            mInnerTabView.setSexType(aType);
        }
    }

    /**
     * Same steps as swichView. Both do nothing after release, because mItemListView is then null.
     */
    public void setSexType(String aSexType) {
        if (mItemListView != null) {
            mType = aSexType;
            mItemListView.switchSexType(mType);
            BdViewUtils.requestLayout(mContentView);
            mTabView.setSexType(mType);
            mInnerTabView.setSexType(mType);
        }
    }

    /**
     * Example: with a radar measured 300 pixels tall, pos 300 hides the overlay tab and pos 301
     * shows it, which is the point where the inner tab starts sliding under the top edge.
     */
    public void setTabPos(int pos) {
        if (pos <= mRadarView.getMeasuredHeight()) {
            mTabView.setVisibility(View.GONE);
        } else {
            mTabView.setVisibility(View.VISIBLE);
        }
    }

    public class BdMidnightScrollview extends ScrollView {

        public BdMidnightScrollview(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Negative offsets are not passed on to setTabPos, and the scroll is then snapped back
            // to the top if it went above zero.
            if (t >= 0) {
                setTabPos(t);
            }

            if (getScrollY() < 0) {
                scrollTo(0, 0);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onScreenStateChanged(int screenState) {
            super.onScreenStateChanged(screenState);
            // Re-evaluates the overlay tab from the current offset when the screen state changes,
            // not only on scrolls.
            setTabPos(getScrollY());

            if (getScrollY() < 0) {
                scrollTo(0, 0);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }

    /*
     * Stacks radar, inner tab and item list vertically and draws the background.
     */
    private class ContentView extends ViewGroup {
        private static final int COLOR_BG = 0xfff4f1f2;
        private static final int COLOR_BG_NIGHT = 0xff25272e;

        public ContentView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width is set exactly to the given size, and height is the sum of the children's
            // heights. Example: a radar of 300, an inner tab of 80 and a list of 1200 give 1580,
            // which is the height the scroll view scrolls through.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

            int height = 0;
            int n = getChildCount();
            for (int i = 0; i < n; i++) {
                getChildAt(i).measure(wSpec, heightMeasureSpec);
                height += getChildAt(i).getMeasuredHeight();
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int offsetX = 0;
            int offsetY = 0;

            // radar
            int w = mRadarView.getMeasuredWidth();
            int h = mRadarView.getMeasuredHeight();
            // The radar sits at the top, the inner tab right under it at y = h, and the list
            // starts at h + tabh.
            mRadarView.layout(offsetX, offsetY, offsetX + w, offsetY + h);

            // innertab
            int tabw = mInnerTabView.getMeasuredWidth();
            int tabh = mInnerTabView.getMeasuredHeight();
            mInnerTabView.layout(0, h, tabw, h + tabh);

            offsetY += h + tabh;

            // list
            if (mItemListView != null) {
                // After release the field is null and the list is no longer positioned.
                mItemListView.layout(offsetX, offsetY,
                        mItemListView.getMeasuredWidth() + offsetX, offsetY
                                + mItemListView.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The night theme picks the dark color; both colors match the outer view's.
            if (!BdTheme.isNightThemeWithZeus()) {
                canvas.drawColor(COLOR_BG);
            } else {
                canvas.drawColor(COLOR_BG_NIGHT);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Both children are measured with this view's own specs unchanged, not with specs derived
        // from their layout params.
        mTabView.measure(widthMeasureSpec, heightMeasureSpec);
        mScrollView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offsetx = 0;
        int offsety = 0;

        int width = offsetx + mScrollView.getMeasuredWidth();
        int height = offsety + mScrollView.getMeasuredHeight();
        mScrollView.layout(offsetx, offsety, width, height);

        // While hidden, the overlay tab is not laid out. Changing visibility from GONE requests a
        // new layout, so showing the tab leads back here.
        if (mTabView.getVisibility() == View.VISIBLE) {
            mTabView.layout(0, 0, mTabView.getMeasuredWidth(), mTabView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!BdTheme.isNightThemeWithZeus()) {
            canvas.drawColor(COLOR_BG);
        } else {
            canvas.drawColor(COLOR_BG_NIGHT);
        }
    }

    @Override
    public void onRefreshClick() {
        mManger.update(true);
    }

    @Override
    public void onDownloadClick() {
    }

    @Override
    public void onImageSwitchClick() {
    }

    @Override
    public boolean onBackClick() {
        // Returning false leaves the back press unhandled by this view.
        return false;
    }

    @Override
    public void onShareClick(View aShareView) {
    }

    @Override
    public void onMenuClick(View aAnchorView) {
    }

    /**
     * Drops only the list and model references. The views stay attached, and later type switches
     * become no-ops.
     */
    public void release() {
        mItemListView = null;
        mHomeModel = null;
    }

    @Override
    public void onChangeTextSize() {
    }

    public BdMidNightTabView getTabview() {
        return mTabView;
    }
    
    public BdMidNightTabView getInnertabview() {
        return mInnerTabView;
    }

    public String getSextype() {
        return mType;
    }

    public BdMidNightHomeContentView getItemlistview() {
        return mItemListView;
    }
}
