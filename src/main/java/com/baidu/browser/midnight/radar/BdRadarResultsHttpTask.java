/*
 * Requests radar data over HTTP POST and hands the parsed lists to one listener. The outer object
 * keeps the location query string, the listener and up to three request objects, one per kind:
 * main results, the nearby list, and a nearby entry's result page. Each request owns its BdNet,
 * posts the current location as JSON, buffers response bytes while the status is 200, and parses
 * the buffer by its type when the task completes. Failures reach the listener as a null list for
 * that type. The status flag and the busy flag live on the outer object and are shared by every
 * request.
 */
package com.baidu.browser.midnight.radar;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.browser.bbm.util.BdEncryptor;
import com.baidu.browser.core.net.BdNet;
import com.baidu.browser.core.net.BdNetTask;
import com.baidu.browser.core.net.INetListener;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.framework.util.BdUtils;
import com.baidu.browser.location.BdLocationInfo;
import com.baidu.browser.location.BdLocationManager;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.core.BdRssJsonParse;
import com.baidu.browser.version.BdBrowserPath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取发现雷达的网络类
 * 
 */
public class BdRadarResultsHttpTask {

    /**
     * 发现雷达服务器url
     */
    public static final String NEARPOI_SERVER_URL = "http://radar.example/radar/nearpoi";

    /**
     * 附近列表服务器url
     */
    public static final String NEARRES_SERVER_URL = "http://radar.example/radar/nearres";

    public static final int RES_ERROR = -1;
    /**
     * The only status onNetResponseCode treats as success; any other status makes the request end
     * in an error report.
     */
    public static final int RES_CODE_OK = 200;
    private static final String RADAR_DATA = "data";
    private static final String RADAR_STREAMDATA = "stream_data";
    private static final String RADAR_ENCRYPT = "encrypt";
    /**
     * RESULT and NEARBY_RESULT responses go through getJsonStreamData to onGetItemListData or
     * onGetNearbyResultData; NEARBY responses go through getNearByJsonData to onGetNearbyData.
     */
    public static final int HTTP_TYPE_RESULT = 0;
    public static final int HTTP_TYPE_NEARBY = 1;
    public static final int HTTP_TYPE_NEARBY_RESULT = 2;
    /**
     * Put after "?" on the main-result and nearby URLs; the nearby result page URL does not use
     * it.
     */
    private String mLocation;
    private BdMidNightGetRadarData mGetData;
    /**
     * Written by onNetResponseCode of whichever request reports last, and read on every received
     * chunk and at task completion; volatile so reads see writes made on other threads.
     */
    private volatile boolean mIsGetOk = false;

    /**
     * 获取雷达数据的类
     * 
     */
    public class BdMidNightGetRadarData implements INetListener {
        /**
         * Collects response chunks until onNetTaskComplete decodes them; release sets it to null,
         * so writes and parsing check for null first.
         */
        private ByteArrayOutputStream mRadarOutputStream = new ByteArrayOutputStream();
        /**
         * A BdNet tells its one event listener about every task it runs, so each request has its
         * own, and overlapping requests each hear only their own task.
         */
        private BdNet mNet = new BdNet();
        /**
         * Set by onStart; only chunks from this same task are buffered, and onStop clears it.
         */
        private BdNetTask mTask;
        public String mServerUrl;
        private int mType;

