/*
 * Arranges grid cells for two tabs, "boys" and every other type, in a grid whose column count
 * depends on orientation and on whether the device is a pad. The constructor turns dp constants
 * into pixel margins, registers a model listener and builds the first tab's cells. Later tab
 * switches reuse a per-tab cache of cells or build them from the model. onMeasure gives every
 * child the same exact size, and onLayout places them row by row with the same margins, so the two
 * must stay in step.
 */
package com.baidu.browser.midnight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.baidu.browser.apps.BdGlobalSettings;
import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.framework.util.BdUtils;

import java.util.ArrayList;
import java.util.List;

public class BdMidNightHomeContentView extends ViewGroup{
    /**
     * Per-tab caches of cells, in model order; addViews fills them and switchViews re-adds them
     * without building new cells.
     */
    private List<BdMidNightGridItemView> mBoyViews;
    private List<BdMidNightGridItemView> mGirlViews;
    
    private String mType;
    private BdMidNightHomeModel mModel;
    private BdMidNightHomeModel.DataChangedListener mListener;
    /**
     * Width-to-height ratio of a cell: a cell 519 px wide is (int)(519 / 1.39634) = 371 px tall.
     */
    public static final float UI_HEIGHT = 1.39634f;
    public static final float UI_LEFT_MARGIN = 5.333f;
    public static final float UI_RIGHT_MARGIN = 5.3333f;
    public static final float UI_MID_MARGIN = 4f;
    public static final float UI_ITEM_VERTICAL_MARGIN = 4f;
    public static final int UI_TOP_MARGIN = 5;
    public static final int UI_BOTTOM_MARGIN = 8;
    /**
     * Orientation recorded by the last checkisLand call; onConfigurationChanged compares against
     * it to detect a rotation.
     */
    private boolean mIsLand = false;
    private BdMidNightHomeManager mManager;
    
    /* UI相关尺寸 */
    /** item 宽高比 */
    private float heightRatio;
    /** 左边距 */
    private int leftMargin;
    /** 右边距 */
    private int rightMargin;
    /** 中间距离 */
    private int midMargin;
    /** 垂直边距 */
    private int verticalMargin;
    /** 上边距 */
    private int topMargin;
    /** 下边距 */
    private int bottomMargin;

    public BdMidNightHomeContentView(Context context, 
            BdMidNightHomeModel aModel, 
            BdMidNightHomeManager aManager,
            String aDefaultType) {
        super(context);
        mManager = aManager;
        mModel = aModel;
        mBoyViews = new ArrayList<BdMidNightGridItemView>();
        mGirlViews = new ArrayList<BdMidNightGridItemView>();
        // initSize needs getResources, which is usable once super has run. initListener must come
        // before setListener, or the model would receive a null listener.
        initSize();
        initListener();
        mModel.setListener(mListener);
        // mType is set before setUpView because setUpView builds nothing while the type is empty.
        mType = aDefaultType;
        setUpView();
    }
    
