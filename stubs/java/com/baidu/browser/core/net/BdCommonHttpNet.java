// Stand-in for the host browser's one-URL HTTP fetcher built on BdNet: buffers the body into mBaos, sets
// mIsRightData on a 200, then onParse and the ICommonHttpNetListener; with expiry cared it keeps the load time
// and expiry in the SharedPreferences named prefName, which isExpired() reads. checkHead and modifiedCared are
// accepted but not acted on (every caller passes checkHead false; the grid request sets its own headers).
package com.baidu.browser.core.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;

public class BdCommonHttpNet implements INetListener {

    public interface ICommonHttpNetListener {
        void onReceiveSuccess(byte[] aData);

        void onRequestFail();

        void onReceiveHeadSuccess();
    }

    private static final String PREF_LOAD_TIME = "load_time";
    private static final String PREF_EXPIRE = "expire";

    private final String mUrl;
    private final String mCookie;
    private final boolean mExpiredCared;
    private final BdExpireTime mExpireTime;
    private final SharedPreferences mPrefs;
    private final BdNet mNet = new BdNet();
    private ICommonHttpNetListener mListener;

    protected boolean mIsRightData;
    protected ByteArrayOutputStream mBaos = new ByteArrayOutputStream();
    protected boolean mLoadFromServer;

    public BdCommonHttpNet(String aUrl, boolean aCheckHead, String aCookie) {
        this(aUrl, aCheckHead, aCookie, false, false, null, null, null);
    }

    public BdCommonHttpNet(String aUrl, boolean aCheckHead, String aCookie, boolean aModifiedCared,
            boolean aExpiredCared, BdExpireTime aExpireTime, Context aContext, String aPrefName) {
        mUrl = aUrl;
        mCookie = aCookie;
        mExpiredCared = aExpiredCared && aExpireTime != null;
        mExpireTime = aExpireTime;
        mPrefs = (aContext != null && aPrefName != null)
                ? aContext.getSharedPreferences(aPrefName, Context.MODE_PRIVATE) : null;
        mNet.setEventListener(this);
    }

    public void setListener(ICommonHttpNetListener aListener) {
        mListener = aListener;
    }

    /** True when the last successful load is older than its expiry (always true without expiry tracking). */
    public boolean isExpired() {
        if (!mExpiredCared || mPrefs == null) {
            return true;
        }
        long loadTime = mPrefs.getLong(PREF_LOAD_TIME, 0);
        long expire = mPrefs.getLong(PREF_EXPIRE, mExpireTime.mDefault);
        long now = System.currentTimeMillis();
        return loadTime <= 0 || now < loadTime || now - loadTime >= expire;
    }

    public boolean isLoadFromServer() {
        return mLoadFromServer;
    }

    /** Starts the request only when expired; aParam is extra query text (may be null). */
    public boolean startWithProcessedUrl(String aParam) {
        if (!isExpired()) {
            return false;
        }
        start(withParam(aParam));
        return true;
    }

    /** Always starts the request; aSetting is not used. */
    public void forceStartWithProcessUrl(String aParam, Object aSetting) {
        start(withParam(aParam));
    }

    public void startDirectlyWithUrl(String aUrl) {
        start(aUrl);
    }

    /** Called just before the task starts: adds the cookie header. */
    protected void setupNetTask(BdNetTask aNetTask) {
        if (mCookie != null) {
            aNetTask.addHeaders("Cookie", mCookie);
        }
    }

    protected boolean onParse(byte[] aData, BdNetTask aTask) {
        return true;
    }

    /** Records the load time and the expiry (the server's Expires clamped to [min, max], else the default). */
    protected void saveHeadFields(BdNetTask aTask) {
        if (!mExpiredCared || mPrefs == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long expire = mExpireTime.mDefault;
        if (aTask.getExpiration() > 0) {
            expire = Math.min(Math.max(aTask.getExpiration() - now, mExpireTime.mMin), mExpireTime.mMax);
        }
        mPrefs.edit().putLong(PREF_LOAD_TIME, now).putLong(PREF_EXPIRE, expire).apply();
    }

    protected void closeStreams() {
        mBaos.reset();
    }

    private String withParam(String aParam) {
        if (aParam == null || aParam.length() == 0) {
            return mUrl;
        }
        return mUrl + (mUrl.indexOf('?') >= 0 ? "&" : "?") + aParam;
    }

    /** One request at a time: a new start cancels the running one. */
    private void start(String aUrl) {
        mNet.stop();
        mIsRightData = false;
        mBaos.reset();
        BdNetTask task = mNet.obtainTask(aUrl);
        setupNetTask(task);
        task.start();
    }

    @Override
    public void onNetResponseCode(BdNet aNet, BdNetTask aTask, int aResponseCode) {
        mIsRightData = aResponseCode == 200;
    }

    @Override
    public void onNetReceiveData(BdNet aNet, BdNetTask aTask, byte[] aData, int aLength) {
        mBaos.write(aData, 0, aLength);
    }

    /** Default completion: parse, record the head fields and tell the listener. Runs on the worker thread. */
    @Override
    public void onNetTaskComplete(BdNet aNet, BdNetTask aTask) {
        byte[] data = mBaos.toByteArray();
        if (mIsRightData && onParse(data, aTask)) {
            saveHeadFields(aTask);
            mLoadFromServer = true;
            if (mListener != null) {
                mListener.onReceiveSuccess(data);
            }
        } else if (mListener != null) {
            mListener.onRequestFail();
        }
        closeStreams();
    }

    /** An I/O failure ends the request like a bad reply: onNetTaskComplete runs with mIsRightData false. */
    @Override
    public void onNetDownloadError(BdNet aNet, BdNetTask aTask, BdNet.NetError aError, int aErrorCode) {
        mIsRightData = false;
        onNetTaskComplete(aNet, aTask);
    }

    @Override
    public void onNetDownloadComplete(BdNet aNet) {
    }

    @Override
    public void onNetReceiveHeaders(BdNet aNet, BdNetTask aTask) {
    }

    @Override
    public boolean onNetRedirect(BdNet aNet, BdNetTask aTask, int aRedirectCount) {
        return false;
    }

    @Override
    public void onNetStateChanged(BdNet aNet, BdNetTask aTask, BdNet.NetState aState, int aStateValue) {
    }

    @Override
    public void onNetTaskStart(BdNet aNet, BdNetTask aTask) {
    }

    @Override
    public void onNetUploadComplete(BdNet aNet, BdNetTask aTask) {
    }

    @Override
    public void onNetUploadData(BdNet aNet, BdNetTask aTask, int aUploaded, int aTotal) {
    }
}
