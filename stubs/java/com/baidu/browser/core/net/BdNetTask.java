// Stand-in for the host browser's HTTP request: method, headers, body and timeouts of one request run by its BdNet.
package com.baidu.browser.core.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BdNetTask {

    private final BdNet mNet;
    private final String mUrl;
    private BdNet.HttpMethod mMethod = BdNet.HttpMethod.METHOD_GET;
    private final List<String[]> mHeaders = new ArrayList<String[]>();
    private byte[] mContent;
    private int mConnectionTimeOut = 30000;
    private int mReadTimeOut = 30000;
    private volatile boolean mStopped;
    private volatile HttpURLConnection mConnection;
    private long mExpiration;

    BdNetTask(BdNet aNet, String aUrl) {
        mNet = aNet;
        mUrl = aUrl;
    }

    public void setMethod(BdNet.HttpMethod aMethod) {
        mMethod = aMethod;
    }

    public void addHeaders(String aName, String aValue) {
        mHeaders.add(new String[] {aName, aValue});
    }

    public void setContent(byte[] aContent) {
        mContent = aContent;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setConnectionTimeOut(int aTimeOut) {
        mConnectionTimeOut = aTimeOut;
    }

    public void setReadTimeOut(int aTimeOut) {
        mReadTimeOut = aTimeOut;
    }

    public void start() {
        mStopped = false;
        mNet.start(this);
    }

    /** Cancels the request; no further callbacks are made for it. */
    public void stop() {
        mStopped = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /** The response's Expires time in epoch ms, or 0 (read by BdCommonHttpNet). */
    long getExpiration() {
        return mExpiration;
    }

    /** Opens and sends the request; called on the worker thread by BdNet. */
    HttpURLConnection connect() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        mConnection = connection;
        connection.setConnectTimeout(mConnectionTimeOut);
        connection.setReadTimeout(mReadTimeOut);
        for (String[] header : mHeaders) {
            connection.addRequestProperty(header[0], header[1]);
        }
        if (mMethod == BdNet.HttpMethod.METHOD_POST) {
            connection.setRequestMethod("POST");
            if (mContent != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(mContent.length);
                OutputStream out = connection.getOutputStream();
                out.write(mContent);
                out.close();
            }
        }
        connection.getResponseCode();
        mExpiration = connection.getExpiration();
        return connection;
    }

    boolean isStopped() {
        return mStopped;
    }
}
