/*
 * Base for a network-backed channel data source. It wraps a BdCommonHttpNet whose hooks call back
 * into this class, and subclasses supply parsing, caching, the update check and cache loading.
 * updateOnExpired and forceUpdate start a request. When it completes, the body is parsed; on
 * success the response headers are saved, checkUpdateOrUpgrade and saveCache run, and the listener
 * gets onReqeustSuccess, while every failure path ends in onRequestFail. mListener is protected so
 * subclasses can report through the same listener.
 */
package com.baidu.browser.midnight;

import android.content.Context;

import com.baidu.browser.core.net.BdCommonHttpNet;
import com.baidu.browser.core.net.BdExpireTime;
import com.baidu.browser.core.net.BdNet;
import com.baidu.browser.core.net.BdNetTask;

import java.util.List;

public abstract class BdMidNightDbHttpTask {

    public interface BdMidNightTaskListener {
        public void onReqeustSuccess(BdNetTask aTask);

        public void onRequestFail(BdNetTask aTask);

        public void onAssetsLoadSuccessed();

        public void onUpdate(List<BdMidNightGridItemModel> aChannels);

        public void onUpGrade();

        public void onCacheLoadSuccess();

        public void onCacheLoadFail();
    }

    /**
     * May be null; every call here checks it first.
     */
    protected BdMidNightTaskListener mListener;

    private BdCommonHttpNet mNet;

    public BdMidNightDbHttpTask(
            Context aContext,
            String aTargetUrl,
            String aCachePath,
            String aAssertFile,
            boolean aCheckHead,
            String aCookie) {
        // The short form passes false for both cared flags and null for the expire time and the
        // preference name.
        this(aContext, aTargetUrl, aCachePath, aAssertFile, aCheckHead, aCookie, false, false, null, null);
    }

    public BdMidNightDbHttpTask(
            Context aContext,
            String aTargetUrl,
            String aCachePath,
            String aAssertFile,
            boolean aCheckHead,
            String aCookie,
            boolean aModifiedCared,
            boolean aExpiredCared,
            BdExpireTime aExpireTime,
            String aPrefName) {
        // The anonymous subclass is the bridge: the net's setup and completion hooks are routed to
        // this object's overridable methods.
        mNet = new BdCommonHttpNet(
                aTargetUrl,
                aCheckHead,
                aCookie,
                aModifiedCared,
                aExpiredCared,
                aExpireTime,
                aContext,
                aPrefName) {

            @Override
            protected void setupNetTask(BdNetTask aNetTask) {
                // If the subclass returns true it has configured the task itself, and the default
                // setup is skipped; the base version here returns false.
                if (!BdMidNightDbHttpTask.this.setupNetTask(aNetTask)) {
                    super.setupNetTask(aNetTask);
                }
            }

            @Override
            public void onNetTaskComplete(BdNet aNet, BdNetTask aTask) {
                // When the net's mIsRightData flag is false, failure is reported without parsing
                // the body.
                if (!mIsRightData) {
                    if (BdMidNightDbHttpTask.this.mListener != null) {
                        BdMidNightDbHttpTask.this.mListener.onRequestFail(aTask);
                    }
                    return;
                }

                try//处理数据
                {
                    // The response bytes are read as UTF-8 and handed to onParse with aNeedCache
                    // false.
                    String result = new String(mBaos.toByteArray(), "utf-8");
                    if (BdMidNightDbHttpTask.this.onParse(aTask, result, false)) {
                        // Headers are saved, then the update check and cache save run, and only
                        // then is success reported, so subclass data is already stored when the
                        // listener hears of it.
                        super.saveHeadFields(aTask);
                        BdMidNightDbHttpTask.this.checkUpdateOrUpgrade();
                        BdMidNightDbHttpTask.this.saveCache();
                        mLoadFromServer = true;
                        if (BdMidNightDbHttpTask.this.mListener != null) {
                            BdMidNightDbHttpTask.this.mListener.onReqeustSuccess(aTask);
                        }
                    } else {
                        if (BdMidNightDbHttpTask.this.mListener != null) {
                            BdMidNightDbHttpTask.this.mListener.onRequestFail(aTask);
                        }
                    }
                    closeStreams();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (BdMidNightDbHttpTask.this.mListener != null) {
                        BdMidNightDbHttpTask.this.mListener.onRequestFail(aTask);
                    }
                }
            }
        };
    }

    public boolean isExpired() {
        return mNet.isExpired();
    }

    public boolean isLoadFromServer() {
        return mNet.isLoadFromServer();
    }

    /**
     * 过期更新
     */
    public boolean updateOnExpired(String aParam) {
        // Passes back whatever the net's start call returns.
        return mNet.startWithProcessedUrl(aParam);
    }

    /**
     * 强制更新
     */
    public void forceUpdate(String aParam) {
        forceUpdate(aParam, null);
    }

    /**
     * aSetting is forwarded unchanged; the one-argument form passes null.
     */
    public void forceUpdate(String aParam, Object aSetting) {
        mNet.forceStartWithProcessUrl(aParam, aSetting);
    }

    public void setListener(BdMidNightTaskListener aListener) {
        mListener = aListener;
    }

    /**
     * Return true only when the content was parsed; false makes the completed request report
     * failure.
     */
    protected abstract boolean onParse(BdNetTask aTask, String aContent, boolean aNeedCache);

    protected boolean onParseSuccess(BdNetTask aTask) {
        return true;
    }

    protected abstract void saveCache();

    protected abstract void checkUpdateOrUpgrade();

    protected boolean setupNetTask(BdNetTask aNetTask) {
        return false;
    }

    public abstract void loadCache();
}
