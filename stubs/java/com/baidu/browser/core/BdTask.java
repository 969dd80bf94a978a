// Stand-in for the host browser's background task: onPreExecute and onPostExecute on the UI thread,
// doInBackground on a worker thread.
package com.baidu.browser.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BdTask {

    private final Context mContext;

    public BdTask(Context aContext) {
        mContext = aContext;
    }

    protected void onPreExecute() {
    }

    protected abstract String doInBackground(String... aParams);

    protected void onPostExecute(String aResult) {
    }

    public void start(final String... aParams) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable begin = new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String result = doInBackground(aParams);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(result);
                            }
                        });
                    }
                }, "BdTask").start();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            begin.run();
        } else {
            handler.post(begin);
        }
    }
}
