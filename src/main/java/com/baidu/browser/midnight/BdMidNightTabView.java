/*
 * Draws a bar of two side-by-side tabs that switches the midnight home between "boys" and "girls"
 * content. The outer group always takes a fixed height scaled by density and gives each inner tab
 * half its width, placed left to right. Clicking an inner tab tells the manager to switch and then
 * calls setSexType, which records the state in mSexState, rebuilds the background gradient for the
 * current height and marks one tab selected. The inner tabs read the outer mSexState, density and
 * flag bitmaps when they draw, so these outer fields must be set before the tabs draw.
 */
package com.baidu.browser.midnight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.browser.core.BdResource;
import com.baidu.browser.core.util.BdCanvasUtils;
import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.skin.BdTheme;

public class BdMidNightTabView extends ViewGroup {

    /**
     * Because the top and bottom values are equal, the gradient built from them paints one flat
     * color.
     */
    private static final int COLOR_BOY_TOP = 0xFFBB3676;
    private static final int COLOR_BOY_BOTTOM = 0xFFBB3676;

    private static final int COLOR_GIRL_TOP = 0xFFD27829;
    private static final int COLOR_GIRL_BOTTOM = 0xFFD27829;
    
    /**
     * Values held in mSexState; they choose which gradient is used and which selection flag a tab
     * draws.
     */
    private static final byte STATE_BOY = 0;
    private static final byte STATE_GIRL = 1;
    
    /**
     * tab height
     */
    private static final float UI_TAB_HEIGHT = 44.667f;
    
    /**
     * tab text size
     */
    private static final float UI_TEXT_SIZE = 16.6667f;
    
    /**
     * between icon and text
     */
    private static final float UI_MARGIN_MID = 3.333f;
    
    // color for text and icon
    private static final int UI_TEXT_COLOR = 0xFFFFFFFF;
    /**
     * The text color is white at 0x80 alpha, so the text of the tab that is not selected shows at
     * about half strength.
     */
    private static final int UI_TEXT_COLOR_NOT_SELECTED = 0x80FFFFFF;
        
    /**
     * Receives switchTab with "boys" or "girls" on every tab click.
     */
    private BdMidNightHomeManager mManager;
    private View.OnClickListener mTabClickListener;
    
    private MidNightTabView mBoytab;
    private MidNightTabView mGirltab;

    private Paint mBgPaint;
    /** Paint of the lines. */
    private Paint mLinePaint;
    private Paint mBitmapPaint;
    /**
     * Drawn under the selected tab. In the night theme, mSelectNightFlag is used for both states
     * instead.
     */
    private Bitmap mSelectGirlFlag;
    private Bitmap mSelectBoyFlag;
    private Bitmap mSelectNightFlag;

    /**
     * Converts the dp constants to pixels; at density 2 the bar height is round(44.667 * 2) = 89
     * px.
     */
    private float mDensity;
    /**
     * The height the background gradient spans, refreshed by checkSize before each gradient is
     * built.
     */
    private int mHeight = 0;

    /**
     * Defaults to 0, which is STATE_BOY, until a recognized type is applied. The inner tabs read
     * it in drawBottom.
     */
    private byte mSexState;
    
    /**
     * The order of calls matters. init sets mDensity and the click listener before initViews
     * builds tabs whose initPaint uses mDensity and which attach that listener. initResource
     * creates mBgPaint and initViews creates the tabs, both before setSexType uses them.
     * setWillNotDraw(false) lets this ViewGroup's onDraw paint the background.
     */
    public BdMidNightTabView(Context aContext, BdMidNightHomeManager aManager, final String type) {
        super(aContext);
        mManager = aManager;
        init();
        initResource();
        initViews();
        setSexType(type);
        setWillNotDraw(false);
    }
    
