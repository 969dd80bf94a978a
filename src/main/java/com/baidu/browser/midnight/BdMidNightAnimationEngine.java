/*
 * Plays a page-flip transition between two full-page snapshots, each cut into a top and a bottom
 * half that are mHeight/2 tall. setSize must come before setOldBitmap and setNewBitmap, because
 * the halves are cut at the size current at that call; startAnimation then stamps the clock and
 * computes the first transform. On each draw pass the host calls drawCanvas, which paints the
 * still halves, paints the moving half through mEvenMatrix, lets drawAnimation compute the next
 * matrix and invalidates the view to get another frame. When the flip and its bounce are over,
 * stopAnimation recycles all four halves and notifies the listener.
 */
package com.baidu.browser.midnight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.framework.util.BdUtils;

public class BdMidNightAnimationEngine {

    public interface AnimationEngineListener {
        public void onAnimationEngineEnd();
    }

    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY_TO_ANIMATION = 1;
    public static final int STATE_IS_ANIMATION = 2;
    /**
     * True while the old top half folds down onto the hinge, false once the new bottom half
     * unfolds; drawCanvas uses it to pick which half goes through the matrix.
     */
    private boolean mIsTop = true;
    /**
     * drawCanvas and drawAnimation do nothing unless this is STATE_IS_ANIMATION, and both fall
     * back to STATE_NORMAL when a half is missing or the animation ends.
     */
    public int mDisplayProcess = STATE_NORMAL;//当前状态
    private View mDisplayView;

    private int mWidth;//显示大小，上下各一半
    private int mHeight;
    private int mTop;//显示的位置
    private int mLeft;
    /**
     * Four (x, y) pairs in the order top-left, top-right, bottom-left, bottom-right, in the
     * coordinates of one half bitmap; mEvenDst holds where those corners land in the current
     * frame.
     */
    private float[] mSrc = new float[8];//顶点坐标
    private float[] mEvenDst = new float[8];
    private Matrix mEvenMatrix = new Matrix();//图像变换矩阵

    private int mTime = 400;//动画的持续时间，毫秒
    /**
     * The flip covers a path of PI: the first PI/2 folds the old top, the second PI/2 unfolds the
     * new bottom.
     */
    private double mLength = Math.PI;//动画的长度
    private double comeAgain = Math.PI / 4;//回弹的长度
    /**
     * With the defaults this is 2 * (PI/4) * 400 / PI = 200 ms.
     */
    private double comeAgainTime = 2.0 * comeAgain * mTime / mLength;//回弹的持续时间

    private long mBeginTime;//动画的开始时间，在start里面初始化

    private Bitmap mNewBottomDisplayBitmap;//新内容的下半部，随屏幕转动
    private Bitmap mOldBottomDisplayBitmap;//旧内容的下半部，随屏幕转动

    private Bitmap mNewTopDisplayBitmap;//新内容的上半部（包括标题等内容）
    private Bitmap mOldTopDisplayBitmap;//旧内容的上半部（包括标题等内容）

    private AnimationEngineListener mListener;

    public BdMidNightAnimationEngine(View aView) {
        mDisplayView = aView;
    }

    public void setSize(int aWidth, int aHeight) {
        mWidth = aWidth;
        mHeight = aHeight;
    }

    public void setMargin(int left, int top) {
        mLeft = left;
        mTop = top;
    }

    public void setListener(AnimationEngineListener aListener) {
        mListener = aListener;
    }

    /**
     * Null or recycled input is ignored, and any halves cut earlier are kept.
     */
    public void setOldBitmap(Bitmap aOldBitmap) {
        if (aOldBitmap == null || aOldBitmap.isRecycled()) {
            return;
        }
        mOldTopDisplayBitmap = getTopBitmap(aOldBitmap, mWidth, mHeight);
        mOldBottomDisplayBitmap = getBottomBitmap(aOldBitmap, mWidth, mHeight);
    }

