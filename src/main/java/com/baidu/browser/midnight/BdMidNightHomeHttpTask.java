/*
 * Fetches the midnight channel grid from the server, falls back to the local database or a bundled
 * asset, and merges the result into the shared BdMidNightHomeModel. setupNetTask posts a JSON body
 * with the model's current channel version and every known boys/girls channel (sid and index).
 * onParse then fills the scratch fields (mTmpVersion, prefixes, mTmpBoys, mTmpGirls).
 * checkUpdateOrUpgrade consumes that scratch state, so it must run after a successful parse. It
 * either replaces the stored channel set when the remote version is newer or patches the existing
 * entries in place, writing to the database through BdMidNightSqlDao and notifying mListener.
 */
package com.baidu.browser.midnight;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.browser.core.net.BdExpireTime;
import com.baidu.browser.core.net.BdNet;
import com.baidu.browser.core.net.BdNetTask;
import com.baidu.browser.core.util.BdJsonUtils;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.framework.util.BdUtils;
import com.baidu.browser.version.BdBrowserPath;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BdMidNightHomeHttpTask extends BdMidNightDbHttpTask {
    private static final String MIDNIGHT_RESPONSE_LIST = "resp";
    private static final String MIDNIGHT_DATA = "data";
    
    private static final String MIDNIGHT_ERROR = "error";
    private static final String MIDNIGHT_ERRORNO = "errno";
    private static final String MIDNIGHT_FINGERPRINT = "fingerprint";
    
    private static final String FIELD_SEX_TYPE = "night_type";
    private static final String FIELD_SEX_LIST = "list";
    
    private static final String FIELD_CHANNEL_ID = "sid";
    private static final String FIELD_CHANNEL_NAME = "name";
    private static final String FIELD_CHANNEL_TYPE = "type";
    private static final String FIELD_CHANNEL_IMG = "img";
    private static final String FIELD_CHANNEL_NEWNUM = "new";
    private static final String FIELD_CHANNEL_INDEX = "index";
    
    private static final String FIELD_IMG_PREFIX = "img_prefix";
    private static final String FIELD_IMG_FC_PREFIX = "img_fc_prefix";
    
 // for payload request
    private static final String FIELD_REQ = "req";
    private static final String MIDNIGHT_VERSION = "ver";
    
    private BdMidNightHomeModel mModel;
    
    private static final String ASSERT_FILE = "midnight_home.dat";
    private static final String CACHE_PATH = "";
    private static final String COOKIE = "Server=flyflow";
    
    private static final String PREF_NAME = "ff_midnight_expand";
    
    private static final int K_LENGTH = 1024;
    
    private static final String EMPTY_POST_BODY = "[]";
    private static final long DEFAULT_EXPIRE_MILLIS = 10 * 60 * 1000L;
    private static final long MIN_EXPIRE_MILLIS = 8 * 60 * 1000L;
    private static final long MAX_EXPIRE_MILLIS = 30 * 60 * 1000L;
    
    /**
     * Filled by onParse when present in the response; this class only logs them.
     */
    private String fingerprint = "";
    private String errorinfo = "";
    private int errorno;
    
    /**
     * Scratch state from the most recent parse. parseItem stamps the version and prefixes onto
     * every item, and checkUpdateOrUpgrade compares and merges these values into mModel.
     */
    private int mTmpVersion;
    protected String mTmpImgPrefix;
    protected String mTmpImgFCPrefix;
    private List<BdMidNightGridItemModel> mTmpBoys;
    private List<BdMidNightGridItemModel> mTmpGirls;
    
    private Context mContext;
    /**
     * Lives as long as the task. loadAssets empties it and then writes the asset into it.
     */
    private ByteArrayOutputStream mBaos;
    /**
     * Wraps mBaos, so bytes written through it land in mBaos.
     */
    private DataOutputStream mDos;
    
    public BdMidNightHomeHttpTask(Context aContext, BdMidNightHomeModel aModel) {
        // Cache policy: a 10 minute default expiry, clamped to the 8 to 30 minute range.
        super(aContext,
                BdUtils.processUrl(BdBrowserPath.getInstance().getServerMidNightListUrl()),
                CACHE_PATH,
                ASSERT_FILE,
                false, 
                COOKIE,
                true,
                true,
                new BdExpireTime(DEFAULT_EXPIRE_MILLIS, MIN_EXPIRE_MILLIS, MAX_EXPIRE_MILLIS),
                PREF_NAME);
        this.mModel = aModel;
        mContext = aContext;
        mBaos = new ByteArrayOutputStream();
        mDos = new DataOutputStream(mBaos);
    }

    public BdMidNightHomeHttpTask(Context aContext, String aTargetUrl,
            String aCachePath, String aAssertFile, boolean aCheckHead,
            String aCookie) {
        // Passes the given settings straight to the parent. Like the other constructor, it
        // prepares the asset read buffer.
        super(aContext, aTargetUrl, aCachePath, aAssertFile, aCheckHead, aCookie);
        mContext = aContext;
        mBaos = new ByteArrayOutputStream();
        mDos = new DataOutputStream(mBaos);
    }

    @Override
    protected boolean setupNetTask(BdNetTask aNetTask) {
        
        // Request is a POST whose body is the JSON built by formRequestBody from the current model
        // lists; returning true lets the task proceed.
        aNetTask.setMethod(BdNet.HttpMethod.METHOD_POST);
        aNetTask.addHeaders("Connection", "Keep-Alive");
        aNetTask.addHeaders("Content-Type", "application/x-www-form-urlencoded");
        byte[] body = formRequestBody();
        aNetTask.setContent(body);
        String bodyText = new String(body);
        BdLog.d("zyb: request url: " + aNetTask.getUrl());
        BdLog.d("zyb: request body: " + bodyText);
        return true;
    }

    @Override
    protected boolean onParse(BdNetTask aTask, String aData, boolean aIsForCacheParsing) {
        boolean result = false;
        try {
            BdLog.v("zyb: response body: " + aData);
            JSONObject wholeJsonObject = new JSONObject(aData);
            // Each top-level field is optional; a missing one leaves the value from the previous
            // parse in place.
            if (wholeJsonObject.has(MIDNIGHT_ERROR)) {
                errorinfo = wholeJsonObject.getString(MIDNIGHT_ERROR); 
            }
            if (wholeJsonObject.has(MIDNIGHT_ERRORNO)) {
                errorno = wholeJsonObject.getInt(MIDNIGHT_ERRORNO);
            }
            if (wholeJsonObject.has(MIDNIGHT_FINGERPRINT)) {
                fingerprint = wholeJsonObject.getString(MIDNIGHT_FINGERPRINT);
            }
            BdLog.d("zyb: errorinfo = " + errorinfo + " , errorno = " + errorno + " , fingerprint = " + fingerprint);
            
            // If "data" is absent, dataObject stays null, parseSexData's dereference throws inside
            // its own catch, and the parse reports false.
            JSONObject dataObject = null;
            if (wholeJsonObject.has(MIDNIGHT_DATA)) {
                dataObject = wholeJsonObject.getJSONObject(MIDNIGHT_DATA);
            }
            result = parseSexData(dataObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private boolean parseSexData(JSONObject dataObject) {
        boolean result = false;
        try {
            // Fresh lists on every parse, so items from an earlier response never leak into this
            // one.
            mTmpBoys = new ArrayList<BdMidNightGridItemModel>();
            mTmpGirls = new ArrayList<BdMidNightGridItemModel>();
            if (dataObject.has(MIDNIGHT_VERSION)) {
                mTmpVersion = dataObject.getInt(MIDNIGHT_VERSION);
            }
            // The prefixes are read before the "resp" array is parsed, because parseItem copies
            // them onto each item; if a key is missing, the value from the last parse is reused.
            if (dataObject.has(FIELD_IMG_PREFIX)) {
                mTmpImgPrefix = dataObject.getString(FIELD_IMG_PREFIX);
            }
            if (dataObject.has(FIELD_IMG_FC_PREFIX)) {
                mTmpImgFCPrefix = dataObject.getString(FIELD_IMG_FC_PREFIX);
            }
            // A missing "resp" array still counts as success and still sets the remote version. A
            // failing group returns false before the model is touched.
            if (dataObject.has(MIDNIGHT_RESPONSE_LIST)) {
                JSONArray responseArray = dataObject.getJSONArray(MIDNIGHT_RESPONSE_LIST);
                if (responseArray != null) {
                    result = parseResPonseArray(responseArray);
                    if (!result) {
                        return false;
                    }
                }
            }
            mModel.setRemoteVersion(mTmpVersion);
            result = true;
        } catch (Exception e) {}
        return result;
    }
    
    private boolean parseResPonseArray(JSONArray aArray) {
        boolean result = false;
        
        int length = aArray.length();
        // Stops at the first group that fails. Items already added to mTmpBoys/mTmpGirls by
        // earlier groups stay there.
        for (int i=0; i< length; i++) {
            JSONObject jSexObject;
            try {
                jSexObject = aArray.getJSONObject(i);
                result = parseItems(jSexObject);
                if (!result) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
    
    private boolean parseItems(JSONObject aJsonObject) {
        boolean result = false;
        try {
            // Succeeds only when "night_type" is present. A type other than "boys" or "girls", or
            // a group without "list", is skipped but still returns true.
            if (aJsonObject.has(FIELD_SEX_TYPE)) {
                String sex = aJsonObject.getString(FIELD_SEX_TYPE);
                if (sex.equals("boys")) {
                    if (aJsonObject.has(FIELD_SEX_LIST)) {
                        JSONArray boys = aJsonObject.getJSONArray(FIELD_SEX_LIST);
                        int l = boys.length();
                        for (int i=0 ; i<l ;i++) {
                            JSONObject jObject = boys.getJSONObject(i);
                            BdMidNightGridItemModel model = parseItem(jObject);
                            model.setSexType("boys");
                            // Position is the item's index within its own group's list as
                            // received, e.g. the third boys entry gets 2.
                            model.setPostion(i);
                            mTmpBoys.add(model);
                        }
                    }
                } else if (sex.equals("girls")) {
                    if (aJsonObject.has(FIELD_SEX_LIST)) {
                        JSONArray girls = aJsonObject.getJSONArray(FIELD_SEX_LIST);
                        int l = girls.length();
                        for (int i=0 ; i<l ;i++) {
                            JSONObject jObject = girls.getJSONObject(i);
                            BdMidNightGridItemModel model = parseItem(jObject);
                            model.setSexType("girls");
                            model.setPostion(i);
                            mTmpGirls.add(model);
                        }
                    }
                }
                result = true;
            }
        } catch (Exception e) {}
        return result;
    }
    
    private BdMidNightGridItemModel parseItem(JSONObject aObject) throws JSONException {
        BdMidNightGridItemModel model = new BdMidNightGridItemModel();
        // Each field is optional; absent keys leave the model's defaults untouched.
        if (aObject.has(FIELD_CHANNEL_ID)) {
            String id = aObject.getString(FIELD_CHANNEL_ID);
            model.setSid(id);
        }
        if (aObject.has(FIELD_CHANNEL_NAME)) {
            String name = aObject.getString(FIELD_CHANNEL_NAME);
            model.setName(name);
        }
        if (aObject.has(FIELD_CHANNEL_TYPE)) {
            String type = aObject.getString(FIELD_CHANNEL_TYPE);
            model.setType(type);
        }
        if (aObject.has(FIELD_CHANNEL_IMG)) {
            String img = aObject.getString(FIELD_CHANNEL_IMG);
            model.setPicUrl(img);
        }
        if (aObject.has(FIELD_CHANNEL_NEWNUM)) {
            long reNew = aObject.getLong(FIELD_CHANNEL_NEWNUM);
            model.setReNew(reNew);
        }
        if (aObject.has(FIELD_CHANNEL_INDEX)) {
            long index = aObject.getLong(FIELD_CHANNEL_INDEX);
            model.setRemoteIndex(index);
        }
        // Group-wide values come from the enclosing parse, not from the item object itself.
        model.setImgPrefix(mTmpImgPrefix);
        model.setImgFCPrefix(mTmpImgFCPrefix);
        model.setChannelVersion(mTmpVersion);
        return model;
    }
    
    private byte[] formRequestBody() {
        String ver = BdJsonUtils.formKeyValue(MIDNIGHT_VERSION, String.valueOf(mModel.getChannelVersion()));
        String reqbody = buildJsonReq();
        // Shape: "{" + ver pair + "," + "\"req\":[" + boys group + "," + girls group + "]}". Both
        // groups are always present, even when their lists are empty.
        String requestJson = "{" + ver + "," + reqbody + "}";
        byte[] bodyBytes = null;
        try {
            bodyBytes = requestJson.getBytes("utf-8");   
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure the server gets the literal "[]" instead of the request
            // object.
            bodyBytes = EMPTY_POST_BODY.getBytes();
        }
        return bodyBytes;
    }
    
    private String buildJsonReq() {
        String arr = buildJsonarr();
        return "\"" + FIELD_REQ + "\"" + ":" + "[" + arr + "]";
    }
    
    private String buildJsonarr() {
        return buildBoys() + "," + buildGirls();
    }
    
    private String buildBoys() {
        StringBuilder boyBuilder = new StringBuilder();
        boyBuilder.append('{');
        String type = BdJsonUtils.formKeyValue(FIELD_SEX_TYPE, "boys");
        boyBuilder.append(type);
        boyBuilder.append(",");
        
        boyBuilder.append("\"" + FIELD_SEX_LIST + "\":[");
        // A null model list yields an empty "list":[] array.
        if (mModel.getBoysList() != null) {
            int n = mModel.getBoysList().size();
            List<BdMidNightGridItemModel> boys = mModel.getBoysList();
            for (int i=0; i< n; i++) {
                StringBuilder item = new StringBuilder();
                item.append('{');
                item.append(BdJsonUtils.formKeyValue(FIELD_CHANNEL_ID, boys.get(i).getSid()));
                item.append(',');
                item.append(BdJsonUtils.formKeyValue(FIELD_CHANNEL_INDEX, String.valueOf(boys.get(i).getRemoteIndex())));
                item.append('}');
                // The comma goes after every item but the last: with n = 3, items 0 and 1 get one
                // and item 2 does not.
                if (i < n-1) {
                    item.append(',');
                }
                boyBuilder.append(item);
            }
        }
        boyBuilder.append(']');
        boyBuilder.append('}');
        return boyBuilder.toString();
    }
    
    private String buildGirls() {
        StringBuilder girlBuilder = new StringBuilder();
        girlBuilder.append('{');
        String type = BdJsonUtils.formKeyValue(FIELD_SEX_TYPE, "girls");
        girlBuilder.append(type);
        girlBuilder.append(",");
        
        girlBuilder.append("\"" + FIELD_SEX_LIST + "\":[");
        // Same layout as buildBoys, built from the model's girls list under night_type "girls".
        if (mModel.getGirlsList() != null) {
            int n = mModel.getGirlsList().size();
            List<BdMidNightGridItemModel> girls = mModel.getGirlsList();
            for (int i=0; i< n; i++) {
                StringBuilder item = new StringBuilder();
                item.append('{');
                item.append(BdJsonUtils.formKeyValue(FIELD_CHANNEL_ID, girls.get(i).getSid()));
                item.append(',');
                item.append(BdJsonUtils.formKeyValue(FIELD_CHANNEL_INDEX, String.valueOf(girls.get(i).getRemoteIndex())));
                item.append('}');
                if (i < n-1) {
                    item.append(',');
                }
                girlBuilder.append(item);
            }
        }
        girlBuilder.append(']');
        girlBuilder.append('}');
        return girlBuilder.toString();
    }
    
    
    @Override
    public void loadCache() {
        // Database rows take priority. The asset is read only when the query returns null or no
        // rows.
        List<BdMidNightGridItemModel> models = BdMidNightSqlDao.queryMidNightAllItems();
        if (models != null && models.size() > 0) {
            // All cached rows are taken to share one version, so the first row's version becomes
            // the model's.
            mModel.setChannelVersion(models.get(0).getChannelVersion());
            loadCacheBoysAndGirls(models);
            // The model receives the same list objects held in mTmpBoys/mTmpGirls, not copies.
            mModel.setBoysList(mTmpBoys);
            mModel.setGirlsList(mTmpGirls);
            if (mListener != null) {
                mListener.onCacheLoadSuccess();
            }
        } else {
            BdLog.v("zyb: midnight load cache error!, begin to load assert");
            loadAssets();
            if (mListener != null) {
                mListener.onCacheLoadFail();
            }
        }
    }
    
    private void loadAssets() {
        InputStream is = null;
        try {
            is = mContext.getAssets().open(ASSERT_FILE);
            if (is != null) {
                byte[] buffer = new byte[K_LENGTH];
                int len = -1;
                // Reset first so a previous asset read does not prefix this one. The file is then
                // read in 1 KB chunks.
                mBaos.reset();
                while ((len = is.read(buffer)) != -1) {
                    mDos.write(buffer, 0, len);
                }
                String asset = new String(mBaos.toByteArray(), "utf-8");
                // Parsed with a null task and the cache flag set, through the same path as a
                // network response.
                boolean result = onParse(null, asset, true);
                if (!result) {
                    mListener.onCacheLoadFail();
                } else {
                    
                  // check update  or upgrade
                    checkUpdateOrUpgrade();
                    
                    mListener.onAssetsLoadSuccessed();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } 
          
    }
    
    @Override
    protected void checkUpdateOrUpgrade() {
        // Strictly greater means upgrade. For example, remote 5 against local 4 upgrades, while 5
        // against 5 (or lower) only updates.
        if (mTmpVersion > mModel.getChannelVersion()) {
            upgrade();
        } else {
            update();
        }
    }
    
    private synchronized void upgrade() {
        if (mTmpBoys != null) {
            for (BdMidNightGridItemModel boy : mTmpBoys) {
                // Matching is by sid plus sex type against the model's current list. A match
                // carries over the user's local index and passes its renew count to addReNew.
                BdMidNightGridItemModel oldBoy = findModelBySid(boy.getSid(), boy.getSexType(), mModel.getBoysList());
                if (oldBoy != null) {
                    boy.setLocalIndex(oldBoy.getLocalIndex());
                    boy.addReNew(oldBoy.getReNew());
                }
            }
        }
        if (mTmpGirls != null) {
            for (BdMidNightGridItemModel girl : mTmpGirls) {
                BdMidNightGridItemModel oldGirl = findModelBySid(girl.getSid(), girl.getSexType(), mModel.getGirlsList());
                if (oldGirl != null) {
                    girl.setLocalIndex(oldGirl.getLocalIndex());
                    girl.addReNew(oldGirl.getReNew());
                }
            }
        }
        List<BdMidNightGridItemModel> allList = new ArrayList<BdMidNightGridItemModel>();
        allList.addAll(mTmpBoys);
        allList.addAll(mTmpGirls);
        // Insert before delete. parseItem stamped every new row with mTmpVersion, which is
        // strictly greater here, so deleting by the old version removes only the previous rows.
        BdMidNightSqlDao.insertMidNightList(allList);
        BdMidNightSqlDao.delMidNightListItemsByVersion(mModel.getChannelVersion());
        
        mModel.setBoysList(mTmpBoys);
        mModel.setGirlsList(mTmpGirls);
        // Lists and version are switched only after the database holds the new set.
        mModel.setChannelVersion(mTmpVersion);
        
        if (mListener != null) {
            mListener.onUpGrade();
        }
        
    }
    
    private synchronized void update() {
        // Only channels already in the model are touched, and responses for unknown sids are
        // dropped. The existing model objects are mutated in place, so the model's lists reflect
        // the changes without being replaced.
        List<BdMidNightGridItemModel> updatedList = new ArrayList<BdMidNightGridItemModel>();
        if (mTmpBoys != null) {
            for (BdMidNightGridItemModel boy : mTmpBoys) {
                BdMidNightGridItemModel oldBoy = findModelBySid(boy.getSid(), boy.getSexType(), mModel.getBoysList());
                if (oldBoy != null) {
                    copyMode(boy, oldBoy);
                    updatedList.add(oldBoy);
                }
            }
        }
        if (mTmpGirls != null) {
            for (BdMidNightGridItemModel girl : mTmpGirls) {
                BdMidNightGridItemModel oldGirl = findModelBySid(girl.getSid(), girl.getSexType(), mModel.getGirlsList());
                if (oldGirl != null) {
                    copyMode(girl, oldGirl);
                    updatedList.add(oldGirl);
                }
            }
        }
        BdMidNightSqlDao.updateMidNightList(updatedList);
        
        if (mListener != null) {
            mListener.onUpdate(updatedList);
        }
    }
    
    private BdMidNightGridItemModel findModelBySid(String aSid, String aSexType, List<BdMidNightGridItemModel> aList) {
        BdMidNightGridItemModel model = null;
        // Returns the first entry whose sid and sex type both match. It returns null for an empty
        // aSid or a null list, and it skips entries with an empty sid or sex type.
        if (aList != null && aList.size() >= 0) {
            if (!TextUtils.isEmpty(aSid)) {
                for (BdMidNightGridItemModel m : aList) {
                    String sid = m.getSid();
                    String sexType = m.getSexType();
                    if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(sexType)) {
                        if (sid.equals(aSid) && sexType.equals(aSexType)) {
                            model = m;
                            break;
                        }
                    } 
                }
            }
        }
        return model;
    }
    
    private void copyMode(BdMidNightGridItemModel src, BdMidNightGridItemModel dst) {
        // Copies server-side fields only. The sid and the local ordering are left as they are. The
        // renew count goes through addReNew rather than a plain set.
        if (src != null && dst != null) {
            dst.setChannelVersion(src.getChannelVersion());
            dst.setImgFCPrefix(src.getImgFCPrefix());
            dst.setImgPrefix(src.getImgPrefix());
            dst.setName(src.getName());
            dst.setPicUrl(src.getPicUrl());
            dst.setRemoteIndex(src.getRemoteIndex());
            dst.addReNew(src.getReNew());
            dst.setSexType(src.getSexType());
            dst.setType(src.getType());
        }
    }

    @Override
    protected void saveCache() {
    }
    
    private void loadCacheBoysAndGirls(List<BdMidNightGridItemModel> aModels) {
        // The lists are reused and cleared in place. Because loadCache handed these same objects
        // to the model, clearing them also clears the model's lists.
        if (mTmpBoys == null) {
            mTmpBoys = new ArrayList<BdMidNightGridItemModel>();
        }
        if (mTmpGirls == null) {
            mTmpGirls = new ArrayList<BdMidNightGridItemModel>();
        }
        mTmpBoys.clear();
        mTmpGirls.clear();
        int n = aModels.size();
        for (int i=0; i<n ; i++) {
            String sexType = aModels.get(i).getSexType();
            if (!TextUtils.isEmpty(sexType)) {
                // Any non-empty sex type other than "boys" goes to girls. Rows with an empty sex
                // type are dropped.
                if (sexType.equals("boys")) {
                    mTmpBoys.add(aModels.get(i));
                } else {
                    mTmpGirls.add(aModels.get(i));
                }
            }
        }
    }

    
}