    private void init() {
        mDensity = getResources().getDisplayMetrics().density;
        mTabClickListener = new OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                // The type is "boys" or "girls", as set in initViews. The manager switches content
                // first, then the bar is restyled, then the click is recorded in the statistics.
                if (v instanceof MidNightTabView) {
                    String type = ((MidNightTabView) v).getType();
                    mManager.switchTab(type);
                    setSexType(type);
                    BdBrowserStatistics.getInstance().clickMidnightSexTab(type);
                }
            }
        };
    }
    private LinearGradient mBgGradient;
    private void initResource() {
        mSelectBoyFlag = BdResource.getImage(getContext(), R.drawable.mid_night_tab_select);
        mSelectGirlFlag = BdResource.getImage(getContext(), R.drawable.mid_night_tab_select);
        mSelectNightFlag = BdResource.getImage(getContext(), R.drawable.mid_night_tab_select_night);
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
    }
    
    /**
     * Any string other than exactly "girls" or "boys", including null or empty, leaves the current
     * style and selection unchanged.
     */
    public void setSexType(final String aSexType) {
        if (BdMidNightUtils.isGirlType(aSexType)) {
            setGirlStyle();
        } else if (BdMidNightUtils.isBoyType(aSexType)) {
            setBoyStyle();
        }
    }
    private void setBoyStyle() {
        mSexState = STATE_BOY;
        // Runs before the gradient is built because the gradient spans 0 to mHeight; when the view
        // is not yet measured, the computed tab height is used.
        checkSize();
        mBgGradient = new LinearGradient(0.f, 0.f, 0, mHeight, COLOR_BOY_TOP, COLOR_BOY_BOTTOM,
                Shader.TileMode.MIRROR);
        mBgPaint.setShader(mBgGradient);
        mBoytab.setSelectStated(true);
        mGirltab.setSelectStated(false);
        mLinePaint.setColor(0x19FFFFFF);
        BdViewUtils.invalidate(this);
    }

    private void setGirlStyle() {
        mSexState = STATE_GIRL;
        checkSize();
        mBgGradient = new LinearGradient(0.f, 0.f, 0, mHeight, COLOR_GIRL_TOP, COLOR_GIRL_BOTTOM,
                Shader.TileMode.MIRROR);
        mBgPaint.setShader(mBgGradient);
        mBoytab.setSelectStated(false);
        mGirltab.setSelectStated(true);
        mLinePaint.setColor(0x19FFFFFF);
        BdViewUtils.invalidate(this);
    }

    
    private void initViews() {
        mBoytab = new MidNightTabView(getContext());
        mBoytab.setType("boys");
        mBoytab.setTabName(getResources().getString(R.string.mid_night_home_tab_names));
        mBoytab.setOnClickListener(mTabClickListener);
        mBoytab.setIcon(R.drawable.mid_night_home_icon_boy);
        addView(mBoytab);

        mGirltab = new MidNightTabView(getContext());
        mGirltab.setType("girls");
        mGirltab.setTabName(getResources().getString(R.string.mid_night_home_tab_nameg));
        mGirltab.setOnClickListener(mTabClickListener);
        mGirltab.setIcon(R.drawable.mid_night_home_icon_grill);
        addView(mGirltab);
    }

    /**
     * Falls back to the density-scaled constant while the view is unmeasured; at density 3 that is
     * round(133.999...) = 134 px.
     */
    private void checkSize() {
        mHeight = getMeasuredHeight() <= 0 ? Math.round(UI_TAB_HEIGHT * mDensity) : getMeasuredHeight();
    }
    
    /**
     * Reapplies the current style so the gradient is rebuilt for the new height.
     */
    private void checkSexStytle() {
        if (mSexState == STATE_BOY) {
            setBoyStyle();
        } else if (mSexState == STATE_GIRL) {
            setGirlStyle();
        }
    }
    
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero heights are skipped, so the previous gradient stays in place.
        if (h > 0) {
            checkSexStytle();
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Fills the whole bar with the gradient paint; super.dispatchDraw then draws the two tabs
        // over it.
        canvas.drawRect(0,0, getMeasuredWidth(),getMeasuredHeight(), mBgPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores heightMeasureSpec and always equals the scaled tab height.
        int height = Math.round(UI_TAB_HEIGHT * mDensity);
        int chidlHeightSpec;
        chidlHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        setMeasuredDimension(width, height);
        int chidlWidthSpec;
        // Each child gets exactly half the width. An odd width such as 1081 gives 540 each, which
        // leaves the last pixel covered only by the background.
        chidlWidthSpec = MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY);
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            getChildAt(i).measure(chidlWidthSpec, chidlHeightSpec);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        int n = getChildCount();
        int tempLeft = 0;
        int tempTop = 0;
        int w;
        int h;
        // Children are placed left to right along the top in the order they were added, so the boy
        // tab is on the left.
        for (int i = 0; i < n; i++) {
            w = getChildAt(i).getMeasuredWidth();
            h = getChildAt(i).getMeasuredHeight();
            getChildAt(i).layout(tempLeft, tempTop, tempLeft + w, tempTop + h);
            tempLeft = tempLeft + w;
        }
    }

    public View getBoyTab() {
        return mBoytab;
    }
    
    public View getGirlTab() {
        return mGirltab;
    }
    
    /**
     * An inner non-static class, so each tab can read the outer mDensity, mSexState and flag
     * bitmaps.
     */
    private class MidNightTabView extends View {
        private boolean mIsSelect;
        private String mTabName;
        private TextPaint mTextPaint;
        private Bitmap mIcon;
        private Paint mBitmapPaint;
        private String mType;
        private boolean mPressed = false;

        public MidNightTabView(Context aContext) {
            super(aContext);
            initPaint();
            setClickable(true);
        }

        /**
         * Tracks the pressed state only to draw the pressed overlay; the event is still passed to
         * super, which does the click handling.
         */
        @Override
        public boolean dispatchTouchEvent(final MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressed = true;
                BdViewUtils.invalidate(this);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mPressed = false;
                BdViewUtils.invalidate(this);
                break;
            default:
                break;
            }
            return super.dispatchTouchEvent(event);
        }

        /**
         * The text size uses the outer mDensity, so the outer init must have run before any tab is
         * constructed.
         */
        private void initPaint() {
            mTextPaint = new TextPaint();
            mTextPaint.setTextSize(UI_TEXT_SIZE * mDensity);
            mTextPaint.setColor(UI_TEXT_COLOR);
            mTextPaint.setAntiAlias(true);
            mBitmapPaint = new Paint();
            mBitmapPaint.setAntiAlias(true);
        }

        public void setTabName(final String aName) {
            mTabName = aName;
        }

        /**
         * A selected tab gets opaque white text and a fully opaque icon; an unselected tab gets
         * half alpha for both.
         */
        public void setSelectStated(final boolean aIsSelect) {
            mIsSelect = aIsSelect;
            if (mIsSelect) {
                mTextPaint.setColor(UI_TEXT_COLOR);
                mBitmapPaint.setAlpha(255);
            } else {
                mTextPaint.setColor(UI_TEXT_COLOR_NOT_SELECTED);
                mBitmapPaint.setAlpha(128);
            }
            BdViewUtils.invalidate(this);
        }

        public void setIcon(final int id) {
            mIcon = BdResource.getImage(getContext(), id);
        }
               
        public void setType(final String aType) {
            mType = aType;
        }
        
        public String getType() {
            return mType;
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            int offsetX = 0;
            int offsetY;
            
            if (mIcon != null && !mIcon.isRecycled()) {
                // The icon and the text are centered as one group. With a width of 540, an icon of
                // 48, text of 64 and a margin of 3.333 * 3, w = round(121.999) = 122 and offsetX =
                // (540 - 122) / 2 = 209.
                int w = Math.round(mIcon.getWidth() + mTextPaint.measureText(mTabName)
                        + UI_MARGIN_MID * mDensity);
                offsetX = (getMeasuredWidth() - w) / 2;
                offsetY = (getMeasuredHeight() - mIcon.getHeight()) / 2;

                canvas.drawBitmap(mIcon, offsetX, offsetY, mBitmapPaint);
                offsetX += mIcon.getWidth();

            }
            // The compound assignment to an int truncates; in the example, 257 + 9.999 gives 266.
            // Without an icon, the text starts one margin from the left edge instead of being
            // centered.
            offsetX += UI_MARGIN_MID * mDensity;
            // The baseline comes from the canvas utility so the text sits vertically centered in
            // the tab's height.
            offsetY =  Math.round(BdCanvasUtils.calcYWhenTextAlignCenter(getMeasuredHeight(), mTextPaint));
            canvas.drawText(mTabName, offsetX, offsetY, mTextPaint);
            drawBottom(canvas);
            // The faint white overlay appears only while a tab that is not selected is pressed.
            if (!mIsSelect && mPressed) {
                canvas.drawColor(0x0DFFFFFF);
            }
        }
        
        /**
         * mSexState is only ever 0 or 1, so every selected tab draws a flag: the night flag in the
         * night theme and the boy or girl flag otherwise. Every unselected tab goes to
         * drawBottomLine.
         */
        private void drawBottom(final Canvas aCanvas) {
            boolean isNight = BdTheme.isNightThemeWithZeus();
            if (!isNight && mSexState == STATE_BOY && mIsSelect) {
                drawSelectFlag(aCanvas, mSelectBoyFlag);
            } else if (!isNight && mSexState == STATE_GIRL && mIsSelect) {
                drawSelectFlag(aCanvas, mSelectGirlFlag);
            } else if (isNight && mSexState == STATE_GIRL && mIsSelect) {
                drawSelectFlag(aCanvas, mSelectNightFlag);
            } else if (isNight && mSexState == STATE_BOY && mIsSelect) {
                drawSelectFlag(aCanvas, mSelectNightFlag);
            } else if (!isNight && mSexState == STATE_BOY && !mIsSelect) {
                drawBottomLine(aCanvas);
            } else if (!isNight && mSexState == STATE_GIRL && !mIsSelect) {
                drawBottomLine(aCanvas);
            } else if (isNight && !mIsSelect) {
                drawBottomLine(aCanvas);
            }
        }
        
        private void drawBottomLine(final Canvas aCanvas) {
            if (BdTheme.isNightThemeWithZeus()) {
                // Paints only in the night theme, where it dims the whole unselected tab with
                // half-transparent black.
                aCanvas.drawColor(0x80000000);;
            }
        }
        
        private void drawSelectFlag(final Canvas aCanvas, final Bitmap flag) {
            // The flag is centered horizontally and aligned to the bottom edge of the tab.
            int begin = (getMeasuredWidth() - flag.getWidth()) / 2;
            int topflag = getMeasuredHeight() - flag.getHeight();
            if (BdTheme.isNightThemeWithZeus()) {
                // In the night theme the tab is dimmed first, so the flag drawn afterwards with a
                // null paint stays at full strength.
                aCanvas.drawColor(0x80000000);;
            }
            aCanvas.drawBitmap(flag, begin, topflag, null);
        }
    }

}
