// Stand-in for the host browser's rss channel page fetcher: POSTs a page request to the server and hands the
// body to its listener; on a failure it tells the list handler so loading can resume.
package com.baidu.browser.rss.core;

import android.os.Handler;

import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.version.BdBrowserPath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class BdRssListNet {

    /**
     * The list handler's "load failed" message: it stops the header and footer loaders, reopens the load gate and
     * shows a toast (rows stored) or the error page (nothing stored).
     */
    public static final int MESSAGE_LOAD_ERROR = 201206;

    private static final int TIMEOUT = 15000;

    private final Handler mHandler;

    private IBdRssDataGetListener mListener;

    public BdRssListNet(Handler aHandler) {
        mHandler = aHandler;
    }

    public void setDataGetListener(IBdRssDataGetListener aListener) {
        mListener = aListener;
    }

    /**
     * Requests a page of aChannelSid: aDir 1 = items newer than aId (0 = the latest page), aDir 0 = items older
     * than aId.
     */
    public void startGetListData(String aChannelSid, int aId, int aNum, int aDir, List<BdRssListItemData> aBlockList,
            String aSidAtt) {
        final byte[] body;
        try {
            body = buildBody(aChannelSid, aId, aNum, aDir, aBlockList, aSidAtt);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        final String url = BdBrowserPath.getInstance().getServerRssListUrl();
        new Thread("BdRssListNet") {
            @Override
            public void run() {
                ByteArrayOutputStream out;
                try {
                    out = post(url, body);
                } catch (IOException e) {
                    out = null;
                }
                if (out == null) {
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_ERROR);
                } else if (mListener != null) {
                    mListener.onGetListData(out);
                }
            }
        }.start();
    }

    private static byte[] buildBody(String aChannelSid, int aId, int aNum, int aDir,
            List<BdRssListItemData> aBlockList, String aSidAtt) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sid", aChannelSid);
        json.put("id", aId);
        json.put("num", aNum);
        json.put("dir", aDir);
        json.put("sidatt", aSidAtt != null ? aSidAtt : "");
        JSONArray blocks = new JSONArray();
        if (aBlockList != null) {
            for (BdRssListItemData item : aBlockList) {
                JSONObject block = new JSONObject();
                block.put("sid", item.getChildSId());
                block.put("index", item.getId());
                blocks.put(block);
            }
        }
        json.put("blockinfo", blocks);
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The whole reply body, or null when the server did not answer 200.
     */
    private static ByteArrayOutputStream post(String aUrl, byte[] aBody) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(aUrl).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setFixedLengthStreamingMode(aBody.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(aBody);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return out;
        } finally {
            conn.disconnect();
        }
    }

    public interface IBdRssDataGetListener {

        void onGetListData(ByteArrayOutputStream aOut);
    }
}
