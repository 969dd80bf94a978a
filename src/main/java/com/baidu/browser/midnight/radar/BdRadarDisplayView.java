/*
 * Draws a round radar button on a gradient background. While a scan runs, it also shows a pulsing
 * breathe bitmap, a rotating ring bitmap and a counting number. Two state bytes work together:
 * mRadarState (before, scanning, after) decides the button label and what a tap means, and
 * mAnimationState decides what onDraw paints. A tap inside the button circle asks the listener
 * through onButtonClickStartScan and, if accepted, starts the animation, which keeps itself going
 * through postInvalidateDelayed. onDataSuccess moves to the stop phase, where the number counts up
 * to mGoalNum before onCompleteAnimation restores the normal state and reports to the listener.
 */
package com.baidu.browser.midnight.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.browser.apps.BdGlobalSettings;
import com.baidu.browser.core.BdResource;
import com.baidu.browser.core.util.BdCanvasUtils;
import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.midnight.BdMidNightUtils;

import java.util.Random;

public class BdRadarDisplayView extends View {
    /**
     * Public values of mAnimationState. NORMAL draws the static button, SCANNING and STOP run
     * drawAnimation, and READY_PROMPT draws a breathe pulse under the static button.
     */
    public static final byte STATE_ANIMATION_NORMAL = 0;
    public static final byte STATE_ANIMATION_SCANNING = 1;
    public static final byte STATE_ANIMATION_STOP = 2;
    public static final byte STATE_ANIMATION_READY_PROMPT = 3;
    /**
     * Marks mGoalNum as not yet received. drawAnimation's timeout fails the scan only while
     * mGoalNum still holds this value.
     */
    private static final int DEFAULT_GOAL_NUM = 1000;

    /**
     * Sizes are in dp and multiplied by mDensity when set. The NUM sizes apply once a count is
     * shown, and the pressed sizes are the smaller pair.
     */
    private static final int UI_BUTTON_TEXT_SIZE = 24;
    private static final int UI_BUTTON_NUM_SIZE = 40;
    private static final int UI_BUTTON_PRESSED_TEXT_SIZE = 20;
    private static final int UI_BUTTON_PRESSED_NUM_SIZE = 30;

    /**
     * RADIUS is the dp radius of the touch circle and the inner radius of the breathe layer, and
     * BREATHE_WIDTH is the layer's outer radius during a scan.
     */
    private static final float RADIUS = 60.0f;
    private static final int BREATHE_WIDTH = 100;

    private static final byte STATE_BEFORE_SCANNING = 0;
    private static final byte STATE_AFTER_SCANNING = 1;
    private static final byte STATE_IS_SCANNING = 2;
    private byte mRadarState = STATE_BEFORE_SCANNING;
    /**
     * Set only by a down inside the circle while not scanning. It selects the pressed bitmap and
     * gates the click on up.
     */
    private boolean mIsPressed = false;
    private float mDownX;
    private float mDownY;
    private String mButtonText;
    private Paint mTextPaint;
    private Paint mLayerPaint;
    private Paint mRotatePaint;
    private BdRadareEventListener mClickListener;
    private final static int COLOR_GIRL_TOP = 0xffd27829;
    private final static int COLOR_GIRL_BOTTOM = 0xffd27829;

    private final static int COLOR_BOY_TOP = 0xffbb3676;
    private final static int COLOR_BOY_BOTTOM = 0xffbb3676;

    private final static int COLOR_GIRL_HALO = 0xffdab8;
    private final static int COLOR_BOY_HALO = 0xffcbf2;

    private Paint mBgPaint;
    private BdRadarSkin mBoySkin;
    private BdRadarSkin mGirlSkin;
    private BdRadarSkin mCurrentSkin;
    private Rect mRect = new Rect();

    private float mDensity;

