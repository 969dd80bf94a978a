// Stand-in for the host browser's HTTP engine: each started task runs on its own worker thread with
// HttpURLConnection, and the current listener hears onNetTaskStart, onNetResponseCode, onNetReceiveHeaders,
// onNetReceiveData (the body of a 2xx reply, gzip or deflate decoded) and onNetTaskComplete, or
// onNetDownloadError on an I/O failure, then onNetDownloadComplete once no task is left running.
package com.baidu.browser.core.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class BdNet {

    public enum HttpMethod {
        METHOD_GET,
        METHOD_POST
    }

    public enum NetError {
        ERROR_IO
    }

    /** Not reported by this stand-in. */
    public enum NetState {
    }

    private volatile INetListener mListener;

    private final List<BdNetTask> mRunning = new ArrayList<BdNetTask>();

    public void setEventListener(INetListener aListener) {
        mListener = aListener;
    }

    public BdNetTask obtainTask(String aUrl) {
        return new BdNetTask(this, aUrl);
    }

    /** Cancels every running task. */
    public void stop() {
        List<BdNetTask> tasks;
        synchronized (mRunning) {
            tasks = new ArrayList<BdNetTask>(mRunning);
        }
        for (BdNetTask task : tasks) {
            task.stop();
        }
    }

    void start(final BdNetTask aTask) {
        synchronized (mRunning) {
            mRunning.add(aTask);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTask(aTask);
            }
        }, "BdNet").start();
    }

    private void runTask(BdNetTask aTask) {
        HttpURLConnection connection = null;
        boolean idle;
        INetListener listener = listenerFor(aTask);
        try {
            if (listener != null) {
                listener.onNetTaskStart(this, aTask);
            }
            connection = aTask.connect();
            int code = connection.getResponseCode();
            listener = listenerFor(aTask);
            if (listener != null) {
                listener.onNetResponseCode(this, aTask, code);
                listener.onNetReceiveHeaders(this, aTask);
            }
            if (code >= 200 && code < 300) {
                InputStream in = connection.getInputStream();
                String encoding = connection.getContentEncoding();
                if ("gzip".equalsIgnoreCase(encoding)) {
                    in = new GZIPInputStream(in);
                } else if ("deflate".equalsIgnoreCase(encoding)) {
                    in = new InflaterInputStream(in);
                }
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    listener = listenerFor(aTask);
                    if (listener != null) {
                        listener.onNetReceiveData(this, aTask, buffer, length);
                    }
                }
                in.close();
            }
            listener = listenerFor(aTask);
            if (listener != null) {
                listener.onNetTaskComplete(this, aTask);
            }
        } catch (IOException e) {
            listener = listenerFor(aTask);
            if (listener != null) {
                listener.onNetDownloadError(this, aTask, NetError.ERROR_IO, -1);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (mRunning) {
                mRunning.remove(aTask);
                idle = mRunning.isEmpty();
            }
        }
        listener = listenerFor(aTask);
        if (idle && listener != null) {
            listener.onNetDownloadComplete(this);
        }
    }

    /** The current listener, or null once the task was stopped. */
    private INetListener listenerFor(BdNetTask aTask) {
        return aTask.isStopped() ? null : mListener;
    }
}
