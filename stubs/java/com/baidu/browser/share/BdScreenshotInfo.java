// Stand-in for the host browser's last-screenshot holder: the picture, the file path (or an image URL to share
// instead) and the stream the file was written with.
package com.baidu.browser.share;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

public class BdScreenshotInfo {

    private static BdScreenshotInfo mInstance;

    private Bitmap mScreenshotPic;

    private String mScreenshotPath;

    private OutputStream mOutStream;

    public static synchronized BdScreenshotInfo getInstance() {
        if (mInstance == null) {
            mInstance = new BdScreenshotInfo();
        }
        return mInstance;
    }

    public Bitmap getScreenshotPic() {
        return mScreenshotPic;
    }

    public void setScreenshotPic(Bitmap aPic) {
        mScreenshotPic = aPic;
    }

    public String getScreenshotPath() {
        return mScreenshotPath;
    }

    public void setScreenshotPath(String aPath) {
        mScreenshotPath = aPath;
    }

    /** Closes the stream held before, then keeps aStream. */
    public void setOutStream(OutputStream aStream) {
        if (mOutStream != null) {
            try {
                mOutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mOutStream = aStream;
    }
}