    public void setNewBitmap(Bitmap aNewBitmap) {
        if (aNewBitmap == null || aNewBitmap.isRecycled()) {
            return;
        }
        mNewBottomDisplayBitmap = getBottomBitmap(aNewBitmap, mWidth, mHeight);
        mNewTopDisplayBitmap = getTopBitmap(aNewBitmap, mWidth, mHeight);
    }

    /**
     * Each frame is painted with the matrix computed at the end of the previous call;
     * drawAnimation then prepares the next one.
     */
    public void drawCanvas(Canvas aCanvas) {
        if (mDisplayProcess != STATE_IS_ANIMATION) {
            return;
        }
        // A half is null if it was never set, was released, or could not be allocated; the
        // animation is then cancelled instead of drawn.
        if (mNewTopDisplayBitmap == null || mOldBottomDisplayBitmap == null
                || mNewBottomDisplayBitmap == null || mOldTopDisplayBitmap == null) {
            mDisplayProcess = STATE_NORMAL;
            return;
        }

        // The new top and the old bottom never move; the folding half covers or uncovers them.
        aCanvas.drawBitmap(mNewTopDisplayBitmap, mLeft, mTop, null);
        aCanvas.drawBitmap(mOldBottomDisplayBitmap, mLeft,
                mTop + mNewTopDisplayBitmap.getHeight(), null);

        // Top phase: the old top half is drawn over the new top, squeezed toward the hinge at y =
        // mHeight/2.
        if (mIsTop) {
            aCanvas.save();
            aCanvas.translate(mLeft, mTop);
            aCanvas.drawBitmap(mOldTopDisplayBitmap, mEvenMatrix, null);
            aCanvas.restore();

            drawAnimation();
        } else {
            aCanvas.save();
            aCanvas.translate(mLeft, mTop);

            // Moves the origin to the hinge, because the matrix maps in half-bitmap coordinates (y
            // from 0 to h), so the new bottom grows downward from there over the old bottom.
            aCanvas.translate(0, mOldTopDisplayBitmap.getHeight());
            aCanvas.drawBitmap(mNewBottomDisplayBitmap, mEvenMatrix, null);
            aCanvas.restore();

            drawAnimation();
        }

        // Invalidating brings the next drawCanvas call; once stopAnimation has run, that call
        // returns at the state check.
        if (mDisplayView != null) {
            BdViewUtils.invalidate(mDisplayView);
        }
    }

