// Stand-in for the host browser's picture gallery: shows the pictures of a set one at a time, swiped left and right.
package com.baidu.browser.pictureviewer.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BdPictureGallery extends FrameLayout {

    /** How the pictures of a block are shown. */
    public enum BdPicModeType {
        BLOCK_PIC_ALL_IN_ONE
    }

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private ImageView mImage;
    private TextView mInfo;
    private BdPictureSet mPicSet;
    private BdPictureListItemData mItemData;
    private BdPicModeType mModeType = BdPicModeType.BLOCK_PIC_ALL_IN_ONE;
    private GestureDetector mDetector;
    /** Bumped by every load and reset, so answers of older requests are dropped. */
    private int mGeneration;

    public BdPictureGallery(Context aContext) {
        super(aContext);
        setBackgroundColor(Color.BLACK);
        mImage = new ImageView(aContext);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mInfo = new TextView(aContext);
        mInfo.setTextColor(Color.WHITE);
        mInfo.setTextSize(14);
        mInfo.setBackgroundColor(0x80000000);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        mInfo.setPadding(pad, pad, pad, pad);
        addView(mInfo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mDetector = new GestureDetector(aContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) {
                    showPic(vx < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        return mDetector.onTouchEvent(aEvent);
    }

    /** The loaded picture set, or null. */
    public BdPictureSet getPicSet() {
        return mPicSet;
    }

    /** Drops the shown pictures and any load still running. */
    public void reset() {
        mGeneration++;
        mPicSet = null;
        mItemData = null;
        mImage.setImageBitmap(null);
        mInfo.setText("");
    }

    public void setModeType(BdPicModeType aType) {
        mModeType = aType;
    }

    /** Shows a set that is already built (pictures tapped in an article). */
    public void setPicSet(BdPictureSet aSet) {
        mGeneration++;
        mItemData = aSet.getCuItemData();
        mPicSet = aSet;
        showCurrent();
    }

    /** Loads the item's picture set: a GET of its url answering {"data":{"title","pics":[{"url","desc"}]}}. */
    void load(final BdPictureListItemData aItem) {
        reset();
        mItemData = aItem;
        mInfo.setText(aItem.getTitle());
        final int generation = mGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BdPictureSet set = null;
                try {
                    JSONObject data = new JSONObject(new String(readUrl(aItem.getUrl()), "UTF-8"))
                            .getJSONObject("data");
                    set = new BdPictureSet(aItem, data.optString("title", aItem.getTitle()));
                    JSONArray pics = data.getJSONArray("pics");
                    for (int i = 0; i < pics.length(); i++) {
                        JSONObject pic = pics.getJSONObject(i);
                        set.addPic(new BdPictureSet.Pic(pic.getString("url"), pic.optString("desc"),
                                aItem.getPosition()));
                    }
                } catch (Exception e) {
                    set = null;
                }
                final BdPictureSet result = set;
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mGeneration) {
                            return;
                        }
                        if (result == null) {
                            mInfo.setText("Pictures failed to load");
                            return;
                        }
                        mPicSet = result;
                        showCurrent();
                    }
                });
            }
        }, "picture-set").start();
    }

    /** Loads the current item's set again. */
    public void reload() {
        if (mItemData != null && mItemData.getUrl() != null) {
            load(mItemData);
        } else if (mPicSet != null) {
            showCurrent();
        }
    }

    private void showPic(int aStep) {
        if (mPicSet == null) {
            return;
        }
        int index = mPicSet.getCurrentIndex() + aStep;
        if (index >= 0 && index < mPicSet.size()) {
            mPicSet.setCurrentIndex(index);
            showCurrent();
        }
    }

    private void showCurrent() {
        final BdPictureSet.Pic pic = mPicSet.getCurrent();
        mImage.setImageBitmap(null);
        if (pic == null) {
            mInfo.setText(mPicSet.getTitle());
            return;
        }
        String info = (mPicSet.getCurrentIndex() + 1) + "/" + mPicSet.size();
        if (mPicSet.getTitle() != null) {
            info += "  " + mPicSet.getTitle();
        }
        if (pic.getDesc() != null && pic.getDesc().length() > 0) {
            info += "\n" + pic.getDesc();
        }
        mInfo.setText(info);
        final int generation = mGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] bytes = readUrl(pic.getUrl());
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                UI_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == mGeneration && mPicSet != null && mPicSet.getCurrent() == pic) {
                            mImage.setImageBitmap(result);
                        }
                    }
                });
            }
        }, "picture").start();
    }

    /** Body of a GET of aUrl; throws on a failed request. */
    public static byte[] readUrl(String aUrl) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(aUrl).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode() + " for " + aUrl);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
