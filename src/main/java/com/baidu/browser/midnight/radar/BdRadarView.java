/*
 * Builds the radar screen as a fixed-height panel: a display view fills the panel, a title of two
 * bitmaps sits in a band at the top, a location line sits near the bottom, and a message bubble
 * pops up above it. A press on the display view's start button goes through a listener that either
 * shows a consent dialog, when the global radar status is off, or hides the bubble, stops the
 * location animation and asks the shared model for data. The model reports the result count back
 * through onGetResCount, and the display view's animation-end callback turns the outcome into a
 * bubble message. The model is shared by every child, and release() drops it, after which bubbles
 * stay hidden and posted failure callbacks do nothing.
 */
package com.baidu.browser.midnight.radar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;

import com.baidu.browser.apps.BdFeatureSettings;
import com.baidu.browser.apps.BdGlobalSettings;
import com.baidu.browser.core.BdResource;
import com.baidu.browser.core.ui.BdButton;
import com.baidu.browser.core.util.BdCanvasUtils;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.framework.ui.PopupDialog;
import com.baidu.browser.framework.util.BdUtils;
import com.baidu.browser.midnight.BdMidNightManager;
import com.baidu.browser.skin.BdTheme;

/**
 * radar主View，负责初始化整个UI布局
 *
 */
public class BdRadarView extends ViewGroup implements BdRadarModel.IBdRadarDataListener {
    /**
     * Sizes here are in dp and are multiplied by the display density in onMeasure and onLayout;
     * UI_TITLE_AEAR_HEIGHT is the top band in which the title is centered vertically.
     */
    public static final float UI_RADAR_HEIGHT = 222.0f;
    public static final int UI_POP_BOTTOM_MARGIN = 61;
    private static final int UI_ADDRESS_BUTTON_WIDTH = 200;
    private static final int UI_ADDRESS_BUTTON_HEIGHT = 20;
    private static final int UI_ADDRESS_BUTTON_BOTTOM_MARING = 9;
    public static final int UI_TITLE_AEAR_HEIGHT = 46;
    public static final int UI_TITLE_HEIGHT = 32;
    public static final int UI_TITLE_WIDTH = 150;

    private OnClickListener mOnClickListener;
    private DisplayMetrics mDm;

    private BdRadarModel mModel;
    private BdRadarPop mPopView;
    /**
     * Created lazily on the first shown bubble and then reused, so that removeCallbacks can cancel
     * the hide that is still pending.
     */
    private Runnable mHidePopRunnable;
    private AddressButton mAddressButton;
    private BdRadarDisplayView mCurrentDisplayView;
    private BdRadarDisplayView.BdRadareEventListener mRadarButtonClickListener;
    /**
     * Holds the consent dialog most recently opened by showWarnningDialog; checkPopDialog resizes
     * it while it shows, and release() dismisses and clears it.
     */
    PopupDialog mPd;

    /**
     * Kept so that setSexType can skip calls that would not change the display view.
     */
    private String mCurrentSexType;

    private TitleView mTitleView;

    public BdRadarView(Context context) {
        super(context);
    }

