// Stand-in for the host browser's rss thumbnail: loads an image URL off the UI thread (per-channel disk cache) unless the global no-image mode is on.
package com.baidu.browser.rss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.baidu.browser.pictureviewer.base.BdPictureGallery;
import com.baidu.browser.skin.BdTheme;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BdRssListImageView extends ImageView {

    /** true: no image is loaded or shown in any rss view. */
    private static volatile boolean sNoImage;

    /** One thread: Robolectric's native graphics may abort when several threads make their first decode at once. */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable aRunnable) {
            Thread thread = new Thread(aRunnable, "rss-image");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String aKey, Bitmap aValue) {
            return aValue.getByteCount();
        }
    };

    private String mUrl;
    private String mChannelSid;
    private boolean mNeedBgColor;
    private int mDefaultImageType;
    /** Height / width used when the height is not fixed by the parent; 0 = none. */
    private float mAspect;

    public BdRssListImageView(Context aContext) {
        super(aContext);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Global no-image mode: true = do not load or show images. */
    public static void setImageMode(boolean aNoImage) {
        sNoImage = aNoImage;
    }

    public static boolean isNoImageMode() {
        return sNoImage;
    }

    /** Draw a placeholder colour behind the image. */
    public void setNeedBgColor(boolean aNeed) {
        mNeedBgColor = aNeed;
        showBackground();
    }

    public void setImgMargin(int aMargin) {
        setPadding(aMargin, aMargin, aMargin, aMargin);
    }

    /** 2 = radar list placeholder (a darker grey); others the light one. */
    public void setDefaultImageType(int aType) {
        mDefaultImageType = aType;
        showBackground();
    }

    private void showBackground() {
        if (mNeedBgColor) {
            setBackgroundColor(mDefaultImageType == 2 ? 0xFFDDDDDD : 0xFFEEEEEE);
        }
    }

    /** aChannelSid picks the channel's disk cache folder. */
    public void setImageUrl(String aUrl, String aChannelSid) {
        mUrl = aUrl;
        mChannelSid = aChannelSid;
    }

    void setAspect(float aAspect) {
        mAspect = aAspect;
    }

    /** Shows the image: memory, then disk, then network, off the UI thread; in no-image mode only the placeholder. */
    public void displayImage() {
        final String url = mUrl;
        if (sNoImage || TextUtils.isEmpty(url)) {
            setImageDrawable(null);
            return;
        }
        Bitmap cached = MEMORY_CACHE.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        final String channelSid = mChannelSid;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, channelSid);
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            MEMORY_CACHE.put(url, bitmap);
                            if (url.equals(mUrl) && !sNoImage) {
                                setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap loadBitmap(String aUrl, String aChannelSid) {
        try {
            File file = BdRssCacheTools.getInstance().getImageFile(aChannelSid, aUrl);
            if (!file.exists()) {
                byte[] bytes = BdPictureGallery.readUrl(aUrl);
                file.getParentFile().mkdirs();
                FileOutputStream fileOut = new FileOutputStream(file);
                fileOut.write(bytes);
                fileOut.close();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            return null;
        }
    }

    /** Drops the shown bitmap. */
    public void releaseImageMemory() {
        setImageDrawable(null);
    }

    /** Dims the image at night. */
    public void checkDayOrNight() {
        if (BdTheme.isNightThemeWithZeus()) {
            setColorFilter(0x66000000);
        } else {
            clearColorFilter();
        }
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        if (mAspect > 0 && MeasureSpec.getMode(aHeightSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(aWidthSpec);
            setMeasuredDimension(width, Math.round(width * mAspect));
            return;
        }
        super.onMeasure(aWidthSpec, aHeightSpec);
    }

    /** While there is no image, the rss default image (BdRssView) is drawn in the middle. */
    @Override
    protected void onDraw(Canvas aCanvas) {
        super.onDraw(aCanvas);
        Bitmap placeholder = BdRssView.getRssItemDefaultImg();
        if (getDrawable() == null && placeholder != null && !placeholder.isRecycled()) {
            aCanvas.drawBitmap(placeholder, (getWidth() - placeholder.getWidth()) / 2f,
                    (getHeight() - placeholder.getHeight()) / 2f, null);
        }
    }
}