    public byte mAnimationState = STATE_ANIMATION_NORMAL;
    private AnimationParams mParams = new AnimationParams();
    /**
     * Pixel bounds of the breathe layer. They are set by startScanAnimation or startPrompt, which
     * must run before calcLayer uses them.
     */
    private int minRaduis;
    private int maxRaduis;
    /**
     * Start of the current animation. The timeout, the pulse phase and the ring angle are all
     * measured from it.
     */
    private long mStartTime;
    private final static long timeOut = 60 * 1000;

    private static final int[] COLOR_BOY_ALPHA = { 0xf, 0xA, 0x5 };

    private static final int[] COLOR_GIRL_ALPHA = { 0x12, 0xf, 0x8 };
    private String mSexType;
    private Random mRandom;
    /**
     * Time of the last counter step, shared by the scanning and stopping phases of calcNum.
     */
    private long lastinvidate = 0;
    private Matrix matrix = new Matrix();
    private Bitmap mButtonCircle;
    /**
     * While scanning, the counter keeps rising as long as it is at most this value, so it stops at
     * 25.
     */
    private int maxNum = 24;

    /**
     * onButtonClickStartScan returns whether the scan was accepted. Only on true does the view
     * switch to scanning.
     */
    public interface BdRadareEventListener {
        public boolean onButtonClickStartScan();

        public void onButtonClickGoToDetail();

        public void onButtonClickWhileNetError();

        public void onAnimationEnd(boolean isSuccessed, int num);
    }

    /**
     * Target count shown after a scan. It holds DEFAULT_GOAL_NUM until a result arrives.
     */
    private int mGoalNum = DEFAULT_GOAL_NUM;
    /**
     * Random wait in milliseconds between counter steps while scanning.
     */
    private long gap = 0;
    /**
     * Wait before each of the last ten steps while stopping. It grows by 50 per step and is reset
     * to 20 in onCompleteAnimation.
     */
    private long basenumgap = 20;

    /**
     * Per-frame values written by the calc methods and read by the draw methods.
     */
    private static class AnimationParams {
        public int layerRaduis = 0;
        public int num = 0;
        public float angle = 0.0f;
    }

    /**
     * Creates no skins or paints, so onDraw and setSexType rely on the objects that the
     * two-argument constructor builds.
     */
    public BdRadarDisplayView(Context context) {
        super(context);
    }

    /**
     * The order matters: initStyle sets mDensity, which the skin gradients use, and initPaint
     * reads mCurrentSkin, which initSkin chooses. Being clickable lets the View's onTouchEvent
     * consume the gesture, so the up and cancel events arrive here.
     */
    public BdRadarDisplayView(Context context, String aSexType) {
        super(context);
        mSexType = aSexType;
        initStyle();
        initSkin();
        initPaint();
        setClickable(true);
    }

    public void setButtonClick(BdRadareEventListener aListener) {
        mClickListener = aListener;
    }