    /**
     * Order matters: the model, display metrics, click listener and sex type must be set before
     * setupView, because the child constructors read mDm.density and mModel, and setupView
     * installs mOnClickListener; initButtonClick must follow setupView because it needs
     * mCurrentDisplayView.
     */
    public BdRadarView(Context context, BdRadarModel aModel,
            OnClickListener aListener, String aSexType) {
        super(context);
        mCurrentSexType = aSexType;
        mModel = aModel;
        mModel.setBdRadarDataListener(this);
        mDm = getResources().getDisplayMetrics();
        mOnClickListener = aListener;
        setupView();
        setClickable(true);
        initButtonClick();
        // 延迟1秒开启动画
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentDisplayView.startPrompt();
            }
        }, 1000);
    }

    /**
     * Routes the display view's button and animation events: scan requests, opening the result
     * list, network errors and the end of the scan animation.
     */
    private void initButtonClick() {
        mRadarButtonClickListener = new BdRadarDisplayView.BdRadareEventListener() {

            @Override
            public boolean onButtonClickStartScan() {
                boolean shouldStartScann = true;
                if (checkisNeededWarnning()) {

                    showWarnningDialog();
                    shouldStartScann = false;
                } else {
                    mAddressButton.stopLocation();
                    hidenPopView();
                    if (mModel != null) {
                        mModel.getData();
                    }
                    BdBrowserStatistics.getInstance()
                            .clickMidnightRadarStartBtn();
                }
                return shouldStartScann;
            }

            @Override
            public void onButtonClickGoToDetail() {
                BdMidNightManager.getInstance().getView(getContext())
                        .showRadarListView();
                mCurrentDisplayView.onResetState();
            }

            @Override
            public void onButtonClickWhileNetError() {
                String info = getResources().getString(2131362630);
                showPopView(info, false);
            }

            @Override
            public void onAnimationEnd(boolean aSuccess, int num) {
                if (aSuccess) {
                    String info = getResources().getString(2131362632,
                            num);
                    showPopView(info, true);
                } else {
                    String info = getResources()
                            .getString(2131362631);
                    showPopView(info, false);
                }
            }
        };
        mCurrentDisplayView.setButtonClick(mRadarButtonClickListener);
    }

    /**
     * Scan path used by the consent dialog's positive button; unlike the listener path, it also
     * switches the display view into its scan state, because no button press did that here.
     */
    private void startScan() {
        mCurrentDisplayView.swichToScanState();
        mAddressButton.stopLocation();
        hidenPopView();
        mModel.getData();
        BdBrowserStatistics.getInstance().clickMidnightRadarStartBtn();
    }

    /**
     * Forwards only a real change; equals is called on the stored value, so the constructor must
     * have been given a non-null sex type.
     */
    public void setSexType(String aSex) {
        if (!mCurrentSexType.equals(aSex)) {
            mCurrentDisplayView.setSexType(aSex);
            mCurrentSexType = aSex;
        }
    }

    /**
     * Children are added in drawing order, so the bubble, added last, is drawn above the display
     * view, the address line and the title.
     */
    private void setupView() {
        mCurrentDisplayView = new BdRadarDisplayView(getContext(),
                mCurrentSexType);
        addView(mCurrentDisplayView);

        mAddressButton = new AddressButton(getContext());
        addView(mAddressButton);

        mTitleView = new TitleView(getContext());
        addView(mTitleView);

        setOnClickListener(mOnClickListener);
        setClickable(true);
        mPopView = new BdRadarPop(getContext());
        addView(mPopView);
        mPopView.setVisibility(View.GONE);
        // The listener is set here once, but showPopView switches clickability on each message, so
        // touches fire it only after a success message.
        mPopView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                BdMidNightManager.getInstance().getView(getContext())
                        .showRadarListView();
                mCurrentDisplayView.onResetState();
            }
        });

        // The first-use bubble is shown once: the flag is saved right after the bubble is
        // requested, and no pivot is measured yet, so half the screen width is used.
        if (!BdFeatureSettings.getInstance().hasShowedEduDialog()) {

            String info = getResources().getString(2131362629);
            showPopView(info, false);
            BdFeatureSettings.getInstance().setHasShowedEduDialog(true);
        }
    }

    /**
     * 显示pop
     *
     * @param aInfo
     */
    public void showPopView(String aInfo, boolean aClick2ResultView) {
        // Clickability is set before the model check, so even a hidden bubble keeps the mode asked
        // for.
        if (mPopView != null) {
            mPopView.setClickable(aClick2ResultView);
            // A null model means release() has run, so the bubble is hidden instead of shown.
            if (mModel == null) {
                mPopView.setVisibility(View.GONE);
            } else {
                mPopView.setInfo(aInfo);
                if (mHidePopRunnable == null) {
                    mHidePopRunnable = new Runnable() {

                        @Override
                        public void run() {
                            if (mPopView != null) {
                                mPopView.setVisibility(View.GONE);
                            }
                        }
                    };
                }
                // The bubble grows from 10% to full size from its top edge; for a measured width
                // of 1080 px the pivot is x = 540, and with no measurement yet, half the screen
                // width is used.
                int pivotX = mPopView.getMeasuredWidth() > 0 ? mPopView
                        .getMeasuredWidth() / 2 : mDm.widthPixels / 2;
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f,
                        0.1f, 1f, pivotX, 0.0f);
                scaleAnimation.setDuration(300);
                mPopView.startAnimation(scaleAnimation);
                mPopView.setVisibility(View.VISIBLE);
                // Removing before posting restarts the 5-second hide timer, so a new message gets
                // its full 5 seconds even if an older hide was pending.
                removeCallbacks(mHidePopRunnable);
                postDelayed(mHidePopRunnable, 5000);
            }
        }
    }

    /**
     * 隐藏pop
     */
    public void hidenPopView() {
        // Also cancels the pending hide, so that a later showPopView does not inherit an early
        // timeout.
        if (mPopView != null) {
            mPopView.setVisibility(View.GONE);
        }
        if (mHidePopRunnable != null) {
            removeCallbacks(mHidePopRunnable);
        }
    }

    /**
     * Bubble button that draws its text on a background sized to the text, not to the whole view
     * width.
     */
    private class BdRadarPop extends BdButton {

        private static final int UI_TEXT_SIZE = 14;

        private static final int UI_POP_HEIGHT = 50;

        /**
         * Text baseline in dp from the bubble's top; at density 2 it becomes round(44.666) = 45
         * px.
         */
        private static final float UI_TEXT_BUTTOM_POSITON = 22.333f;

        private static final int UI_TEXT_COLOR = 0xff853b0e;

        private String mInfoString = "";

        private Paint mInfoPaint = new Paint();

        private int mTextYPos;

        private Drawable mBgDrawable;
        private Drawable mBgDrawablePressed;

        public BdRadarPop(Context context) {
            super(context);
            mInfoPaint.setAntiAlias(true);
            mInfoPaint.setTextSize(UI_TEXT_SIZE * mDm.density);
            mInfoPaint.setColor(UI_TEXT_COLOR);
            mTextYPos = Math.round(UI_TEXT_BUTTOM_POSITON * mDm.density);
            mBgDrawable = getResources().getDrawable(2130838331);
            mBgDrawablePressed = getResources().getDrawable(2130838332);
        }

        /**
         * Clears the pressed flag so that a new message does not start out drawn with the pressed
         * background.
         */
        private void setInfo(String aInfo) {
            mInfoString = aInfo;
            mIsPress = false;
            BdViewUtils.invalidate(this);
        }

        /**
         * Takes the full width it is offered but ignores the height spec: the bubble is always 50
         * dp tall, 100 px at density 2.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = Math.round(UI_POP_HEIGHT * mDm.density);
            setMeasuredDimension(w, h);
        }

        /**
         * Example at density 2: width 1080, text 200 px, margin 40, so offsetX = (1080 - 280) / 2
         * = 400 and the background spans 400 to 680, with the text starting at 440.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (!TextUtils.isEmpty(mInfoString)) {
                final int margin = Math.round(20 * mDm.density);
                final int textlen = Math.round(mInfoPaint
                        .measureText(mInfoString));
                int offsetX = (getMeasuredWidth() - (margin * 2 + textlen)) / 2;
                int offsetXend = offsetX + textlen + margin * 2;
                mBgDrawable.setBounds(offsetX, 0, offsetXend,
                        getMeasuredHeight());
                mBgDrawablePressed.setBounds(offsetX, 0, offsetXend,
                        getMeasuredHeight());

                // The pressed background is drawn only while the bubble is both pressed and
                // clickable, so non-clickable error bubbles never show press feedback.
                if (mIsPress && isClickable()) {
                    mBgDrawablePressed.draw(canvas);
                } else {
                    mBgDrawable.draw(canvas);
                }
                canvas.drawText(mInfoString, offsetX + margin, mTextYPos,
                        mInfoPaint);
            }
        }
    }

    // mTitleView
    private static class TitleView extends View {

        private Bitmap mTitleBitmap;
        private Bitmap mTextBitmap;

        public TitleView(Context context) {
            super(context);
            mTitleBitmap = BdResource.getImage(getContext(), 2130838351);
            mTextBitmap = BdResource.getImage(getContext(), 2130838352);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        /**
         * For bitmaps 100 and 180 px wide in a 300 px view, the pair starts at x = 10 and the
         * second bitmap at x = 110.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int len = mTitleBitmap.getWidth() + mTextBitmap.getWidth();
            int offsetX = (getMeasuredWidth() - len) / 2;
            int offsetY = (getMeasuredHeight() - mTitleBitmap.getHeight()) / 2;
            canvas.drawBitmap(mTitleBitmap, offsetX, offsetY, null);
            offsetX += mTitleBitmap.getWidth();
            offsetY = (getMeasuredHeight() - mTextBitmap.getHeight()) / 2;
            canvas.drawBitmap(mTextBitmap, offsetX, offsetY, null);
        }
    }

    /**
     * Location line: it shows a flag icon and the model's address, and while a relocation runs it
     * shows a fixed text with 0 to 3 trailing dots that cycle.
     */
    private class AddressButton extends View {

        private static final int TEXT_SIZE = 12;
        private String mAddress;
        private Bitmap mLocationFlag;
        private Paint mTextPaint;
        private String mText = "";
        /**
         * True from a click-started relocation until the model reports a result or the 100-second
         * animation limit passes; onDraw chooses between address and dots text by it.
         */
        private boolean isLocation = false;
        /**
         * Records whether the relocation began before any scan, so a late address result does not
         * overwrite the line after a scan has started.
         */
        private boolean isClickBeforeScann = false;
        private long mStartTime = 0;
        private BdRadarModel.IRadarAddressListener mAddressListener;
        private String mAnimatioText;
        /**
         * Number of dots shown, cycling 0 to mMaxNum.
         */
        private int mNum = 0;
        private int mMaxNum = 3;
        private long lastInvidateTime = 0;
        /**
         * Animation limit in milliseconds (100 s), after which the dots stop and the address is
         * drawn again.
         */
        private long mMaxTime = 100000;
        /**
         * Both the dot step and the redraw interval, in milliseconds.
         */
        private long cycle = 500;

        public AddressButton(Context context) {
            super(context);
            mLocationFlag = BdResource.getImage(getContext(), 2130838328);
            mTextPaint = new Paint();
            mTextPaint.setTextSize(TEXT_SIZE * mDm.density);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(Color.WHITE);
            initText();
            initLocation();
            initClick();
        }

        private void initText() {
            mText = getResources().getString(2131362624);
            getResources().getString(2131362625);
        }

        /**
         * A click starts a relocation only when neither a scan nor another relocation runs; other
         * clicks are ignored.
         */
        private void initClick() {
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!(mCurrentDisplayView.isScanning() || isLocation)) {
                        startLoacate();
                        isClickBeforeScann = mCurrentDisplayView
                                .isBeforeScan();
                    } else {
                        BdLog.d("");
                    }
                }
            });
        }

        /**
         * Registers with the model for address results and takes the current address from the
         * model, so mModel must be set before this view is built.
         */
        private void initLocation() {
            mAddressListener = new BdRadarModel.IRadarAddressListener() {

                @Override
                public void onAddressLocationNoChanged() {
                    stopLocation();
                }

                @Override
                public void onAddressLocationFail() {
                    stopLocation();
                }

                @Override
                public void onAddressLocationChanged(String newAddress) {
                    // The new address is applied unless the relocation began before a scan and the
                    // display view has since left that pre-scan state.
                    if (!isClickBeforeScann
                            || mCurrentDisplayView.isBeforeScan()) {
                        changeLocation(newAddress);
                        mCurrentDisplayView.onAddressChanged();
                    }
                }
            };
            mModel.setRadarAddressListene(mAddressListener);
            mAddress = mModel.getAddress();
        }

        /**
         * Starts the dot animation together with the model's forced relocation, and redraws right
         * away so the dots text replaces the address.
         */
        public void startLoacate() {
            if (mModel != null) {
                mModel.forceLocation();
                isLocation = true;
                startLocationAnimatiom();
                BdViewUtils.invalidate(this);
            }
        }

        /**
         * Uses postInvalidate so it can be called from model callbacks as well as from the
         * listener path.
         */
        public void stopLocation() {
            isLocation = false;
            BdViewUtils.postInvalidate(this);
        }

        public void changeLocation(String aAddress) {
            isLocation = false;
            mAddress = aAddress;
            BdViewUtils.postInvalidate(this);
        }

        /**
         * Only clears the flag; the next redraw then draws the address, which ends the dots loop.
         */
        private void onAnimationTimeOut() {
            isLocation = false;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        /**
         * Centers icon, 1 px gap and text as one group; example: width 400, flag 24, text 150
         * gives offsetx = (400 - 24 - 150 - 1) / 2 = 112, with the text at 137.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int gap = 1;
            int flagwidth = mLocationFlag.getWidth();
            int textlen;
            if (!isLocation) {
                textlen = (int) mTextPaint.measureText(mAddress);
            } else {
                // While locating, the width comes from the text without dots, so the group does
                // not shift as dots are added.
                textlen = (int) mTextPaint.measureText(mText);
            }
            int offsetx = (getMeasuredWidth() - flagwidth - textlen - gap) / 2;
            int offsety = (getMeasuredHeight() - mLocationFlag.getHeight()) / 2;
            // The icon is drawn 1 px below its centered position, while the text baseline is
            // computed for centering from the paint.
            canvas.drawBitmap(mLocationFlag, offsetx, offsety + 1, null);
            offsety = (int) BdCanvasUtils.calcYWhenTextAlignCenter(
                    getMeasuredHeight(), mTextPaint);
            offsetx += mLocationFlag.getWidth() + gap;
            if (!isLocation) {
                canvas.drawText(mAddress, offsetx, offsety, mTextPaint);
            } else {
                drawAnimationText(canvas, offsetx, offsety);
            }
        }

        /**
         * mAnimatioText is mText plus three dots; removing (3 - mNum) characters leaves mNum dots,
         * so mNum = 1 draws mText plus one dot.
         */
        private void drawAnimationText(Canvas aCanvas, int offsetX, int offsetY) {
            calcText();
            aCanvas.drawText(
                    mAnimatioText.substring(0, mAnimatioText.length()
                            - (mMaxNum - mNum)), offsetX, offsetY, mTextPaint);
            // Each dots frame schedules the next one 500 ms later; the loop ends when isLocation
            // turns false and onDraw stops calling this method.
            postInvalidateDelayed(cycle);
        }

        /**
         * Checks the 100-second limit, then advances mNum at most once per 500 ms through 0, 1, 2,
         * 3 and back to 0, however often redraws come.
         */
        private void calcText() {
            long runningtime = System.currentTimeMillis() - mStartTime;
            if (runningtime > mMaxTime) {
                onAnimationTimeOut();
            }
            if (System.currentTimeMillis() - lastInvidateTime >= cycle) {
                mNum = (mNum + 1) % (mMaxNum + 1);
                lastInvidateTime = System.currentTimeMillis();
            }
        }

        /**
         * Resets the start time for the timeout and builds the dots text from the current mText.
         */
        private void startLocationAnimatiom() {
            mStartTime = System.currentTimeMillis();
            mAnimatioText = mText + "...";
        }
    }

    /**
     * Clearing mModel makes later bubbles stay hidden, makes the dialog's positive button skip
     * startScan and makes posted failure callbacks do nothing; the pending bubble hide is
     * cancelled and any open dialog closed.
     */
    public void release() {
        mModel = null;
        if (mHidePopRunnable != null) {
            removeCallbacks(mHidePopRunnable);
        }
        if (mPd != null) {
            mPd.dismiss();
            mPd = null;
        }
    }



    /**
     * Consent dialog with one checkbox, ticked by default; confirming with it ticked saves the
     * radar status and starts a scan, and confirming with it unticked only shows a toast.
     */
    private void showWarnningDialog() {
        mPd = new PopupDialog(getContext());
        String msg = getContext().getString(2131362635);
        mPd.setMessage(msg);
        String[] choiceTextArray = new String[1];
        choiceTextArray[0] = getContext().getString(2131362636);
        // A one-element final array lets the anonymous listeners share the mutable checkbox state.
        final boolean[] choiceValueArray = new boolean[1];
        choiceValueArray[0] = true;
        mPd.setMultiChoiceItems(choiceTextArray, choiceValueArray,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which,
                            boolean isChecked) {
                        choiceValueArray[which] = isChecked;
                    }
                });
        mPd.setPositiveBtn(2131361796,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shows the toast when the status is still off after the dialog closes,
                        // whether it was cancelled or confirmed with the box unticked.
                        if (choiceValueArray[0]) {
                            saveRadarStatus(true);
                            if (mModel != null) {
                                startScan();
                            }
                        } else {
                            BdBrowserActivity.getMySelf().showQuickToast(
                                    getResources().getString(2131362640),
                                    0);
                        }
                    }
                });
        mPd.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (checkisNeededWarnning()) {
                    BdBrowserActivity.getMySelf().showQuickToast(
                            getResources().getString(2131362640),
                            0);
                }
            }
        });
        mPd.apply();
        mPd.show();
        // The landscape height is applied after show(); checkPopDialog keeps it in step on later
        // measures.
        if (BdUtils.isLandscape(getContext())) {
            mPd.setTextHeight(100);
        }
    }

    /**
     * The warning is needed whenever the global radar status is false.
     */
    private boolean checkisNeededWarnning() {
        return !BdGlobalSettings.getInstance().getRadarStatus();
    }

    /**
     * Writes "pref_radar" to the default preferences with a synchronous commit and mirrors the
     * value into the global settings, which checkisNeededWarnning reads.
     */
    private void saveRadarStatus(boolean aRadarStatus) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pref_radar", aRadarStatus);
        editor.commit();
        BdGlobalSettings.getInstance().setRadarStatus(aRadarStatus);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (BdTheme.isNightThemeWithZeus()) {
            // 0x80000000 is a half-transparent black. It is drawn after the children to darken
            // the whole radar in the night theme.
            canvas.drawColor(0x80000000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Runs on each measure, so an open dialog's text height follows rotation: 100 in landscape and
     * WRAP_CONTENT otherwise; any Exception or Error thrown is caught, so measuring carries on.
     */
    private void checkPopDialog() {
        try {
            if (mPd != null && mPd.isShowing()) {
                if (BdUtils.isLandscape(getContext())) {
                    mPd.setTextHeight(100);
                } else {
                    mPd.setTextHeight(LayoutParams.WRAP_CONTENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            BdLog.d("");
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        checkPopDialog();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int h = Math.round(UI_RADAR_HEIGHT * mDm.density);
        setMeasuredDimension(width, h);

        final int disWSpec = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY);
        final int disHSpec = MeasureSpec.makeMeasureSpec(h,
                MeasureSpec.EXACTLY);

        mCurrentDisplayView.measure(disWSpec, disHSpec);

        final int addressWidth = Math.round(UI_ADDRESS_BUTTON_WIDTH
                * mDm.density);
        final int addressHeight = Math.round(UI_ADDRESS_BUTTON_HEIGHT
                * mDm.density);
        final int addressWSpec = MeasureSpec.makeMeasureSpec(addressWidth,
                MeasureSpec.EXACTLY);
        final int addressHSpec = MeasureSpec.makeMeasureSpec(addressHeight,
                MeasureSpec.EXACTLY);
        mAddressButton.measure(addressWSpec, addressHSpec);

        final int titleWidth = Math.round(UI_TITLE_WIDTH * mDm.density);
        final int titleHeight = Math.round(UI_TITLE_HEIGHT * mDm.density);
        final int titleWSpec = MeasureSpec.makeMeasureSpec(titleWidth,
                MeasureSpec.EXACTLY);
        final int titleHSpec = MeasureSpec.makeMeasureSpec(titleHeight,
                MeasureSpec.EXACTLY);
        mTitleView.measure(titleWSpec, titleHSpec);

        // The bubble gets the parent's width spec and the title's height spec, but its own
        // onMeasure replaces the height with 50 dp.
        mPopView.measure(widthMeasureSpec, titleHSpec);
    }

    /**
     * Example at density 2 with a 444 px panel: address top = 444 - 18 - 40 = 386, title top =
     * round((92 - 64) / 2) = 14, bubble top = 444 - 122 = 322, so the 100 px bubble ends at 422,
     * above the address line.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mCurrentDisplayView.layout(0, 0, mCurrentDisplayView.getMeasuredWidth(),
                mCurrentDisplayView.getMeasuredHeight());
        int offsetX = (getMeasuredWidth() - mAddressButton.getMeasuredWidth()) / 2;
        int offsetY = getMeasuredHeight()
                - Math.round(UI_ADDRESS_BUTTON_BOTTOM_MARING * mDm.density)
                - mAddressButton.getMeasuredHeight();
        mAddressButton.layout(offsetX, offsetY, offsetX
                + mAddressButton.getMeasuredWidth(), offsetY
                + mAddressButton.getMeasuredHeight());

        offsetX = (getMeasuredWidth() - mTitleView.getMeasuredWidth()) / 2;
        offsetY = Math.round((UI_TITLE_AEAR_HEIGHT * mDm.density - mTitleView
                .getMeasuredHeight()) / 2);
        mTitleView.layout(offsetX, offsetY, offsetX
                + mTitleView.getMeasuredWidth(), offsetY
                + mTitleView.getMeasuredHeight());

        offsetX = (getMeasuredWidth() - mPopView.getMeasuredWidth()) / 2;
        offsetY = getMeasuredHeight() - Math.round(UI_POP_BOTTOM_MARGIN * mDm.density);
        mPopView.layout(offsetX, offsetY, offsetX
                + mPopView.getMeasuredWidth(), offsetY
                + mPopView.getMeasuredHeight());

    }

    @Override
    public void onGetResCount(final int aCount) {
        if (aCount > 0) {
            mCurrentDisplayView.onDataSuccess(aCount);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    if (mModel != null) {
                        mCurrentDisplayView.onDataFail();
                    }
                }
            });
        }
    }
}