    /**
     * 生成页面上半部分的图像
     *
     * @param dw 宽度
     * @param dh 高度
     */
    private Bitmap getTopBitmap(Bitmap aBitmap, int dw, int dh) {
        // Scales the whole source to dw x dh but draws into a bitmap only dh/2 tall, so just the
        // upper half lands in it. Returns null if memory runs out.
        Bitmap top = null;
        try {
            top = Bitmap.createBitmap(dw, dh / 2, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(top);
            Rect src = new Rect(0, 0, aBitmap.getWidth(), aBitmap.getHeight());
            Rect dst = new Rect(0, 0, dw, dh);
            canvas.drawBitmap(aBitmap, src, dst, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return top;
    }

    /**
     * 生成页面下半部分的图像
     *
     * @param dw 宽度
     * @param dh 高度
     */
    private Bitmap getBottomBitmap(Bitmap aBitmap, int dw, int dh) {
        Bitmap bottom = null;
        try {
            bottom = Bitmap.createBitmap(dw, dh / 2, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bottom);
            Rect src = new Rect(0, 0, aBitmap.getWidth(), aBitmap.getHeight());
            Rect dst = new Rect(0, 0, dw, dh);

            // Shifting up by dh/2 puts the lower half of the scaled source into the half-height
            // bitmap.
            canvas.translate(0, -dh / 2f);
            canvas.drawBitmap(aBitmap, src, dst, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bottom;
    }

    /**
     * After this all four halves are null, so new snapshots must be set before the next
     * startAnimation.
     */
    public void release() {
        if (mOldBottomDisplayBitmap != null && !mOldBottomDisplayBitmap.isRecycled()) {
            BdUtils.recycleBitmap(mOldBottomDisplayBitmap);
            mOldBottomDisplayBitmap = null;
        }

        if (mOldTopDisplayBitmap != null && !mOldTopDisplayBitmap.isRecycled()) {
            BdUtils.recycleBitmap(mOldTopDisplayBitmap);
            mOldTopDisplayBitmap = null;
        }

        if (mNewBottomDisplayBitmap != null && !mNewBottomDisplayBitmap.isRecycled()) {
            BdUtils.recycleBitmap(mNewBottomDisplayBitmap);
            mNewBottomDisplayBitmap = null;
        }

        if (mNewTopDisplayBitmap != null && !mNewTopDisplayBitmap.isRecycled()) {
            BdUtils.recycleBitmap(mNewTopDisplayBitmap);
            mNewTopDisplayBitmap = null;
        }

    }

    /**
     * 处理上半部分的动画
     */
    private void topTranslate(float angle) {

        // The bottom corners stay fixed at the hinge. At angle PI/2, changeX is 0 and changeY is
        // h, so the map is the identity; at angle 0 the top edge sits at y = h, widened by h/4 on
        // each side, so the half collapses to a line at the hinge.
        float h = mHeight / 2F;
        float w = mWidth;

        float changeX = (float) Math.cos(angle) * h / 4F;
        float changeY = h * (float) Math.sin(angle);

        mSrc[0] = 0;
        mSrc[2] = w;
        mSrc[4] = 0;
        mSrc[6] = w;

        mSrc[1] = 0;
        mSrc[3] = 0;
        mSrc[5] = h;
        mSrc[7] = h;

        mEvenDst[0] = mSrc[0] - changeX;
        mEvenDst[2] = mSrc[2] + changeX;
        mEvenDst[4] = mSrc[4];
        mEvenDst[6] = mSrc[6];

        mEvenDst[1] = mSrc[1] + h - changeY;
        mEvenDst[3] = mSrc[3] + h - changeY;
        mEvenDst[5] = mSrc[5];
        mEvenDst[7] = mSrc[7];

        // Four point pairs give a perspective map, so the widened edge reads as leaning toward the
        // viewer.
        mEvenMatrix.setPolyToPoly(mSrc, 0, mEvenDst, 0, 4);
    }

    /**
     * 处理下半部分的动画
     */
    public void buttomTranslate(float angle) {

        // The top edge, which is the hinge, stays fixed; the bottom edge sits at y = h *
        // sin(angle) and is widened by h/4 * cos(angle). With h = 400 and angle PI/4, it lands
        // near y = 283 and sticks out about 71 on each side.
        float h = mHeight / 2F;
        float w = mWidth;

        float changeX = (float) Math.cos(angle) * h / 4F;
        float changeY = h * (float) Math.sin(angle);

        mSrc[0] = 0;
        mSrc[2] = w;
        mSrc[4] = 0;
        mSrc[6] = w;

        mSrc[1] = 0;
        mSrc[3] = 0;
        mSrc[5] = h;
        mSrc[7] = h;

        mEvenDst[0] = mSrc[0];
        mEvenDst[2] = mSrc[2];
        mEvenDst[4] = mSrc[4] - changeX;
        mEvenDst[6] = mSrc[6] + changeX;

        mEvenDst[1] = mSrc[1];
        mEvenDst[3] = mSrc[3];
        mEvenDst[5] = changeY;
        mEvenDst[7] = changeY;

        mEvenMatrix.setPolyToPoly(mSrc, 0, mEvenDst, 0, 4);
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // Same check as in drawCanvas: a missing half cancels the animation before it starts.
        if (mNewTopDisplayBitmap == null || mOldBottomDisplayBitmap == null
                || mNewBottomDisplayBitmap == null || mOldTopDisplayBitmap == null) {
            mDisplayProcess = STATE_NORMAL;
            return;
        }

        // Calling this during a flip resets the clock, so the flip begins again from the old top.
        mBeginTime = System.currentTimeMillis();
        if (mDisplayProcess != STATE_IS_ANIMATION) {
            mDisplayProcess = STATE_IS_ANIMATION;
            goOnAnimation();
        } else {
            goOnAnimation();
        }

    }

    /**
     * Does nothing in STATE_NORMAL; otherwise it returns to the top phase and computes a matrix
     * for the current elapsed time.
     */
    public void goOnAnimation() {
        if (mDisplayProcess == STATE_NORMAL) {
            return;
        }
        mDisplayProcess = STATE_IS_ANIMATION;
        mIsTop = true;
        drawAnimation();
    }

    /**
     * 绘制动画，调用topTranslate或buttomTranslate
     */
    public void drawAnimation() {

        if (mDisplayProcess != STATE_IS_ANIMATION) {
            return;
        }

        long curTime = System.currentTimeMillis();
        long time = curTime - mBeginTime;
        // p grows as PI * (t/400)^2: 200 ms gives PI/4, about 283 ms gives PI/2 (the switch to the
        // bottom phase), and 400 ms gives PI.
        double p = computerSpeed(time, Math.PI);

        if (p < Math.PI / 2) {
            // As p goes from 0 to PI/2, the angle falls from PI/2 (flat) to 0 (edge-on).
            topTranslate((float) (Math.PI / 2 - p));
        } else if (p <= Math.PI) {
            mIsTop = false;
            // As p goes from PI/2 to PI, the angle rises from 0 to PI/2, opening the new bottom
            // fully.
            buttomTranslate((float) (p - Math.PI / 2));
        } else {
            // Bounce, timed from the end of the flip over a path of PI/2. The first branch folds
            // the bottom back from PI/2 to PI/4, about 0.71 of its height; the second opens it
            // fully again.
            double agagin = computerAgainSpeed(time - mTime, comeAgain * 2);
            if (agagin < comeAgain) {
                buttomTranslate((float) (Math.PI / 2 - agagin));
            } else if (agagin <= comeAgain * 2) {
                buttomTranslate((float) (Math.PI / 2 - (comeAgain * 2 - agagin)));
            } else {
                // computerAgainSpeed returns at least PI once its time reaches 200 ms, so this is
                // reached at about 600 ms after the start.
                stopAnimation();//动画结束
            }
        }
    }

    /**
     * 模拟重力加速计算速度
     *
     * @param t 经过的时间
     * @param l 下落的距离
     * @return 当前的位移
     */
    public double computerSpeed(long t, double l) {
        // Works out to l * (t/mTime)^2: starting from rest and speeding up, with no clamp, so the
        // result passes l after mTime.
        double a = 2 * l / (mTime * mTime);
        double s = 0.5 * a * t * t;//s=1/2*a*t^2
        return s;
    }

    /**
     * For t < comeAgainTime this equals l - l*((comeAgainTime - t)/comeAgainTime)^2, which starts
     * fast and slows to reach l at comeAgainTime; with l = PI/2 and 200 ms it passes PI/4 at about
     * 59 ms. For later t the else branch gives at least 2l, which drawAnimation treats as the end.
     */
    public double computerAgainSpeed(long t, double l) {
        double a = 2 * l / (comeAgainTime * comeAgainTime);
        double s;
        if (t < comeAgainTime) {
            s = 0.5 * a * comeAgainTime * comeAgainTime - 0.5 * a * (comeAgainTime - t) * (comeAgainTime - t);
        } else {
            s = 0.5 * a * comeAgainTime * comeAgainTime + 0.5 * a * t * t;//s=1/2*a*t^2
        }
        return s;
    }

    /**
     * 动画结束
     */
    public void stopAnimation() {
        // State and phase are reset before the halves are released, so any later drawCanvas
        // returns at its state check.
        mDisplayProcess = STATE_NORMAL;
        mIsTop = true;
        release();
        if (mListener != null) {
            mListener.onAnimationEngineEnd();
        }
    }

    /**
     * Also drops the view so it is no longer invalidated; the state is left as is, but drawCanvas
     * and startAnimation fall back to normal when they find the halves gone.
     */
    public void forceRelease() {
        release();
        mDisplayView = null;
    }
}
