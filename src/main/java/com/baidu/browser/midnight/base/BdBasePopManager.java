/*
 * Lazily creates one shared manager and, through it, one BdBasePopLayout built with the first
 * context passed; getView returns that instance until release drops it.
 */
package com.baidu.browser.midnight.base;

import android.content.Context;

public class BdBasePopManager {
    private BdBasePopLayout mPopView;
    private static BdBasePopManager mInstance;
    
    public static BdBasePopManager getInstance() {
        if (mInstance == null) {
            mInstance = new BdBasePopManager();
        }
        return mInstance;
    }
    
    public BdBasePopLayout getView(Context aContext) {
        if (mPopView == null) {
            mPopView = new BdBasePopLayout(aContext);
        }
        return mPopView;
    }

    public void release() {
        mPopView = null;
    }
    
}