    private void initStyle() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mDensity = metrics.density;
        // Label drawn on the button before a scan.
        mButtonText = getResources().getString(2131362626);
    }

    /**
     * Swaps the skin and background shader and redraws. It needs both skins and mBgPaint, which
     * only the two-argument constructor creates.
     */
    public void setSexType(final String aSexType) {
        mSexType = aSexType;
        if (BdMidNightUtils.isBoyType(aSexType)) {
            mCurrentSkin = mBoySkin;
        } else {
            mCurrentSkin = mGirlSkin;
        }
        mBgPaint.setShader(mCurrentSkin.mRadarLinearGradient);
        BdViewUtils.invalidate(this);
    }

    /**
     * Ignored before a scan starts. Otherwise it stores the target and posts the switch to the
     * stop phase, so the switch happens on the view's UI thread.
     */
    public void onDataSuccess(final int goal) {
        if (this.mRadarState != STATE_BEFORE_SCANNING) {
            this.mGoalNum = goal;
            this.post(new Runnable() {
                public void run() {
                    beginToStopAnimation();
                }
            });
        }
    }

    /**
     * Ends the animation as failed and notifies the listener. The state reset after it repeats
     * what onCompleteAnimation(false) already sets.
     */
    public void onDataFail() {
        if (this.mRadarState != STATE_BEFORE_SCANNING) {
            this.onCompleteAnimation(false);
            this.mRadarState = STATE_BEFORE_SCANNING;
        }

    }

    /**
     * Returns to the start label only while no animation is running.
     */
    public void onAddressChanged() {
        if (this.mAnimationState == STATE_ANIMATION_NORMAL) {
            this.mRadarState = STATE_BEFORE_SCANNING;
            BdViewUtils.invalidate(this);
        }
    }

    /**
     * Does not invalidate, so the change shows on the next draw.
     */
    public void onResetState() {
        this.mAnimationState = STATE_ANIMATION_NORMAL;
        this.mRadarState = STATE_BEFORE_SCANNING;
        this.mGoalNum = DEFAULT_GOAL_NUM;
    }

    /**
     * No redraw happens here. During the stop phase, calcNum counts toward whatever value is
     * current on each frame.
     */
    public void onRusultNumChanged(final int newNum) {
        this.mGoalNum = newNum;
    }

    public boolean isScanning() {
        return mRadarState == STATE_IS_SCANNING;
    }

    public boolean isBeforeScan() {
        return mRadarState == STATE_BEFORE_SCANNING;
    }

    public boolean isAfterScan() {
        return mRadarState == STATE_AFTER_SCANNING;
    }

    private void initSkin() {
        initBoySkin();
        initGirlSkin();

        if (BdMidNightUtils.isBoyType(mSexType)) {
            mCurrentSkin = mBoySkin;
        } else {
            mCurrentSkin = mGirlSkin;
        }
        // Ring bitmap rotated by drawCircle. It is shared by both skins.
        mButtonCircle = BdResource.getImage(getContext(), 2130838327);
    }

    /**
     * The button bitmaps are decoded as purgeable RGB_565. The same options object is then
     * switched to unscaled ARGB_8888 for the breathe bitmap, so the option changes must stay after
     * the button loads. The gradient spans the standard radar height in pixels.
     */
    private void initGirlSkin() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Config.RGB_565;
        options.inPurgeable = true;
        mGirlSkin = new BdRadarSkin();
        mGirlSkin.mRadarButtonBitmap = BdResource.getImage(getContext(),
                2130838347, options);
        mGirlSkin.mRadarButtonPressedBitmap = BdResource.getImage(
                getContext(), 2130838348,
                options);

        options.inPreferredConfig = Config.ARGB_8888;
        options.inScaled = false;
        mGirlSkin.mRadarLinearGradient = new LinearGradient(0, 0, 0,
                Math.round(BdRadarView.UI_RADAR_HEIGHT * mDensity), COLOR_GIRL_TOP, COLOR_GIRL_BOTTOM,
                Shader.TileMode.MIRROR);
        mGirlSkin.mRadarBreatheBitmap = BdResource.getImage(getContext(),
                2130838346, options);
        mGirlSkin.mLayerColor = COLOR_GIRL_HALO;
        mGirlSkin.mLayerAlpha = COLOR_GIRL_ALPHA;
    }

    /**
     * Same steps as initGirlSkin, with the boy resources and colours.
     */
    private void initBoySkin() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Config.RGB_565;
        options.inPurgeable = true;
        mBoySkin = new BdRadarSkin();
        mBoySkin.mRadarButtonBitmap = BdResource.getImage(getContext(),
                2130838334, options);
        mBoySkin.mRadarButtonPressedBitmap = BdResource.getImage(getContext(),
                2130838335, options);

        options.inPreferredConfig = Config.ARGB_8888;
        options.inScaled = false;
        mBoySkin.mRadarLinearGradient = new LinearGradient(0, 0, 0,
                Math.round(BdRadarView.UI_RADAR_HEIGHT * mDensity), COLOR_BOY_TOP, COLOR_BOY_BOTTOM,
                Shader.TileMode.MIRROR);
        mBoySkin.mRadarBreatheBitmap = BdResource.getImage(getContext(),
                2130838333, options);
        mBoySkin.mLayerColor = COLOR_BOY_HALO;
        mBoySkin.mLayerAlpha = COLOR_BOY_ALPHA;
    }

    /**
     * Only mBgPaint depends on the skin, and setSexType and checkSize replace its shader later.
     */
    private void initPaint() {
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setShader(mCurrentSkin.mRadarLinearGradient);

        mTextPaint = new Paint();
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);

        mLayerPaint = new Paint();

        mRotatePaint = new Paint();
        mRotatePaint.setAntiAlias(true);
        mRotatePaint.setDither(true);
        mRotatePaint.setFilterBitmap(true);

    }

    /**
     * If the laid-out height differs from the standard pixel height, the current skin's gradient
     * is rebuilt to span the real height. A height of 0 keeps the standard gradient. The shader is
     * reassigned in every case.
     */
    private void checkSize(final int h) {
        final int standardSize = Math.round(BdRadarView.UI_RADAR_HEIGHT * mDensity);
        if (h != standardSize && h > 0) {
            if (BdMidNightUtils.isBoyType(mSexType)) {
                mCurrentSkin.mRadarLinearGradient = new LinearGradient(0, 0, 0,
                        h, COLOR_BOY_TOP, COLOR_BOY_BOTTOM,
                        Shader.TileMode.MIRROR);
            } else {
                mCurrentSkin.mRadarLinearGradient = new LinearGradient(0, 0, 0,
                        h, COLOR_GIRL_TOP, COLOR_GIRL_BOTTOM,
                        Shader.TileMode.MIRROR);
            }
        }
        mBgPaint.setShader(mCurrentSkin.mRadarLinearGradient);
    }

    /**
     * Updates the press state for each action, then hands the event straight to this view's
     * onTouchEvent and returns its result.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.onDownEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                this.onUpEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                this.onMoveEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                this.onCancelEvent(event);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A down outside the circle or during a scan leaves mIsPressed false, so the matching up
     * triggers nothing.
     */
    private void onDownEvent(final MotionEvent aEvent) {
        mDownX = aEvent.getX();
        mDownY = aEvent.getY();

        if (mRadarState != STATE_IS_SCANNING && isInClickArea(mDownX, mDownY)) {
            mIsPressed = true;
            BdViewUtils.invalidate(this);
        }
    }

    /**
     * Moves are ignored: sliding off does not unpress, and the up position alone decides the
     * click.
     */
    private void onMoveEvent(final MotionEvent aEvent) {
    }

    private void onCancelEvent(final MotionEvent aEvent) {
        mIsPressed = false;
        BdViewUtils.invalidate(this);
    }

    /**
     * Clears the press and redraws first. The click counts only if the up point is also inside the
     * circle.
     */
    private void onUpEvent(final MotionEvent aEvent) {
        if (mIsPressed) {
            mIsPressed = false;
            BdViewUtils.invalidate(this);
            this.checkClickEvent(aEvent.getX(), aEvent.getY());
        }
    }

    private void checkClickEvent(final float upX, final float upY) {

        if (isInClickArea(upX, upY)) {

            onButtonClick();
        }
    }

    /**
     * Tests whether a point lies inside a circle centred on the view, with a radius of RADIUS dp.
     * For example, at density 2 the radius is 120, and in a 400x300 view the centre is (200,150):
     * the point (300,150) gives 10000 < 14400 and is inside, while (330,150) gives 16900 and is
     * not.
     */
    private boolean isInClickArea(float x, float y) {

        float rX = this.getMeasuredWidth() >> 1;
        float rY = this.getMeasuredHeight() >> 1;
        float radio = 1;
        float radius = Math
                .round(mDensity * RADIUS * radio);
        float dis2 = (rX - x) * (rX - x) + (rY - y) * (rY - y);
        return dis2 < radius * radius;
    }

    /**
     * With the network up, a tap before a scan asks to start and a tap after a scan opens the
     * detail. A tap during a scan does nothing. With the network down, any state except after-scan
     * reports the network error, and after-scan still opens the detail.
     */
    private void onButtonClick() {
        if (BdGlobalSettings.getInstance().isNetworkUp()) {
            if (mClickListener != null) {
                if (this.mRadarState == STATE_BEFORE_SCANNING) {
                    // 如果点击开始扫描
                    if (mClickListener.onButtonClickStartScan()) {
                        // 如果已经修改雷达状态
                        this.swichToScanState();
                    }
                } else if (this.mRadarState == STATE_AFTER_SCANNING) {
                    // 如果是扫描后阶段
                    mClickListener.onButtonClickGoToDetail();
                }
            }
        } else {
            if (this.mRadarState != STATE_AFTER_SCANNING && mClickListener != null) {
                // 请求网络出现问题了
                this.mClickListener.onButtonClickWhileNetError();
            } else if (this.mRadarState == STATE_AFTER_SCANNING) {
                this.mClickListener.onButtonClickGoToDetail();
            }
        }
    }

    // 根据外部需求 开始了雷达扫描 , 界面可能没有发生动画效果
    public void swichToScanState() {
        // The animation starts only from NORMAL or READY_PROMPT, but the radar state becomes
        // scanning in every case.
        startScanAnimation();
        this.mRadarState = STATE_IS_SCANNING;
    }

    /**
     * Refits the background gradient to the new height.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.checkSize(h);
    }

    /**
     * The background is always drawn. SCANNING and STOP draw only the animation, whose drawNum
     * paints the button bitmap itself. READY_PROMPT paints the pulse first so the static button
     * lies on top of it.
     */
    @Override
    protected void onDraw(Canvas aCanvas) {
        this.drawBackground(aCanvas);

        if (!isDoingAnimation()) {
            this.drawNormalState(aCanvas);
        } else if (mAnimationState != STATE_ANIMATION_READY_PROMPT) {
            drawAnimation(aCanvas);
        } else if (mAnimationState == STATE_ANIMATION_READY_PROMPT) {
            this.drawPrompt(aCanvas);
            drawNormalState(aCanvas);
        }
    }

    /**
     * Fills the whole measured area, and the gradient supplies the colours.
     */
    private void drawBackground(final Canvas aCanvas) {

        if (mRect != null) {
            mRect.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        }
        aCanvas.drawRect(mRect, mBgPaint);
    }

    /**
     * Draws the normal or pressed bitmap, then text by radar state: the label before a scan and
     * mGoalNum after one. While scanning, only the bitmap is drawn.
     */
    private void drawNormalState(final Canvas aCanvas) {
        if (!mIsPressed) {
            if (mCurrentSkin != null && mCurrentSkin.mRadarButtonBitmap != null
                    && !mCurrentSkin.mRadarButtonBitmap.isRecycled()) {
                drawButtonBitmap(mCurrentSkin.mRadarButtonBitmap, aCanvas);
            }
            if (this.mRadarState == STATE_AFTER_SCANNING) {
                mTextPaint.setTextSize(UI_BUTTON_NUM_SIZE * mDensity);
            } else {
                mTextPaint.setTextSize(UI_BUTTON_TEXT_SIZE * mDensity);
            }
            if (mRadarState == STATE_BEFORE_SCANNING) {
                drawButtonText(aCanvas, mButtonText);
            } else if (mRadarState == STATE_AFTER_SCANNING) {
                drawButtonText(aCanvas, String.valueOf(mGoalNum));
            }
        } else {
            if (mCurrentSkin != null
                    && mCurrentSkin.mRadarButtonPressedBitmap != null
                    && !mCurrentSkin.mRadarButtonPressedBitmap.isRecycled()) {
                drawButtonBitmap(mCurrentSkin.mRadarButtonPressedBitmap,
                        aCanvas);
            }
            if (this.mRadarState == STATE_AFTER_SCANNING) {
                mTextPaint.setTextSize(UI_BUTTON_PRESSED_NUM_SIZE * mDensity);
            } else {
                mTextPaint.setTextSize(UI_BUTTON_PRESSED_TEXT_SIZE * mDensity);
            }
            if (mRadarState == STATE_BEFORE_SCANNING) {
                drawButtonText(aCanvas, mButtonText);
            } else if (mRadarState == STATE_AFTER_SCANNING) {
                drawButtonText(aCanvas, String.valueOf(mGoalNum));
            }
        }
    }

    /**
     * Centres the text horizontally by its measured width, and BdCanvasUtils supplies the baseline
     * that centres it vertically.
     */
    private void drawButtonText(final Canvas aCanvas, final String aText) {

        int offsetX = Math.round(((this.getMeasuredWidth() - mTextPaint
                .measureText(aText)) / 2));
        int offsetY = Math.round(BdCanvasUtils.calcYWhenTextAlignCenter(
                this.getMeasuredHeight(), mTextPaint));
        aCanvas.drawText(aText, offsetX, offsetY, mTextPaint);
    }

    /**
     * Draws at the bitmap's own pixel size, centred. mRect is shared with drawBackground and
     * drawLayer, and each of them sets it before use.
     */
    private void drawButtonBitmap(final Bitmap aBitmap, final Canvas aCanvas) {

        if (aBitmap == null || aBitmap.isRecycled()) {
            return;
        }

        int width = aBitmap.getWidth();
        int height = aBitmap.getHeight();

        int offsetX = (this.getMeasuredWidth() - width) / 2;
        int offsetY = (this.getMeasuredHeight() - height) / 2;

        mRect.set(offsetX, offsetY, offsetX + width, offsetY + height);
        aCanvas.drawBitmap(aBitmap, null, mRect, null);
    }

    // if size of this view is unknown when layout, then must measure itself!
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Takes the spec sizes as given, whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    private boolean isDoingAnimation() {
        return mAnimationState != STATE_ANIMATION_NORMAL;
    }

    /**
     * The random generator is seeded with the clock. The first counter gap is abs(nextInt() % 300)
     * + 200, so between 200 and 499 ms. The counter restarts at 0, and one calculation runs so the
     * first frame has values.
     */
    public void startScanAnimation() {
        if (mAnimationState == STATE_ANIMATION_NORMAL
                || mAnimationState == STATE_ANIMATION_READY_PROMPT) {
            mStartTime = System.currentTimeMillis();
            mAnimationState = STATE_ANIMATION_SCANNING;
            minRaduis = Math.round(RADIUS * mDensity);
            maxRaduis = Math.round(BREATHE_WIDTH * mDensity);

            mRandom = new Random(System.currentTimeMillis());
            gap = Math.abs(mRandom.nextInt() % 300) + 200;
            this.mParams.num = 0;
            calcAnimationParams();
            BdViewUtils.invalidate(this);
        }
    }

    /**
     * Makes calcNum count toward mGoalNum on the following frames.
     */
    private void beginToStopAnimation() {
        mAnimationState = STATE_ANIMATION_STOP;
        BdViewUtils.invalidate(this);
    }

    private void onTimeout() {

        onCompleteAnimation(false);
    }

    /**
     * Invalidates before notifying. The listener receives mGoalNum even on failure, which may
     * still be DEFAULT_GOAL_NUM.
     */
    private void onCompleteAnimation(final boolean isSuccessed) {
        mAnimationState = STATE_ANIMATION_NORMAL;
        BdViewUtils.invalidate(this);
        basenumgap = 20;

        if (isSuccessed) {
            mRadarState = STATE_AFTER_SCANNING;
        } else {
            mRadarState = STATE_BEFORE_SCANNING;
        }

        if (mClickListener != null) {
            mClickListener.onAnimationEnd(isSuccessed, this.mGoalNum);
        }
    }

    /**
     * Drives the running animation, with frames every 50 ms while scanning and every 20 ms while
     * stopping. After onCompleteAnimation the state is NORMAL, so no further frame is scheduled
     * here.
     */
    private void drawAnimation(final Canvas aCanvas) {
        long mcurrentTime = System.currentTimeMillis();

        if (mcurrentTime - mStartTime > timeOut) {

            // After 60 s without a result the scan fails. With a result, the counter jumps to the
            // goal and enters the stop phase, and calcNum in the same frame sees no gap left and
            // completes with success.
            if (mGoalNum == DEFAULT_GOAL_NUM) {
                // 超时到现在还没有获取到数字后再进行这一步的超时触发了
                onTimeout();
            } else {
                mParams.num = mGoalNum;
                mAnimationState = STATE_ANIMATION_STOP;
            }

        }

        if (mAnimationState == STATE_ANIMATION_SCANNING) {
            this.calcAnimationParams();
            this.drawLayer(aCanvas);
            this.drawNum(aCanvas);
            this.drawCircle(aCanvas);
            this.postInvalidateDelayed(50);
        } else if (mAnimationState == STATE_ANIMATION_STOP) {
            this.calcAnimationParams();
            this.drawLayer(aCanvas);
            this.drawNum(aCanvas);
            this.drawCircle(aCanvas);
            this.postInvalidateDelayed(20);
        }
    }

    /**
     * Rotates the ring about its own centre, then moves it so that it sits centred in the view.
     */
    private void drawCircle(final Canvas aCanvas) {
        if (mButtonCircle == null || mButtonCircle.isRecycled()) {
            return;
        }
        matrix.setRotate(mParams.angle, mButtonCircle.getWidth() >> 1,
                mButtonCircle.getHeight() >> 1);
        float x = (getMeasuredWidth() - mButtonCircle.getWidth()) >> 1;
        float y = (getMeasuredHeight() - mButtonCircle.getHeight()) >> 1;
        aCanvas.save();
        aCanvas.translate(x, y);
        aCanvas.drawBitmap(mButtonCircle, matrix, mRotatePaint);
        aCanvas.restore();
    }

    /**
     * Pads single digits so that 7 shows as "07". The plain button bitmap is drawn under the
     * number on every frame.
     */
    private void drawNum(final Canvas aCanvas) {
        String num = String.valueOf(mParams.num);
        if (num.length() <= 1)
            num = "0" + num;
        drawButtonBitmap(mCurrentSkin.mRadarButtonBitmap, aCanvas);
        mTextPaint.setTextSize(UI_BUTTON_NUM_SIZE * mDensity);
        float len = mTextPaint.measureText(num);
        float offsetx = (this.getMeasuredWidth() - len) / 2;
        float offsetY = BdCanvasUtils.calcYWhenTextAlignCenter(this.getMeasuredHeight(), mTextPaint);
        aCanvas.drawText(num, offsetx, offsetY, mTextPaint);
    }

    /**
     * Draws the breathe bitmap scaled into a centred square of side 2 × (layerRaduis + minRaduis).
     * For example, at density 2 with layerRaduis 40, the side is 2 × (40 + 120) = 320 px.
     */
    private void drawLayer(final Canvas aCanvas) {
        mLayerPaint.setAntiAlias(true);

        Bitmap breatheBitmap = mCurrentSkin.mRadarBreatheBitmap;
        int width = (mParams.layerRaduis + minRaduis) * 2;
        int height = width;
        int offsetX = (this.getMeasuredWidth() - width) / 2;
        int offsetY = (this.getMeasuredHeight() - height) / 2;

        mRect.set(offsetX, offsetY, offsetX + width, offsetY + height);
        if (breatheBitmap != null && !breatheBitmap.isRecycled()) {
            aCanvas.drawBitmap(breatheBitmap, null, mRect, null);
        }
    }

    /**
     * calcNum may complete the animation, but this frame's drawing still goes ahead afterwards.
     */
    private void calcAnimationParams() {
        this.calcLayer();
        this.calcNum();
        this.calcAngle();
    }

    /**
     * One full turn takes 1500 ms, so after 2250 ms the offset is 750 and the angle is 180°.
     */
    private void calcAngle() {
        long cycle = 1500;
        long mcurrentTime = System.currentTimeMillis();
        long runningTime = mcurrentTime - mStartTime;
        long offset = runningTime % cycle;
        float radio = (float) offset / cycle;
        mParams.angle = 360 * radio;
    }

    /**
     * While scanning, the counter rises by one after each random wait of 100 to 499 ms until it
     * passes maxNum. While stopping, it steps every 20 ms while far from the goal.
     */
    private void calcNum() {
        if (mAnimationState != STATE_ANIMATION_STOP) {
            if (mParams.num <= maxNum
                    && System.currentTimeMillis() - lastinvidate > gap) {
                mParams.num++;
                gap = Math.abs(mRandom.nextInt() % 400) + 100;
                lastinvidate = System.currentTimeMillis();
            }
        } else {

            // The last ten steps wait 20, 70, 120 ms and so on, about 2450 ms in total, and frames
            // every 20 ms round each wait upward. Once the counter reaches the goal, or if the
            // goal is already below it, the scan completes with success and the button shows
            // mGoalNum.
            if (mGoalNum > mParams.num) {
                if (mGoalNum - mParams.num <= 10) {
                    if (System.currentTimeMillis() - lastinvidate >= basenumgap) {
                        this.mParams.num++;
                        lastinvidate = System.currentTimeMillis();
                        basenumgap += 50;
                    }
                } else {
                    if (System.currentTimeMillis() - lastinvidate >= 20) {
                        this.mParams.num++;
                        lastinvidate = System.currentTimeMillis();
                    }
                }
            } else {
                this.onCompleteAnimation(true);
            }
        }
    }

    /**
     * Produces a triangle wave over 1500 ms: layerRaduis grows from 0 to len in the first 750 ms,
     * then shrinks back. For example, with len 80, an offset of 375 gives 40, and an offset of
     * 1125 gives 80 − 40 = 40.
     */
    private void calcLayer() {
        long mcurrentTime = System.currentTimeMillis();
        long runningTime = mcurrentTime - mStartTime;
        int len = maxRaduis - minRaduis;
        long cycle = 1500;
        long offset = runningTime % cycle;
        long dis;
        float radio;

        if (offset < cycle / 2) {
            dis = cycle / 2;
            radio = (float) offset / dis;
            mParams.layerRaduis = (int) (len * radio);
        } else {
            dis = cycle / 2;
            radio = (float) (offset - dis) / dis;
            mParams.layerRaduis = len - (int) (len * radio);
        }

    }

    /**
     * Starts a three-second pulse only from NORMAL, and a scan may still start during the pulse.
     */
    public void startPrompt() {
        if (mAnimationState == STATE_ANIMATION_NORMAL) {
            mAnimationState = STATE_ANIMATION_READY_PROMPT;
            mStartTime = System.currentTimeMillis();
            minRaduis = Math.round(RADIUS * mDensity);
            // The extra 30 is added in pixels, after the dp scaling.
            maxRaduis = Math.round(BREATHE_WIDTH * mDensity + 30.0f);
            this.calcLayer();
            BdViewUtils.invalidate(this);
        }
    }

    /**
     * The pulse runs until 3000 ms have passed, and then the state returns to NORMAL.
     */
    private void drawPrompt(final Canvas aCanvas) {
        if (mAnimationState == STATE_ANIMATION_READY_PROMPT) {

            // The final frame schedules no redraw, and the static button is drawn on that frame by
            // onDraw anyway.
            if (System.currentTimeMillis() - mStartTime <= 3000) {
                this.calcLayer();
                this.drawLayer(aCanvas);
                this.postInvalidateDelayed(50);
            } else {
                mAnimationState = STATE_ANIMATION_NORMAL;
            }
        }
    }
}
