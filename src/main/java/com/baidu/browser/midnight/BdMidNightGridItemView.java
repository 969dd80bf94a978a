/*
 * Draws one grid tile: a picture stretched over the whole view, a gradient strip at the top, a
 * cover strip at the bottom, a title at bottom left, a count at top right, and a dark overlay
 * while pressed. The picture is found in this order: an exact file in a "midnight" cache
 * directory, then any older cached file for the same item, then a default bitmap from the manager,
 * and, when asked, a network download. A decoded download is handed to the animation engine with
 * the old bitmap, started through a posted runnable, written back to the cache and redrawn. Model
 * changes arrive through onDataChanged, which reruns this lookup; mUrl holds the URL already shown
 * or in flight and is cleared on failure so a later update retries.
 */
package com.baidu.browser.midnight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.browser.core.net.BdCommonHttpNet;
import com.baidu.browser.core.net.BdNetTask;
import com.baidu.browser.core.util.BdBitmapUtils;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.framework.BdPath;
import com.baidu.browser.framework.util.BdUtils;
import com.baidu.browser.skin.BdTheme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Registers itself as the model's data listener and as the animation engine's listener; clicks are
 * forwarded to the manager with this tile's model.
 */
public class BdMidNightGridItemView extends View implements BdMidNightGridItemModel.BdMidNightGridDataListener,
        BdMidNightAnimationEngine.AnimationEngineListener {

    /**
     * Created on the thread that constructs the view; posting mRunnable through it runs the
     * animation start on that thread rather than on whichever thread parses the download.
     */
    private Handler mHandler;

    /**
     * Starts the animation engine and invalidates, so the first transition frame is drawn right
     * after the engine is primed in onParse.
     */
    private Runnable mRunnable;

    private BdMidNightAnimationEngine mAnimationEngine;

    /**
     * Picture currently shown; replaced by a cache hit, the default bitmap or a decoded download,
     * and recreated as the default in onDraw whenever it is null or recycled.
     */
    private Bitmap mBitmap;

    private Bitmap mCoverBitmap;

    private Bitmap mNumBg;

    /**
     * Filtering and dithering smooth the picture when it is stretched to the view bounds.
     */
    private Paint mImagePaint;

    private BdCommonHttpNet.ICommonHttpNetListener mListener;

    private BdMidNightGridItemModel mModel;

    private BdMidNightHomeManager mManager;

    private TextPaint mTextPaint;

    /**
     * One destination rectangle reused for every drawBitmap call; each draw method resets it
     * before use, so no value carries over between them.
     */
    private Rect mBitmapRect;

    private boolean mIsPress;

    /**
     * Starts as "" so the first updateImage call always proceeds; an equal URL makes later calls
     * return at once, and clearing it after a failed decode or request lets the same URL be
     * fetched again.
     */
    private String mUrl;

    /**
     * Measured size, zero until onMeasure or onSizeChanged sees a positive width; while zero,
     * size-dependent code falls back to the item width from BdMidNightHomeContentView.
     */
    private float mImageWidth;

    private float mImageHeight;

    private View.OnClickListener mClickListener;

    /**
     * Pixel values derived in initSize from the dp constants below; zero until the constructor
     * runs initSize.
     */
    private int mTitleSize = 0;
    private int mNumSize = 0;
    private int mTextleft = 0;
    private int mNumRight = 0;
    private int mTextBottom = 0;
    private int mNumTop = 0;

    private float mDensity = 0;

    /**
     * Sent as the Referer header on every picture request.
     */
    private static final String REFERER = "http://www.portal.example";

    // 默认背景
    private static final int UI_COLOR_BG = 0xfff1f1f1;

    /**
     * Night colors apply only when the theme reports a Zeus night theme for text, but the plain
     * night check for the background.
     */
    private static final int UI_COLOR_BG_NIGHT = 0xff2d2f37;

    private static final int UI_COLOR_TITLE_NIGHT = 0xff848a93;

    private static final int UI_COLOR_NUM_NIGHT = 0xff848a93;

    private static final int UI_COLOR_TITLE = 0xffffffff;

    private static final int UI_COLOR_NUM = 0xffffffff;

    /**
     * Distances in dp, rounded to pixels with the display density; at density 2, 5.3333 becomes
     * round(10.6666) = 11 px.
     */
    private static final float UI_TEXT_BOTTOM = 4F;// 文本距底部距离

    private static final float UI_TEXT_LEFT = 5.3333F; // 文本距离左边距离

    private static final float UI_NUM_RIGHT = 5.333F;// 序号距离右边距离

    private static final float UI_TEXT_NUM_TOP = 5.3333F;// 序号距离顶部距离

    private static final float UI_TEXT_NUM_SIZE = 15F; // 序号字体大小

    private static final float UI_TEXT_TITLE_SIZE = 15F; // 名字字体大小

    /**
     * Separates the item key from the image name in cache file names; the text before the first
     * "#" identifies which tile a file belongs to.
     */
    public static final String SEPERATOR = "#";

    /**
     * Order matters: density must be read before initSize, mManager must be set before init asks
     * it for resources, and the listeners are wired after the paints exist.
     */
    public BdMidNightGridItemView(Context context, BdMidNightGridItemModel aModel, BdMidNightHomeManager aManager) {
        super(context);

        mBitmapRect = new Rect();
        mUrl = "";

        mManager = aManager;
        mModel = aModel;
        // The model now calls onDataChanged on this view, which starts the picture lookup.
        mModel.setListener(this);
        mDensity = this.getResources().getDisplayMetrics().density;
        initSize();
        init();
        initHander();

        initImageListener();
        initClickListener();
        setClickable(true);
        mAnimationEngine = new BdMidNightAnimationEngine(this);
        mAnimationEngine.setListener(this);
    }

    private void initHander() {
        mHandler = new Handler();
        mRunnable = new Runnable() {

            @Override
            public void run() {
                mAnimationEngine.startAnimation();
                BdViewUtils.invalidate(BdMidNightGridItemView.this);
            }
        };
    }

    /**
     * Example: at density 3 the 15 dp title size becomes 45 px and the 4 dp bottom gap becomes 12
     * px.
     */
    private void initSize() {
        mTitleSize = Math.round(UI_TEXT_TITLE_SIZE * mDensity);
        mNumSize = Math.round(UI_TEXT_NUM_SIZE * mDensity);
        mTextleft = Math.round(UI_TEXT_LEFT * mDensity);
        mNumRight = Math.round(UI_NUM_RIGHT * mDensity);
        mTextBottom = Math.round(UI_TEXT_BOTTOM * mDensity);
        mNumTop = Math.round(UI_TEXT_NUM_TOP * mDensity);
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        // A one-pixel downward translucent black shadow keeps light text readable over bright
        // pictures.
        mTextPaint.setShadowLayer(1.0f, 0.0f, 1.0f, 0x66000000);
        mImagePaint = new Paint();
        mImagePaint.setAntiAlias(true);
        mImagePaint.setDither(true);
        mImagePaint.setFilterBitmap(true);
        mCoverBitmap = mManager.getMidNightResource().getItemCover(getContext());
        mNumBg = mManager.getMidNightResource().getItemNumBg(getContext());
    }

    /**
     * processPrefix returns null for a null picture URL, and isEmpty treats null and "" alike;
     * with no URL the current bitmap is kept, else the last cached one, else the default.
     */
    public void startUpdateImage(boolean aShouldRemote) {
        // 更新本地大图
        String urlString = processPrefix(mModel.getPicUrl());
        if (!TextUtils.isEmpty(urlString)) {
            updateImage(urlString, aShouldRemote);
        } else {
            if (mBitmap == null) {
                mBitmap = loadLastImageFromCache();
            }
            if (mBitmap == null) {
                createDefaultBimap();
            }
        }
    }

    /**
     * Returns at once when aUrl equals mUrl, because that picture is already shown or being
     * downloaded.
     */
    public void updateImage(String aUrl, boolean aShouldRemote) {
        if (!mUrl.equals(aUrl)) {
            Bitmap newBitmap = loadImageFromCache(aUrl);
            if (newBitmap != null) {
                mBitmap = newBitmap;
                mUrl = aUrl;
                BdViewUtils.postInvalidate(BdMidNightGridItemView.this);
            } else {
                Bitmap lastBitmap = loadLastImageFromCache();
                if (lastBitmap != null) {
                    mBitmap = lastBitmap;
                    BdViewUtils.postInvalidate(BdMidNightGridItemView.this);
                }
                if (mBitmap == null) {
                    createDefaultBimap();
                }
                if (aShouldRemote) { // 从网络请求，保存到本地

                    // mUrl is set before the request so repeated calls with the same URL do not
                    // start a second download; onParse and saveImage read it later.
                    mUrl = aUrl;
                    BdCommonHttpNet imagenet = new BdCommonHttpNet(mUrl, false, null) {

                        @Override
                        protected boolean onParse(byte[] aData, BdNetTask aNetTask) {
                            boolean isSuccess = false;
                            // 得到新的bitmap
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // RGB_565 stores two bytes per pixel without alpha, and inScaled off
                            // keeps the decoded size free of density scaling.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inScaled = false;
                            Bitmap newBitmap = null;
                            try {
                                newBitmap = BitmapFactory.decodeByteArray(aData, 0, aData.length, options);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (OutOfMemoryError e) {
                                System.gc();
                            }
                            if (newBitmap != null) {
                                // Uses the measured size; if the view has not been measured yet,
                                // width comes from the item width and height from width divided by
                                // UI_HEIGHT.
                                int width = Math.round(mImageWidth);
                                int height = Math.round(mImageHeight);
                                if (width <= 0) {
                                    width = BdMidNightHomeContentView.getItemWidth(
                                            BdMidNightGridItemView.this.getContext());
                                    height = Math.round(width / BdMidNightHomeContentView.UI_HEIGHT);
                                }
                                mAnimationEngine.setSize(width, height);
                                mAnimationEngine.setMargin(0, 0);
                                // The old bitmap is given to the engine before mBitmap is
                                // replaced, so the transition starts from the picture on screen.
                                mAnimationEngine.setOldBitmap(mBitmap);
                                if (!newBitmap.isRecycled()) {
                                    mAnimationEngine.setNewBitmap(newBitmap);
                                }
                                BdMidNightGridItemView.this.mHandler.post(mRunnable);
                                if (mBitmap != null && !mBitmap.isRecycled()) {
                                    mBitmap = null;
                                }
                                // Once the engine leaves its animating state, drawNormalBitmap
                                // shows this bitmap; saveImage also reads it from this field.
                                mBitmap = newBitmap;
                                // 保存新的图片
                                saveImage();
                                isSuccess = true;
                                BdViewUtils.postInvalidate(BdMidNightGridItemView.this);
                            } else {
                                BdLog.e("midnight: remote bitmap is null  " + mModel.getName());
                                BdMidNightGridItemView.this.mUrl = ""; // 拉取图片失败的话，再次拉取。
                            }
                            return isSuccess;
                        }

                        @Override
                        protected void setupNetTask(BdNetTask aNetTask) {
                            super.setupNetTask(aNetTask);
                            // Both the connect and read timeouts are thirty seconds.
                            aNetTask.setConnectionTimeOut(30000);
                            aNetTask.setReadTimeOut(30000);
                            aNetTask.addHeaders("Referer", REFERER);
                        }

                    };
                    imagenet.setListener(mListener);
                    imagenet.startDirectlyWithUrl(mUrl);
                }
            }
        }
    }

    /**
     * Only records the press for the overlay in onDraw; the event still goes to super, so click
     * handling is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent aEvent) {
        switch (aEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mIsPress = true;
                BdViewUtils.invalidate(this);
                break;
            }
            case MotionEvent.ACTION_UP: {
                mIsPress = false;
                BdViewUtils.invalidate(this);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mIsPress = false;
                BdViewUtils.invalidate(this);
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(aEvent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        updateImageSize(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        if (!BdTheme.isNightTheme()) {
            aCanvas.drawColor(UI_COLOR_BG);
        } else {
            aCanvas.drawColor(UI_COLOR_BG_NIGHT);
        }
        // Guarantees a bitmap exists before drawing, so a recycled or missing picture becomes the
        // default.
        if (mBitmap == null || mBitmap.isRecycled()) {
            createDefaultBimap();
        }
        if (mAnimationEngine.mDisplayProcess == BdMidNightAnimationEngine.STATE_IS_ANIMATION) {
            mAnimationEngine.drawCanvas(aCanvas);
            if (BdTheme.isNightThemeWithZeus()) {
                // Half-alpha black dims the whole tile in the Zeus night theme.
                aCanvas.drawColor(Color.argb(0x80, 0, 0, 0));
            }
        } else {
            drawNormalBitmap(aCanvas);
            if (BdTheme.isNightThemeWithZeus()) {
                aCanvas.drawColor(Color.argb(0x80, 0, 0, 0));
            }
            if (mNumBg != null) {
                // 绘制渐变色
                mBitmapRect.set(0, 0, getMeasuredWidth(), mNumBg.getHeight());
                aCanvas.drawBitmap(mNumBg, null, mBitmapRect, null);
            }
            drawCover(aCanvas);
            int offsetX = mTextleft;
            // drawText treats y as the baseline, so the title baseline sits mTextBottom pixels
            // above the bottom edge.
            int offsetY = getMeasuredHeight() - mTextBottom;
            drawTitle(aCanvas, offsetX, offsetY);
            drawNum(aCanvas, offsetY);
        }
        if (mIsPress) {
            aCanvas.drawColor(0x33000000);
        }
    }

    /**
     * Stretches the cover to the full width at its own height, aligned to the bottom; mCoverBitmap
     * must be non-null here.
     */
    private void drawCover(Canvas aCanvas) {
        int h = mCoverBitmap.getHeight();
        mBitmapRect.set(0, getMeasuredHeight() - h, getMeasuredWidth(), getMeasuredHeight());
        aCanvas.drawBitmap(mCoverBitmap, null, mBitmapRect, null);
    }

    private void drawNormalBitmap(Canvas aCanvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmapRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            aCanvas.drawBitmap(mBitmap, null, mBitmapRect, mImagePaint);
        }
    }

    private void drawTitle(Canvas aCanvas, int left, int top) {
        if (!BdTheme.isNightThemeWithZeus()) {
            mTextPaint.setColor(UI_COLOR_TITLE);
        } else {
            mTextPaint.setColor(UI_COLOR_TITLE_NIGHT);
        }
        mTextPaint.setTextSize(mTitleSize);
        aCanvas.drawText(mModel.getName(), left, top, mTextPaint);
    }

    /**
     * Nothing is drawn for a count of zero or less; 1 to 20 are drawn as digits and anything
     * larger as "20+".
     */
    private void drawNum(Canvas aCanvas, int height) {
        if (!BdTheme.isNightThemeWithZeus()) {
            mTextPaint.setColor(UI_COLOR_NUM);
        } else {
            mTextPaint.setColor(UI_COLOR_NUM_NIGHT);
        }
        mTextPaint.setTextSize(mNumSize);
        long n = mModel.getReNew();
        if (n > 0) {
            String num;
            if (n > 20) {
                num = "20+";
            } else {
                num = String.valueOf(n) ;
            }
            float w = mTextPaint.measureText(num);
            // Right-aligns the text: at width 300, mNumRight 11 and text width 20, it starts at x
            // = 269.
            int left = getMeasuredWidth() - mNumRight - (int) w ;
            // Baseline is mNumTop plus the font size minus 4; at density 2 that is 11 + 30 - 4 =
            // 37.
            int fontHeight = mNumSize  - 4;
            int top = mNumTop + fontHeight;
            aCanvas.drawText(num, left, top, mTextPaint);
        }
    }

    private void updateImageSize(int w, int h) {
        // A non-positive width leaves the previous size in place, so the fallback in other methods
        // keeps working.
        if (w > 0) {
            mImageWidth = w;
            mImageHeight = h;
        }
    }

    /**
     * The default bitmap comes from the manager's resource, chosen by sid and sex type and sized
     * to the tile, using the same measured-or-fallback size as the download path.
     */
    private void createDefaultBimap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = false;
        int width = Math.round(mImageWidth);
        int height = Math.round(mImageHeight);
        if (width <= 0) {
            width = BdMidNightHomeContentView.getItemWidth(getContext());
            height = Math.round(width / BdMidNightHomeContentView.UI_HEIGHT);
        }
        mBitmap = mManager.getMidNightResource().getItemDefaultBitmap(mModel.getSid(), getContext(),
                mModel.getSexType(), width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageSize(w, h);

    }

    @Override
    public void onDataChanged() {
        // A remote fetch happens only when the manager allows it; the cache and default paths run
        // either way.
        startUpdateImage(mManager.isShouldUpdateImage());
        BdViewUtils.postInvalidate(this);
    }

    private void initClickListener() {
        mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mManager.onItemClick(mModel);
            }
        };
        setOnClickListener(mClickListener);
    }

    // 将数据同步到另一性别列表中sid相同的条目
    public void updateModelWithSameIdButDifferentSexType(BdMidNightGridItemModel aModel, boolean aShouldUpdateImg) {
        // Copies the given model's fields into the first entry with the same sid in the opposite
        // sex list, boys to girls and otherwise girls to boys, saves it, and notifies it when
        // aShouldUpdateImg is set; nothing happens when the manager's model or that list is null.
        if (mManager.getModel() == null) {
            return;
        }
        if (BdMidNightUtils.isBoyType(aModel.getSexType())) {
            List<BdMidNightGridItemModel> list = mManager.getModel().getGirlsList();
            if (list != null) {
                for (BdMidNightGridItemModel eachModel : list) {
                    if (eachModel.getSid().equals(aModel.getSid())) {
                        copyModel(aModel, eachModel);
                        eachModel.save();
                        if (aShouldUpdateImg) {
                            eachModel.onDataUpdated();
                        }
                        break;
                    }
                }
            }
        } else {
            List<BdMidNightGridItemModel> list = mManager.getModel().getBoysList();
            if (list != null) {
                for (BdMidNightGridItemModel eachModel : list) {
                    if (eachModel.getSid().equals(aModel.getSid())) {
                        copyModel(aModel, eachModel);
                        eachModel.save();
                        if (aShouldUpdateImg) {
                            eachModel.onDataUpdated();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The target keeps its own sid and sex type; only display fields, indices and the count are
     * copied.
     */
    private void copyModel(BdMidNightGridItemModel src, BdMidNightGridItemModel dst) {
        if (src == null || dst == null) {
            return;
        }
        dst.setImgFCPrefix(src.getImgFCPrefix());
        dst.setImgPrefix(src.getImgPrefix());
        dst.setName(src.getName());
        dst.setPicUrl(src.getPicUrl());
        dst.setRemoteIndex(src.getRemoteIndex());
        dst.setLocalIndex(src.getLocalIndex());
        dst.setReNew(src.getReNew());
    }

    /**
     * Cache names join sex type, the MD5 of the sid, "#" and the URL's image name; every file with
     * the same key is deleted first, so after a successful write only the newest picture remains
     * for this item.
     */
    private void saveImage() {
        String encoderName = mModel.getSexType() + BdUtils.getMd5(mModel.getSid());
        String filename = getImageFileDir() + File.separator + encoderName + SEPERATOR + extractImageNameFromUrl(mUrl);
        File file = new File(getImageFileDir() + File.separator);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        File[] images = file.listFiles();
        for (int i = 0; images != null && i < images.length; i++) {
            // Compares only the text before the first "#", so files from any URL of this item
            // match.
            if (images[i].getName().split(SEPERATOR)[0].equals(encoderName)) {
                images[i].delete();
            }
        }
        try {
            // Writes mBitmap as a quality-100 JPEG to the name built from the current mUrl.
            saveJPEGBitmap(mBitmap, filename);
        } catch (OutOfMemoryError out) {
            out.printStackTrace();
            BdLog.e(out.getMessage());
            System.gc();
        } catch (Exception e) {
            BdLog.e(e.getMessage());
            e.printStackTrace();
        } finally {
            System.gc();
        }

    }

    /**
     * Looks only for the exact file of this URL; returns null if it does not exist or cannot be
     * decoded.
     */
    private Bitmap loadImageFromCache(String aUrl) {
        String encoderName = mModel.getSexType() + BdUtils.getMd5(mModel.getSid());
        String filename = getImageFileDir() + File.separator + encoderName + SEPERATOR
                + extractImageNameFromUrl(aUrl);
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inScaled = false;
            File file = new File(filename);
            if (file.exists()) {
                bitmap = BdBitmapUtils.readBitmapFile(filename, options);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 等远程数据拉过并更新完图片再注意删除旧的图片
    private Bitmap loadLastImageFromCache() {
        // Returns the first file in the directory listing whose key matches this item, whatever
        // URL it came from; a missing directory gives a null listing, whose access throws and is
        // caught, so null is returned.
        String encoderName = mModel.getSexType() + BdUtils.getMd5(mModel.getSid());
        String filename = getImageFileDir() + File.separator;
        try {
            File file = new File(getImageFileDir());
            File[] images = file.listFiles();
            for (int i = 0; i < images.length; i++) {
                if (images[i].getName().split(SEPERATOR)[0].equals(encoderName)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inScaled = false;
                    return BdBitmapUtils.readBitmapFile(filename + images[i].getName(), options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the last path segment and removes ".jpg" and ".png" anywhere in it; "a/b/pic.jpg"
     * gives "pic", and since split drops trailing empty strings, "a/b/" gives "b".
     */
    public static String extractImageNameFromUrl(String aUrl) {
        String[] strarray = aUrl.split("/");
        String name = strarray[strarray.length - 1];
        if (name != null) {
            name = name.replaceAll("\\.jpg", "").replaceAll("\\.png", "");
        }
        return name;
    }

    private static String getImageFileDir() {
        return BdPath.getDirSdBd() + File.separator + "midnight";
    }

    /**
     * Only request failure acts: clearing mUrl lets the next update retry the same URL.
     */
    private void initImageListener() {
        mListener = new BdCommonHttpNet.ICommonHttpNetListener() {

            @Override
            public void onReceiveSuccess(byte[] aData) {

            }

            @Override
            public void onRequestFail() {
                mUrl = "";
            }

            @Override
            public void onReceiveHeadSuccess() {

            }
        };
    }

    /**
     * Passes the measured or fallback tile size to BdUtils, which builds the request URL; a null
     * picture URL yields null.
     */
    private String processPrefix(String aPicUrl) {
        if (aPicUrl == null) {
            return null;
        }
        int width = Math.round(mImageWidth);
        int height = Math.round(mImageHeight);
        if (width <= 0) {
            width = BdMidNightHomeContentView.getItemWidth(getContext());
            height = Math.round(width / BdMidNightHomeContentView.UI_HEIGHT);
        }
        return BdUtils.getHomeServerTimageUrl(aPicUrl, width, height, 99);
    }

    @Override
    public void onAnimationEngineEnd() {

    }

    /**
     * Synchronized on the class, so saves from different tiles run one at a time; the bitmap is
     * compressed into memory first, then written in one call, and true is returned only if the
     * write and flush both complete.
     */
    public static synchronized boolean saveJPEGBitmap(Bitmap aBmp, String aPath) {
        if (aBmp == null || aPath == null) {
            return false;
        }
        boolean saved = false;
        ByteArrayOutputStream bao = null;
        FileOutputStream fos = null;
        try {
            File file = new File(aPath);
            fos = new FileOutputStream(file);
            bao = new ByteArrayOutputStream();
            aBmp.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            fos.write(bao.toByteArray());
            bao.flush();
            fos.flush();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bao != null) {
                try {
                    bao.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }
}
