// Stand-in for the host browser's paths: its own folder, here under the app's files dir.
package com.baidu.browser.framework;

import com.baidu.browser.core.BdResource;

import java.io.File;

public class BdPath {

    /** The browser's folder, without a trailing separator. */
    public static String getDirSdBd() {
        return new File(BdResource.getAppContext().getFilesDir(), "baidu").getAbsolutePath();
    }
}
