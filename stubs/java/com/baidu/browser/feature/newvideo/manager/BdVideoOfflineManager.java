// Stand-in for the host browser's offline video manager (returned by BdVideoModuleManager.getVideoOfflineManager()):
// an ordinary video URL is queued with the system DownloadManager; a bdhd:// video needs the host's player, which
// is not here, so it is only logged.
package com.baidu.browser.feature.newvideo.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.baidu.browser.core.BdResource;
import com.baidu.browser.core.util.BdLog;

public class BdVideoOfflineManager {

    /** aFlag (the plug-in passes true) is not used. */
    public void downloadBDHDVideo(String aUrl, String aTitle, boolean aFlag) {
        BdLog.w("no bdhd player here, not downloading " + aTitle + " " + aUrl);
    }

    /** aFlag1 and aFlag2 (the plug-in passes true, false) are not used. */
    public void downloadNormalVideo(String aUrl, String aTitle, boolean aFlag1, boolean aFlag2) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(aUrl));
        request.setTitle(aTitle);
        Context context = BdResource.getAppContext();
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