    /**
     * An empty or null type throws NullPointerException; passing the current type again does
     * nothing.
     */
    public void switchSexType(String aType) {
        if (TextUtils.isEmpty(aType)) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(mType) || !mType.equals(aType)) {
            mType = aType;
            changeViewsByTab();
        }
    }
    
    public void changeViewsByTab() {
        if (mModel != null && !TextUtils.isEmpty(mType)) {
            if (mType.equals("boys")) {
                // Each tab builds its views once per grid version and reuses them later; setUpView
                // runs only while that tab's cache is empty. The other tab's cells are taken off
                // first, so a tab with no data yet shows none of them.
                if (mBoyViews.size() <= 0) {
                    removeAllViews();
                    setUpView();
                } else {
                    switchViews(mBoyViews);
                }
            } else {
                if (mGirlViews.size() <= 0) {
                    removeAllViews();
                    setUpView();
                } else {
                    switchViews(mGirlViews);
                }
            }
        }
    }

    public void initListener() {
        // Only ondataUpgrade reacts; the update, delete and add callbacks leave the views as they
        // are.
        mListener = new BdMidNightHomeModel.DataChangedListener() {
            
            @Override
            public void ondataUpgrade() {
                // The other tab's cached cells hold the previous version's models, so its next
                // switch builds them again from the model.
                ("boys".equals(mType) ? mGirlViews : mBoyViews).clear();
                setUpView();
            }
            
            @Override
            public void ondataUpdate() {
                
            }
            
            @Override
            public void ondataDel(List<BdMidNightGridItemModel> aList) {
                
            }
            
            @Override
            public void ondataAdd(List<BdMidNightGridItemModel> aList) {
                
            }
        };
    }
    
    /**
     * Each dp constant is scaled by density and truncated: at density 3, left 5.333 becomes 15 px,
     * right 5.3333 becomes 15, middle 12, top 15 and bottom 24.
     */
    public void initSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        heightRatio = UI_HEIGHT;
        leftMargin = (int)(UI_LEFT_MARGIN * dm.density);
        rightMargin = (int)(UI_RIGHT_MARGIN * dm.density);
        midMargin = (int)(UI_MID_MARGIN * dm.density);
        verticalMargin = (int)(UI_ITEM_VERTICAL_MARGIN * dm.density);
        topMargin = (int)(UI_TOP_MARGIN * dm.density);
        bottomMargin = (int)(UI_BOTTOM_MARGIN * dm.density);

    }
    
    public void release() {
        
    }

    public void setData() {
    }
    
    /**
     * Rebuilds the current tab's cells from the model. If its list is null or empty, the present
     * children and cache stay untouched. The cache is cleared before addViews so cells are not
     * duplicated.
     */
    public void setUpView() {
        if (mModel != null && !TextUtils.isEmpty(mType)) {
            List<BdMidNightGridItemModel> list;
            if (mType.equals("boys")) {
                list = mModel.getBoysList();
                if (list != null && list.size() > 0) {
                    this.removeAllViews();
                    mBoyViews.clear();
                    addViews(list, mBoyViews);
                }
            } else {
                list = mModel.getGirlsList();
                if (list != null && list.size() > 0) {
                    this.removeAllViews();
                    mGirlViews.clear();
                    addViews(list, mGirlViews);
                }
            }
        }
    }

    /**
     * One cell per model is created, attached to this group and appended to the cache in the same
     * order, so child index i matches model index i. mManager must be non-null here.
     */
    public void addViews(List<BdMidNightGridItemModel> aList, List<BdMidNightGridItemView> aViewList) {
        if (aList != null) {
            final int n = aList.size();
            for (int i = 0; i < n; i++) {
                BdMidNightGridItemView item = 
                        new BdMidNightGridItemView(getContext(), aList.get(i), mManager);
                addView(item);
                item.startUpdateImage(mManager.isShouldUpdateImage());
                aViewList.add(item);
            }
        }
    }
    
    /**
     * Re-attaches cached cells in cache order, then asks for a new layout so the grid is measured
     * again for this tab's count.
     */
    public void switchViews(List<BdMidNightGridItemView> aViewList) {
        if (aViewList != null) {
            this.removeAllViews();
            final int n = aViewList.size();
            for (int i = 0; i < n; i++) {
                addView(aViewList.get(i));
            }
            BdViewUtils.requestLayout(this);
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mIsLand is refreshed by checkisLand before onRefresh runs, so later measuring sees the
        // new orientation.
        boolean isLand = BdUtils.isLandscape(getContext());
        if (isLand != mIsLand) {
            checkisLand();
            onRefresh(false);
        }
    }

    public void checkisLand() {
        if (BdUtils.isLandscape(getContext())) {
            mIsLand = true;
        } else {
            mIsLand = false;
        }
    }

    public void setIsLand(boolean isLand) {
        if (mIsLand != isLand) {
            onRefresh(false);
        }
    }
    
    public void onRefresh(boolean aShouldRemote) {
        
    }
    
    /**
     * The height spec is ignored: the group takes the given width and a height derived from its
     * children. Example at 1080 px, density 3, portrait phone: col 2, w = (1080-15-15-12)/2 = 519,
     * h = 371. Five children give 3 rows, 3*371 + 2*12 = 1137, plus 15 + 24 = 1176 px.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setIsLand(BdUtils.isLandscape(getContext()));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        final int n = getChildCount();

        checkisLand();
        
        int col = caculateColumn();
        
        int w = (width - leftMargin - rightMargin - midMargin * (col - 1)) / col;
        int h = (int) (w / heightRatio);
        for (int i = 0; i < n; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        w = width;
        // Ceiling division, so a partly filled last row still counts as a row.
        final int row = n / col + (n % col > 0 ? 1 : 0);
        h = row * h + verticalMargin * (row - 1);
        // With no children row is 0 and h comes out as minus verticalMargin, so half the screen
        // height is used instead.
        if (h <= 0) {
            h = dm.heightPixels / 2;
        }
        h = h + topMargin + bottomMargin;
        setMeasuredDimension(w, h);
    }
    
    /**
     * 2 columns for a portrait phone, 3 for a landscape phone or portrait pad, 4 for a landscape
     * pad.
     */
    private int caculateColumn() {
        int col = 2;
        if (!(mIsLand) && !BdGlobalSettings.getInstance().isPad()) {
            // 竖屏手机
            col = 2;
        } else if ((mIsLand) && !BdGlobalSettings.getInstance().isPad()) {
            // 横屏手机
            col = 3;
        } else if (!(mIsLand) && BdGlobalSettings.getInstance().isPad()) {
            // 竖屏平板
            col = 3;
        } else if ((mIsLand) && BdGlobalSettings.getInstance().isPad()) {
            // 横屏平板
            col = 4;
        }
        return col;
    }
    
    /**
     * Every child is placed with the first child's measured width. The height is recomputed with
     * the same ratio, so it matches the exact size onMeasure gave.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        if (n == 0) {
            return;
        }

        checkisLand();
        
        int col = caculateColumn();
        
        int offsetX = this.leftMargin;
        int offsetY = topMargin;
        int itemw = getChildAt(0).getMeasuredWidth();
        int itemh = (int) (itemw / heightRatio);
        int posX = 0, posY = 0, x, y;
        
        // posX wraps to 0 when it reaches col, and the row advances. With col 2 and the sizes
        // above, child 2 lands at x = 15, y = 15 + (12 + 371) = 398.
        for (int i = 0; i < n; i++) {
            if (posX == col) {
                posY++;
                posX %= col;
            }
            x = offsetX + posX * (midMargin + itemw);
            y = offsetY + posY * (verticalMargin + itemh);
            getChildAt(i).layout(x, y, x + itemw, y + itemh);
            posX++;
        }
    }
    
    /**
     * Estimates a cell width from the screen width rather than from a measured width; w starts at
     * 0, so widthPixels is always used. Because onMeasure truncates each margin separately, the
     * two can differ by a pixel. At 1080 px and density 3 this gives round(1036.0011/2) = 518,
     * against 519 from onMeasure.
     */
    public static int getItemWidth(Context aContext) {
        int w = 0;
        DisplayMetrics dm = aContext.getResources().getDisplayMetrics();
        if (w <= 0) {
            w = dm.widthPixels;
        }
        if (!(BdUtils.isLandscape(aContext)) && !BdGlobalSettings.getInstance().isPad()) {
            // 竖屏手机
            w = Math.round((w - 14.6663f * dm.density) / 2);
        } else if (!(BdUtils.isLandscape(aContext)) && BdGlobalSettings.getInstance().isPad()) {
            // 竖屏平板
            w = Math.round((w - 14.6663f * dm.density) / 3);
        } else if (BdGlobalSettings.getInstance().isPad()) {
            // 横屏平板
            w = Math.round((w - 14.6663f * dm.density) / 4);
        } else {
            // 14.6663 dp is the left, right and middle margins added together. Portrait phones
            // divide by 2, landscape pads by 4 and the others by 3, as the columns of onMeasure.
            w = Math.round((w - 14.6663f * dm.density) / 3);
        }
        return w;
    }

    /**
     * These return the cache lists themselves, so changes made by a caller alter what switchViews
     * re-adds.
     */
    public List<BdMidNightGridItemView> getBoylist() {
        return mBoyViews;
    }

    public List<BdMidNightGridItemView> getGirllist() {
        return mGirlViews;
    }
    
}