        /**
         * Registers itself on its own BdNet, then posts the location body to mServerUrl with a
         * 10-second connect timeout. An empty URL sends nothing and no callback follows; an
         * exception is only printed, so the listener also hears nothing then.
         */
        public void onStart() {
            mNet.setEventListener(this);
            try {
                if (!TextUtils.isEmpty(mServerUrl)) {
                    mTask = mNet.obtainTask(BdUtils.processUrl(mServerUrl));
                    mTask.setMethod(BdNet.HttpMethod.METHOD_POST);
                    mTask.setConnectionTimeOut(10 * 1000);
                    mTask.addHeaders("accept-encoding", "gzip,deflate");
                    mTask.addHeaders("Connection", "Keep-Alive");
                    mTask.addHeaders("Content-Type", "application/x-www-form-urlencoded");
                    // Passing null leaves out "blockinfo", so the body carries only the user's
                    // location.
                    byte[] body = getBodyOutput(null);
                    mTask.setContent(body);
                    mTask.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setServerUrl(String aUrl) {
            mServerUrl = aUrl;
        }

        /**
         * Stops and forgets the task; the buffer and listener registration stay, so onStart can
         * run again.
         */
        public void onStop() {
            if (mTask != null) {
                mTask.stop();
                mTask = null;
            }
        }

        /**
         * Detaches from BdNet before stopping the task, then empties and drops the buffer; after
         * this no response data is buffered or parsed for this object.
         */
        public void release() {
            mNet.setEventListener(null);
            onStop();
            if (mRadarOutputStream != null) {
                try {
                    mRadarOutputStream.reset();
                    mRadarOutputStream.flush();
                    mRadarOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mRadarOutputStream = null;
            }
        }

        /**
         * 获取Post的byte[]内容
         * 
         * @param aList
         * @return
         */
        public byte[] getBodyOutput(final List<BdRssListItemData> aList) {
            // Builds {"userinfo":{...}} with city, x as latitude, y as longitude and the
            // coordinate type; with no known location userinfo is {}. A non-null list adds
            // "blockinfo" with one {"sid","index"} object per item, so an empty list gives [].
            // Example: one item with child SId s1 and id 7 adds
            // "blockinfo":[{"sid":"s1","index":7}]. The string is encoded with the platform
            // default charset; null comes back only when a put throws JSONException, for example
            // on a NaN coordinate.
            byte[] bodyByte = null;

            try {
                JSONObject jsonUserInof = new JSONObject();
                JSONObject jsonCity = new JSONObject();
                String city = "";
                String coorType = "";
                double x = 0;
                double y = 0;
                BdLocationInfo location = BdLocationManager.getInstance().getLocation();
                if (location != null) {
                    city = location.getCity();
                    // A null city becomes an empty string so "city" is always written;
                    // JSONObject.put with a null value would remove the key instead.
                    city = (city == null) ? "" : city;
                    coorType = location.getCoorType();
                    x = location.getLatitude();
                    y = location.getLongitude();
                    jsonCity.put("city", city);
                    jsonCity.put("x", x);
                    jsonCity.put("y", y);
                    jsonCity.put("type", coorType);
                }
                jsonUserInof.put("userinfo", jsonCity);
                if (aList != null) {
                    JSONArray blockJsonArray = new JSONArray();
                    JSONObject jsonBlock;
                    for (BdRssListItemData item : aList) {
                        jsonBlock = new JSONObject();
                        jsonBlock.put("sid", item.getChildSId());
                        jsonBlock.put("index", item.getId());
                        blockJsonArray.put(jsonBlock);
                    }
                    jsonUserInof.put("blockinfo", blockJsonArray);
                }
                String body = jsonUserInof.toString();
                if (!TextUtils.isEmpty(body)) {
                    bodyByte = body.getBytes();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bodyByte;
        }

        public void setType(int aType) {
            mType = aType;
        }

        /**
         * Only clears the busy flag; parsing waits for onNetTaskComplete.
         */
        public void onNetDownloadComplete(BdNet aNet) {
            onNetComplete();
        }

        /**
         * Clears the busy flag and reports a null list for this request's type.
         */
        public void onNetDownloadError(BdNet aNet, BdNetTask aTask, BdNet.NetError aError,
                int aErrorCode) {
            onNetComplete();
            notifyDataError(mType);
        }

        /**
         * While the status flag is false every incoming chunk triggers another error report, so a
         * failed response arriving in several chunks can notify the listener several times.
         */
        public void onNetReceiveData(BdNet aNet, BdNetTask aTask, byte[] aData, int aLength) {
            if (!mIsGetOk) {
                // 如果返回码不合法，中断
                onNetComplete();
                notifyDataError(mType);
            } else {
                // Chunks belonging to any other task are ignored.
                if (mTask.equals(aTask)) {
                    if (mRadarOutputStream != null) {
                        mRadarOutputStream.write(aData, 0, aLength);
                    }
                }
            }
        }

        public void onNetReceiveHeaders(BdNet aNet, BdNetTask aTask) {

        }

        public boolean onNetRedirect(BdNet aNet, BdNetTask aTask, int aRedirectCount) {
            return false;
        }

        /**
         * Records whether the status was 200; on any other status it also clears the busy flag,
         * and the error reaches the listener later from onNetReceiveData or onNetTaskComplete.
         * Example: 404 sets the flag false, so completion reports a null list.
         */
        public void onNetResponseCode(BdNet aNet, BdNetTask aTask, int aResponseCode) {
            if (aResponseCode != RES_CODE_OK) {
                // 如果返回码不合法，中断
                mIsGetOk = false;
                onNetComplete();
            } else {
                mIsGetOk = true;
            }
        }

        public void onNetStateChanged(BdNet aNet, BdNetTask aTask, BdNet.NetState aState, int aStateValue) {

        }

        /**
         * Decodes the whole buffer as UTF-8, sends NEARBY to getNearByJsonData and other types to
         * getJsonStreamData, which report their own parse errors, then empties the buffer. A
         * non-200 status or a released buffer yields a null list instead.
         */
        public void onNetTaskComplete(BdNet aNet, BdNetTask aTask) {
            onNetComplete();
            if (mIsGetOk && mRadarOutputStream != null) {
                try {
                    if (mType == HTTP_TYPE_NEARBY) {
                        getNearByJsonData(new String(mRadarOutputStream.toByteArray(), "UTF-8"));
                    } else {
                        getJsonStreamData(new String(mRadarOutputStream.toByteArray(), "UTF-8"));
                    }
                    // close has no effect on a ByteArrayOutputStream, so reset is what empties it.
                    mRadarOutputStream.reset();
                    mRadarOutputStream.flush();
                    mRadarOutputStream.close();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                notifyDataError(mType);
            }
        }

        public void onNetTaskStart(BdNet aNet, BdNetTask aTask) {

        }

        public void onNetUploadComplete(BdNet aNet, BdNetTask aTask) {
        }

        public void onNetUploadData(BdNet aNet, BdNetTask aTask, int aUploaded, int aTotal) {
        }

        /**
         * 把网络返回内容转换为发现列表JSON
         * 
         * @param aData
         */
        public void getNearByJsonData(String aData) {
            // Each entry goes through BdRadarDataPaser.parseNearbyItem and null results are
            // dropped; unlike getJsonStreamData, an empty result is still delivered as an empty
            // list rather than as an error.
            try {
                JSONObject jsonData = new JSONObject(aData);
                JSONArray nearbyData = null;
                // If "data" is missing, parsing ends without a list and without an error reaching
                // the listener. Malformed JSON or a non-object entry is reported as an error.
                if (jsonData.has(RADAR_DATA)) {
                    // getJSONArray throws if "data" is not an array, which the catch turns into an
                    // error report.
                    nearbyData = jsonData.getJSONArray(RADAR_DATA);
                }
                if (nearbyData != null) {
                    List<BdRadarNearbyItemData> nearbylist = new ArrayList<BdRadarNearbyItemData>();
                    for (int i = 0; i < nearbyData.length(); i++) {
                        BdRadarNearbyItemData listitem = BdRadarDataPaser
                                .parseNearbyItem((JSONObject)nearbyData.get(i));
                        if (listitem != null) {
                            nearbylist.add(listitem);
                        }
                    }
                    if (mListener != null) {
                        mListener.onGetNearbyData(nearbylist);
                    }
                }
            } catch (Exception e) {
                BdLog.printStackTrace(e);
                notifyDataError(mType);
            }
        }

        /**
         * 把网络返回内容转换为雷达列表JSON
         * 
         * @param aData
         */
        public void getJsonStreamData(String aData) {
            // Expects {"data":{"stream_data":[...]}}. An entry carrying "encrypt" has that string
            // run through BdEncryptor.decrypBase64WithURLDecode and parsed as a JSON object; other
            // entries are parsed as they are. Missing "data" or "stream_data", or no parsed item
            // at all, ends in an error report.
            try {
                JSONObject jsonData = new JSONObject(aData);
                JSONObject radarData = null;
                JSONArray radarStreamData = null;
                if (jsonData.has(RADAR_DATA)) {
                    radarData = jsonData.getJSONObject(RADAR_DATA);
                }
                if (radarData != null) {
                    if (radarData.has(RADAR_STREAMDATA)) {
                        radarStreamData = radarData.getJSONArray(RADAR_STREAMDATA);
                        List<BdRssListItemData> rsslist = new ArrayList<BdRssListItemData>();
                        for (int i = 0; i < radarStreamData.length(); i++) {
                            JSONObject itemData = (JSONObject)radarStreamData.get(i);
                            BdRssListItemData rsslistitem = null;
                            if (itemData.has(RADAR_ENCRYPT)) {
                                String data = itemData.getString(RADAR_ENCRYPT);
                                data = BdEncryptor.decrypBase64WithURLDecode(data);
                                // A null or empty decrypted string leaves this entry out of the
                                // list.
                                if (data != null && !TextUtils.isEmpty(data)) {
                                    rsslistitem = BdRssJsonParse.parseItem(new JSONObject(data));
                                    if (rsslistitem != null) {
                                        // Items in category 6 or 1 get channel SId "Radar-Image";
                                        // other categories keep what parseItem set.
                                        if (rsslistitem.getCategoryid() == 6) {
                                            rsslistitem
                                                    .setChannelSId("Radar-Image");
                                        } else if (rsslistitem.getCategoryid() == 1) {
                                            rsslistitem
                                                    .setChannelSId("Radar-Image");
                                        }
                                    }
                                }
                            } else {
                                rsslistitem = BdRssJsonParse.parseItem(itemData);
                                if (rsslistitem != null) {
                                    if (rsslistitem.getCategoryid() == 6) {
                                        rsslistitem.setChannelSId("Radar-Image");
                                    } else if (rsslistitem.getCategoryid() == 1) {
                                        rsslistitem.setChannelSId("Radar-Image");
                                    }
                                }
                            }
                            if (rsslistitem != null) {
                                rsslist.add(rsslistitem);
                            }
                        }
                        // With no listener nothing is delivered or reported. onNetTaskComplete
                        // never sends NEARBY here, so the else branch serves NEARBY_RESULT.
                        if (mListener != null) {
                            if (rsslist != null && rsslist.size() > 0) {
                                if (mType == HTTP_TYPE_RESULT) {
                                    mListener.onGetItemListData(rsslist);
                                } else {
                                    mListener.onGetNearbyResultData(rsslist);
                                }
                            } else {
                                notifyDataError(mType);
                            }
                        }
                    } else {
                        notifyDataError(mType);
                    }
                } else {
                    notifyDataError(mType);
                }
            } catch (Exception e) {
                // Malformed JSON, or an entry that is not an object, is reported as an error.
                e.printStackTrace();
                notifyDataError(mType);
            }
        }
    }

    private BdMidNightGetRadarData mGetNearbyData;
    private BdMidNightGetRadarData mGetNearbyResultData;
    /**
     * Guards only startGetData; cleared by any request's completion or error and by the 3-second
     * timer.
     */
    private boolean mIsGettingdata = false;

    /**
     * 构造
     * 
     * @param aLocation
     */
    public BdRadarResultsHttpTask(String aLocation) {
        mLocation = aLocation;
    }

    /**
     * 设置请求网络所需要的参数
     * 
     * @param aLocation
     */
    public void setAddressParam(String aLocation) {
        mLocation = aLocation;
    }

    private Handler mResetHandler;
    private Runnable mResetRunnable;

    /**
     * 开始获取数据
     */
    public void startGetData() {
        // A call while the flag is set is dropped without a callback. The main-looper timer clears
        // the flag after 3 seconds even if the request is still running, and each accepted call
        // restarts it. Example: if the first request is still running, calls at 0 s and 1 s start
        // one request and a call at 3.5 s starts another.
        if (!mIsGettingdata) {
            if (mResetHandler == null) {
                mResetHandler = new Handler(Looper.getMainLooper());
            }
            if (mResetRunnable == null) {
                mResetRunnable = new Runnable() {
                    public void run() {
                        onNetComplete();
                    }
                };
            }
            mResetHandler.removeCallbacks(mResetRunnable);
            mResetHandler.postDelayed(mResetRunnable, 3 * 1000);
            mIsGettingdata = true;
            // Each accepted call builds a new request with its own BdNet; mGetData keeps only the
            // newest.
            mGetData = new BdMidNightGetRadarData();

            mGetData.setServerUrl(BdBrowserPath.getInstance().getServerRadarUrl() + "?"
                    + mLocation);
            mGetData.setType(HTTP_TYPE_RESULT);
            mGetData.onStart();
        }
    }

    /**
     * 获取附近列表
     */
    public void startGetNearbyData() {
        // No busy guard here: each call starts a new request, mGetNearbyData holds only the
        // newest, and its completion also clears the main busy flag.
        mGetNearbyData = new BdMidNightGetRadarData();
        mGetNearbyData.setServerUrl(BdBrowserPath.getInstance().getServerRadarNearUrl() + "?"
                + mLocation);
        mGetNearbyData.setType(HTTP_TYPE_NEARBY);
        mGetNearbyData.onStart();
    }

    /**
     * 获取附近列表子页面的数据
     * 
     * @param aItemData
     */
    public void startGetNearbyResultData(BdRadarNearbyItemData aItemData) {
        // Entries without a path start nothing. The base is the radar URL cut at the first
        // "/radar/nearres", so that URL must contain this segment: otherwise indexOf gives -1 and
        // substring throws. Example: base "host/radar/nearres" with path "/p/1" gives "host/p/1".
        if (aItemData != null && !TextUtils.isEmpty(aItemData.getPath())) {
            mGetNearbyResultData = new BdMidNightGetRadarData();
            String serverUrl = BdBrowserPath.getInstance().getServerRadarUrl();
            int pos = serverUrl.indexOf("/radar/nearres");
            serverUrl = serverUrl.substring(0, pos);
            mGetNearbyResultData.setServerUrl(serverUrl + aItemData.getPath());
            mGetNearbyResultData.setType(HTTP_TYPE_NEARBY_RESULT);
            mGetNearbyResultData.onStart();
        }

    }

    /**
     * 释放资源
     */
    public void release() {
        // Clearing the listener makes later callbacks and notifyDataError calls deliver nothing.
        // The busy flag and any pending 3-second timer are left as they are.
        try {
            // Each request runs on its own BdNet, so each is stopped by its own release.
            if (mGetData != null) {
                mGetData.release();
            }
            if (mGetNearbyData != null) {
                mGetNearbyData.release();
            }
            if (mGetNearbyResultData != null) {
                mGetNearbyResultData.release();
            }
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rss 网络回调
     * 
     */
    public interface IBdRadarDataGetListener {
        /**
         * 主要列表。
         * 
         * @param aItemList
         */
        void onGetItemListData(List<BdRssListItemData> aItemList);

        /**
         * 发现列表的数据
         * 
         * @param aList
         */
        void onGetNearbyData(List<BdRadarNearbyItemData> aList);

        /**
         * 发现列表子页面的数据
         * 
         * @param aList
         */
        void onGetNearbyResultData(List<BdRssListItemData> aList);
    }

    /**
     * A null list passed to any callback means that request failed.
     */
    private IBdRadarDataGetListener mListener;

    /**
     * 设置数据监听
     * 
     * @param aListener
     */
    public void setDataGetListener(IBdRadarDataGetListener aListener) {
        mListener = aListener;
    }

    /**
     * Called from every request type and from the reset timer, so a nearby request finishing also
     * reopens startGetData.
     */
    private void onNetComplete() {
        mIsGettingdata = false;
    }

    /**
     * Maps a request type to its callback with a null list; an unknown type or a missing listener
     * does nothing.
     */
    public void notifyDataError(int aType) {
        if (mListener != null) {
            if (aType == HTTP_TYPE_RESULT) {
                mListener.onGetItemListData(null);
            } else if (aType == HTTP_TYPE_NEARBY) {
                mListener.onGetNearbyData(null);
            } else if (aType == HTTP_TYPE_NEARBY_RESULT) {
                mListener.onGetNearbyResultData(null);
            }
        }
    }

}
