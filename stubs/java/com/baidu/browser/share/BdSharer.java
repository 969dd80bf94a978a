// Stand-in for the host browser's sharer: a screenshot of a view written as a PNG into the app's cache folder
// (recorded in BdScreenshotInfo), and a share through an ACTION_SEND chooser whose text is the template string
// formatted with the title and the URL; an existing file path is attached as EXTRA_STREAM.
package com.baidu.browser.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BdSharer {

    private static final String SCREENSHOT_FILE = "midnight_screenshot.png";

    private static BdSharer mInstance;

    public static synchronized BdSharer getInstance() {
        if (mInstance == null) {
            mInstance = new BdSharer();
        }
        return mInstance;
    }

    /** aFrom and aFlag are not used. */
    public void sendImageShare(Context aContext, String aImagePath, int aTemplateResId, String aTitle,
            String aUrl, int aFrom, int aFlag) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, aTitle);
        intent.putExtra(Intent.EXTRA_TEXT, aContext.getString(aTemplateResId, aTitle, aUrl));
        File file = aImagePath == null ? null : new File(aImagePath);
        if (file != null && file.isFile()) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        } else {
            intent.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(intent, aTitle);
        if (!(aContext instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        aContext.startActivity(chooser);
    }

    /** Draws aView into a PNG file, then calls aListener on the UI thread; false if the view has no size or the file fails. */
    public boolean doCurrentPageScreenshot(View aView, final BdViewShotListener aListener) {
        if (aView.getWidth() <= 0 || aView.getHeight() <= 0) {
            return false;
        }
        Bitmap pic = Bitmap.createBitmap(aView.getWidth(), aView.getHeight(), Bitmap.Config.ARGB_8888);
        aView.draw(new Canvas(pic));
        File file = new File(aView.getContext().getCacheDir(), SCREENSHOT_FILE);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            pic.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        BdScreenshotInfo info = BdScreenshotInfo.getInstance();
        info.setScreenshotPic(pic);
        info.setScreenshotPath(file.getAbsolutePath());
        info.setOutStream(out);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                aListener.doViewCutFinish();
            }
        });
        return true;
    }
}
