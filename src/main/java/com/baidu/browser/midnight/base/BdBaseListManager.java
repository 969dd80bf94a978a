/*
 * Manages one RSS channel list: it picks the channel, fills the shared cache from the local
 * database or the network, and hands results to the list view, mostly as handler messages. Loads
 * go through loadData, which closes a permit flag and chooses between cached, database and network
 * data by direction. Before each network request it records the direction in mDir. Network bytes
 * come back in onGetListData and are parsed on a DataParseTask thread. They then reach
 * processingListData through onPaserFinish, which merges block items, writes and trims the
 * database, and posts the merged list. getView must run before any loading call, since those use
 * the view and its handler.
 */
package com.baidu.browser.midnight.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.browser.framework.TabWindow;
import com.baidu.browser.framework.listener.BdBridgeManager;
import com.baidu.browser.framework.listener.BdHomeListener;
import com.baidu.browser.framework.listener.IBridge;
import com.baidu.browser.framework.menu.BdMultiWindowsContentManager;
import com.baidu.browser.home.homerss.BdHomeRssItemData;
import com.baidu.browser.rss.BdRssCacheTools;
import com.baidu.browser.rss.BdRssChannel;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.BdRssListSqlDao;
import com.baidu.browser.rss.core.BdRssJsonParse;
import com.baidu.browser.rss.core.BdRssListNet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BdBaseListManager
        implements BdRssListNet.IBdRssDataGetListener, BdRssJsonParse.IBdJsonPaserListener {

    /**
     * Page size: each database read and network request asks for at most this many items, and a
     * downward reply shorter than this is merged as an increment rather than a full page.
     */
    public static final int MAX_ITEM_COUNT = 50;
    /**
     * Cap on stored items: downward merges trim the database once it holds more than this, and
     * loading older items stops when both cache and database exceed it.
     */
    public static final int LIST_MAX = 500;
    private BdBaseListView mView;
    /**
     * 方向 向下 1 向上 0
     */
    public int mDir = 1;
    /**
     * Load gate: loadData closes it, and reopens it itself only after an exception or when it
     * reports the end of the list; otherwise it stays closed until setPermitLoadTrue is called.
     */
    private boolean mPermitLoad = true;
    /**
     * Channel id passed to the cache, database and network; loadData overwrites it with its
     * argument on every call.
     */
    private String mChannel = "AA";
    private List<BdRssListItemData> mTmpRssListData = null;
    private boolean mIsNoMore = false;
    private String mTitle;
    private Handler mHandler;
    /**
     * Read by the picture bridge, which only starts a list load while this is NONE.
     */
    private BdBaseListViewScrollState mScrollState = BdBaseListViewScrollState.NONE;
    private BdHomeRssItemData mHomeRssChannel;
    private String mChannelType ;

    /**
     * Replaced by a fresh instance on each load attempt, with this manager as its data listener.
     */
    private BdRssListNet mListNet;

    /**
     * Creates the view once and takes its handler; the loading methods dereference the view or
     * this handler, so this must run first.
     */
    public BdBaseListView getView(Context aContext) {
        if (mView == null) {
            mView = new BdBaseListView(aContext, this);
            mHandler = mView.getListHandler();
        }
        return mView;
    }
    
    /**
     * The mode checks compare the channel's rss type with a fixed string and are all false before
     * a channel is set.
     */
    public boolean isPictureMode() {
        return mChannelType != null && mChannelType.equals("pic");
    }

    public boolean isChihewanleMode() {
        return mChannelType != null && mChannelType.equals("chihewanle");
    }

    public boolean isGuangjieMode() {
        return mChannelType != null && mChannelType.equals("guangjie");
    }

    public boolean isVideoMode(){
    	return mChannelType != null && mChannelType.equals("video");
    }
    
    public boolean isMusicMode(){
    	return mChannelType != null && mChannelType.equals("music");
    }

    /**
     * Only applies the channel's id, type and style to the view; unlike loadRssData it reads no
     * data, so startLoadData can load it later.
     */
    public void loadChannel(BdHomeRssItemData aHomeChannel) {
        mHomeRssChannel = aHomeChannel;
        mChannel = aHomeChannel.getSid();
        mChannelType = aHomeChannel.getRssType();
        mTitle = aHomeChannel.getName();
        mView.setTitle(aHomeChannel.getName());
        mView.checkLayoutType();
        mView.setCurStyle(aHomeChannel.getRssStyle());
        mView.setDataUpdate(false);
    }

    /**
     * Does nothing until a channel has been set by loadChannel or loadRssData.
     */
    public void startLoadData() {
        if (mHomeRssChannel != null) {
            loadRssData(mHomeRssChannel);
        }
    }

    public void loadRssData(BdHomeRssItemData aHomeChannel) {
        mHomeRssChannel = aHomeChannel;
        mChannel = aHomeChannel.getSid();
        mChannelType = aHomeChannel.getRssType();
        mTitle = aHomeChannel.getName();
        mView.setTitle(aHomeChannel.getName());
        mView.checkLayoutType();
        mView.setCurStyle(aHomeChannel.getRssStyle());
        mView.hideUpdateToastView();
        mView.setDataUpdate(false);
        // An empty channel id leaves the view configured but loads nothing.
        if(!TextUtils.isEmpty(mChannel)) {
            //1现从数据库中读取数据
            List<BdRssListItemData> list = BdRssListSqlDao.queryRssListItem(mChannel, MAX_ITEM_COUNT);
            // No stored rows: show the wait page and request a first page downward from the
            // network.
            if(list == null || list.size() == 0){
                mView.showWaitPage();
                loadData(mChannel, MAX_ITEM_COUNT, 1);
            }else{//从数据库中取数据
                mView.hideWaitPage();
                // Stored rows are wrapped with the channel's block rows and put into the shared
                // cache, since the view loads from the cache by channel id rather than from these
                // lists.
                List<BdRssListItemData> blockList = BdRssListSqlDao.queryRssBlockListItem(mChannel);
                BdRssChannel channel = new BdRssChannel();
                channel.setRssList(list);
                channel.setBlockList(blockList);
                mView.setListTitleToItem(list);
                mView.setListTitleToItem(blockList);
                BdRssCacheTools.getInstance().addBdRssList(mChannel, channel);
                mView.loadDataFromChannel(mChannel);
                // The list is non-empty here, so its first row supplies the last-modified time.
                mView.setLastModify(list.get(0).getUpdateTime());
                //如果有新数据更新
                if(aHomeChannel.getNewCount() > 0) {
                    //再加载新数据 刷新列表
                    mView.refreshRssListView();
                }
            }
        }
    }
    /**
     * 加载数据
     */
    public void loadActiveChannelData() {
        // Direction 0 goes through the branch of loadData that appends items older than the cached
        // minimum id.
        loadData(0);
    }

    /**
     * Ignored while a load is in flight or no channel is set.
     */
    public void loadData(int aDir) {
        if(mPermitLoad == true) {
            if (!TextUtils.isEmpty(mChannel)) {
                loadData(mChannel, MAX_ITEM_COUNT, aDir);
            }
        }
    }

    /**
     * With a channel id, request a fresh downward page; without one, ask the home bridge to
     * re-fetch ids for the stored home channel, and do nothing if that bridge is absent.
     */
    public void reLoadRssData() {
        if(mChannel != null && !TextUtils.isEmpty(mChannel)) {
            loadData(mChannel, MAX_ITEM_COUNT, 1);
        }else if(mHomeRssChannel != null) { //rss请求失败根据某一项的url请求一次
            // The registered bridge is cast to BdHomeListener, so whatever is registered under
            // this key must implement it.
            IBridge bridge = BdBridgeManager.getInstance().getBridge("Home");
            if (null != bridge) {
                ((BdHomeListener) bridge).getHomeRssBridge().
                startGetIdAfterNetError(mHomeRssChannel);
            }
        }
    }



    void setPermitLoadTrue(){
        mPermitLoad = true;
    }

    void setPermitLoadFalse(){
        mPermitLoad = false;
    }

    public boolean isPermitLoad(){
        return mPermitLoad;
    }

    public void setTmpRssListData(List<BdRssListItemData> aRssListData){
        mTmpRssListData = aRssListData;
    }
    
    public List<BdRssListItemData> getTmpRssListData(){
        return mTmpRssListData;
    }

    public void setNoMore(boolean aIsNoMore){
        mIsNoMore = aIsNoMore;
    }
    
    public boolean isNoMore(){
        return mIsNoMore;
    }

    public void setScrollState(BdBaseListViewScrollState aScrollState) {
        mScrollState = aScrollState;
    }
    
    public BdBaseListViewScrollState getScrollState() {
        return mScrollState;
    }

    public String getChannel(){
        return mChannel;
    }

    public void setChannel(String aChannel){
        mChannel = aChannel;
    }

    public void loadMoreData() {
        if(mView != null) {
            mView.loadMoreData();
        }
    }

    /**
     * Progress of list loading started from the picture viewer; BdBasePictureBridge moves it from
     * NONE to HAS_CALL_LOAD_AND_APPEND.
     */
    public enum BdBaseListViewScrollState {
        NONE, HAS_CALL_LOAD_DATA, LOAD_DATA_FINISHED,
        HAS_CALL_APPEND, HAS_CALL_LOAD_AND_APPEND
    }

    /**
     * 加载数据
     * @param aChannelName 频道id
     * @param aNum 条数
     * @param aDir 方向 向上 0 向下 1
     */
    public void loadData(String aChannelName, int aNum, int aDir) {
        // Stored even when the gate is closed, so a later load targets this channel.
        mChannel = aChannelName;
        if(mPermitLoad == true && null != mView) {
            // Closing the gate first keeps a second call from starting another request while this
            // one is pending.
            setPermitLoadFalse();
            try {
                mListNet = new BdRssListNet(mHandler);
                mListNet.setDataGetListener(this);
                // The shared cache is read by channel id, so rows loaded for this channel earlier
                // are reused as the starting point.
                List<BdRssListItemData> list = BdRssCacheTools.getInstance().getBdRssList(mChannel);
                List<BdRssListItemData> blockList = BdRssCacheTools.getInstance().getBdRssBlockList(mChannel);
                //缓存中有数据
                if(list != null && list.size() > 0) {
                    int lenth = list.size();
                    int maxid = list.get(0).getId();    //当前需要加载的数据的最大的id
                    int minid = list.get(lenth - 1).getId(); //当前需要加载的数据的最小的id
                    // A downward request uses the newest cached row's sidAtt; the direction-0
                    // branch replaces it with the oldest row's.
                    String sidAtt = list.get(0).getSidAtt();
                    // Direction 0 extends the list past the oldest cached row, reading the
                    // database before going to the network.
                    if(aDir == 0) {
                        //先从数据库中截取
                        int count = BdRssListSqlDao.queryRssListCount(mChannel);
                        sidAtt = list.get(lenth - 1).getSidAtt();
                        //如果缓存和数据库中的条目数大于500条时
                        if(count > LIST_MAX && list.size() > LIST_MAX) {
                            //已经到底了
                            Message nomore = mView.getListHandler().obtainMessage();
                            // The end of the list is posted as an empty list under the same
                            // message code as appended pages, and the gate is reopened here
                            // because no request follows.
                            nomore.what = 201205;
                            BdRssChannel channelnomore = new BdRssChannel();
                            channelnomore.setRssList(null);
                            nomore.obj = channelnomore;
                            mView.getListHandler().sendMessage(nomore);
                            setPermitLoadTrue();
                        } else {
                            //从数据库中截取
                            List<BdRssListItemData> listDatabase = BdRssListSqlDao.queryRssListItemDown(mChannel,
                                    minid, MAX_ITEM_COUNT);
                            //如果数据库中的条目数不少于50 设置数据
                            if(listDatabase != null && listDatabase.size() >= MAX_ITEM_COUNT){
                                
                                 // A full page of older rows is already stored, so it is posted
                                 // without a network request.
                                 Message msgmore = mView.getListHandler().obtainMessage();
                                 msgmore.what = 201205;
                                 BdRssChannel channelmore = new BdRssChannel();
                                 // Positions continue after the cached rows: with 50 cached rows,
                                 // the stored rows get positions 50 to 99.
                                 int add = list.size();
                                 for(int k = 0; k < listDatabase.size(); k++){
                                     int pos = k + add;
                                     listDatabase.get(k).setPosition(pos);
                                 }
                                 channelmore.setRssList(listDatabase);
                                 channelmore.setId(minid);
                                 channelmore.setNum(add);
                                 channelmore.setChannelName(aChannelName);
                                 msgmore.obj = channelmore;
                                 mView.getListHandler().sendMessage(msgmore);
                            } else {
                                //求出下一个地址
                                if(listDatabase != null &&listDatabase.size() > 0){
                                    // A partial database result moves the request past it: with
                                    // minid 300 and 20 rows found, the request starts at id 280
                                    // for the remaining 30 items, using the last found row's
                                    // sidAtt.
                                    minid = minid - listDatabase.size();
                                    sidAtt = listDatabase.get(listDatabase.size() - 1).getSidAtt();
                                    aNum = aNum - listDatabase.size();
                                }
                                //再请求网络
                                mDir = aDir;
                                // The partial database rows are not posted here;
                                // processingListData queries them again below the cached minimum
                                // id and puts them ahead of the network reply.
                                mListNet.startGetListData(aChannelName, minid, 
                                        aNum, aDir, null, sidAtt);
                            }

                        }
                    } else {
                      //从数据库中查询出来
                        List<BdRssListItemData> dataBaseList = BdRssListSqlDao
                                .queryRssListItem(mChannel, MAX_ITEM_COUNT);
                        //有数据 判断更新区域
                        if(dataBaseList != null && dataBaseList.size() > 0) {
                            //大于缓存中的最大id 要全部更新
                            if(dataBaseList.get(0).getId() > list.get(0).getId()) {
                                 // The database holds newer rows than the cache, so they replace
                                 // the cached list and the view is told to reload the channel,
                                 // with no network request.
                                 BdRssChannel channel = new BdRssChannel();
                                 channel.setRssList(dataBaseList);
                                 channel.setBlockList(blockList);
                                 //进行内容的替换
                                 BdRssCacheTools.getInstance().addBdRssList(mChannel, channel);
                                 Message msg = mHandler.obtainMessage();
                                 msg.what = BdBaseListView.MESSAGE_START_LOAD_CHANNEL;
                                 mHandler.sendMessage(msg);
                            } else {
                                //小于的话增量的刷新 求出最大的id值
                                mDir = aDir;
                                // Otherwise ask the network for items beyond the cached maximum
                                // id, passing the cached block list along.
                                mListNet.startGetListData(aChannelName, maxid, aNum, aDir, blockList, sidAtt);
                            }
                        } else {
                            //数据库中没有数据
                            mDir = aDir;
                            mListNet.startGetListData(aChannelName, maxid, aNum, aDir, blockList, sidAtt);
                        }
                    }
                } else {
                    //缓存中没有数据
                    mDir = 1;
                    // With an empty cache, request a first page downward from id 0 with no sidAtt,
                    // whatever direction was asked.
                    mListNet.startGetListData(aChannelName, 0, MAX_ITEM_COUNT, 1, blockList, null);
                }
            } catch(Exception e) {
                // Any exception reopens the gate so later loads are not blocked; the exception
                // itself is dropped.
                setPermitLoadTrue();
            }
        }

    }
    
    public String getTitle(){
    	return mTitle;
    }
    
    public void setTitle(String aTitle){
    	mTitle = aTitle;
    }

    public void onConfigurationChanged(final Configuration aNewConfig){
        if(mView != null) {
            // Posted to the view's queue; mView is checked again because release may clear it
            // before the runnable runs.
            mView.post(new Runnable() {
                public void run() {
                    if(mView != null) {
                        mView.onConfigurationChanged(aNewConfig);
                    }
                }
            });
        }
    }

    /**
     * Runs on the parse thread and reaches the view only through handler messages. id is the first
     * (newest) id of the response; num is 0 for an empty response.
     */
    private void processingListData(String aChanelName, int aDir,
            List<BdRssListItemData> aStreamList, List<BdRssListItemData> aBlockList, int aDropCache) {
        // channelObject carries downward results and channelmore direction-0 results; both start
        // with num set to the reply size.
        BdRssChannel channelObject = new BdRssChannel();
        BdRssChannel channelmore = new BdRssChannel();
        int num = 0;
        int id = 0;
        if (aStreamList != null && aStreamList.size() > 0) {
            num = aStreamList.size();
            // id is the first reply row's id, used as the newest id when trimming and sent along
            // with the list.
            id = aStreamList.get(0).getId();
        } 

        channelObject.setNum(num);
        channelmore.setNum(num);
        List<BdRssListItemData> rsslist = aStreamList;
        // 删除列表
        List<BdRssListItemData> delList = new ArrayList<BdRssListItemData>();

        // A drop-cache reply clears the cached channel's block list before merging, and below it
        // also forces the full-replace branch.
        if(aDropCache == 1) {
            BdRssChannel channel = BdRssCacheTools.getInstance().getRssChannel(aChanelName);
            if(channel != null) {
                channel.setBlockList(null);
            }
        }

        if (aDir == 1) {
            List<BdRssListItemData> needUpdateItems = new ArrayList<BdRssListItemData>(); 
            List<BdRssListItemData> newAddItems = new ArrayList<BdRssListItemData>();
            //从缓存中拿阻塞条目进行合并
            List<BdRssListItemData> blockListCache = BdRssCacheTools.getInstance().
                getBdRssBlockList(aChanelName);
            // Block items are merged by child sid: a reply item whose sid is cached goes to
            // needUpdateItems, otherwise to newAddItems, and it replaces the cached entry. A sid
            // repeated within the reply counts as an update the second time. The merged list
            // follows HashMap order, not reply order.
            if (aBlockList != null && aBlockList.size() > 0) {
                List<BdRssListItemData> newItems = new ArrayList<BdRssListItemData>();
                if(blockListCache != null && blockListCache.size() > 0) {
                    Map<String, BdRssListItemData> map = new HashMap<String, BdRssListItemData>();
                    for(BdRssListItemData cachedata : blockListCache) {
                        map.put(cachedata.getChildSId(), cachedata);
                    }
                    //合并阻塞
                    for(BdRssListItemData newData : aBlockList) {
                        if(map.get(newData.getChildSId()) != null) {
                            needUpdateItems.add(newData);
                        } else {
                            newAddItems.add(newData);
                        }
                        map.put(newData.getChildSId(), newData);
                    }

                    Iterator<String> it = map.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        BdRssListItemData data = map.get(key);
                        if (data != null) {
                            newItems.add(data);
                        }
                    }
                    channelObject.setBlockList(newItems);
                } else {
                    for(BdRssListItemData data : aBlockList) {
                       newAddItems.add(data);
                    }
                    channelObject.setBlockList(aBlockList);
                }
                //阻塞条目的个数要增加
                channelObject.setNum(channelObject.getmNum() + aBlockList.size());
            } else {
                // No block items in the reply: keep the cached block list.
                channelObject.setBlockList(blockListCache);
            }
            //如果小于50条下拉时获取的个数
            if (num < MAX_ITEM_COUNT && aDropCache != 1) {
                //直接插入数据库
                BdRssListSqlDao.getInstance().insertRssListToDatabase(aChanelName, rsslist);
                // After inserting, the stored count decides trimming: with newest id 1200 the
                // cutoff is 700, and the rows past it are read before deletion so they can be
                // posted to the view as removed.
                int count = BdRssListSqlDao.queryRssListCount(aChanelName);
                //判断是否需要删除条目
                if(count > LIST_MAX && num > 0) {   
                    //删除条目 id值大于此的都要删除
                    int from = id - LIST_MAX;
                    List<BdRssListItemData> list =
                        BdRssListSqlDao.queryRssListItemMore(aChanelName, from);
                    BdRssListSqlDao.delRssListMore(aChanelName, from);
                    Message delmsg = mHandler.obtainMessage();
                    delmsg.what = 201202;
                    if(list != null) {
                        delList.addAll(list);
                        BdRssChannel channel = new BdRssChannel();
                        channel.setRssList(delList);
                        delmsg.obj = channel;
                        mHandler.sendMessage(delmsg);
                    }
                }
                //然后整理数据发送给UI
                List<BdRssListItemData> list = BdRssCacheTools.getInstance().
                        getBdRssList(aChanelName);
                if (list != null) {
                    // New rows go ahead of the cached ones: with 10 new rows, a cached row at
                    // position 3 moves to 13, and the cached rows are appended after the reply in
                    // the same list.
                    int posadd = rsslist.size();
                    for(int n = 0; n < list.size(); n++) {
                        int p = list.get(n).getPosition();
                        list.get(n).setPosition(p + posadd);
                    }
                    rsslist.addAll(list);
                    channelObject.setId(id);
                    channelObject.setChannelName(aChanelName);
                    channelObject.setRssList(rsslist);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 201204;
                    msg.obj = channelObject;
                    mHandler.sendMessage(msg);
                } else {
                    channelObject.setId(id);
                    channelObject.setChannelName(aChanelName);
                    channelObject.setRssList(rsslist);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 201204;
                    msg.obj = channelObject;
                    mHandler.sendMessage(msg);
                }
            } else {//大于50条够一页了 把所有的都发送给UI
                // A full page or drop-cache reply replaces everything: stored rows are deleted and
                // posted as removed, stored block rows are deleted, and the reply is posted before
                // it is inserted.
                List<BdRssListItemData> databaseList = BdRssListSqlDao.queryRssListAllItem(aChanelName);
                if(databaseList != null && databaseList.size() > 0) {
                    BdRssListSqlDao.delRssListItem(aChanelName);
                    Message delmsg = mHandler.obtainMessage();
                    delmsg.what = 201202;
                    delList.clear();
                    delList.addAll(databaseList);
                    BdRssChannel channel = new BdRssChannel();
                    channel.setRssList(delList);
                    delmsg.obj = channel;
                    mHandler.sendMessage(delmsg);
                }
                List<BdRssListItemData> databaseBlockList = BdRssListSqlDao.queryRssBlockListItem(aChanelName);
                if (databaseBlockList != null && databaseBlockList.size() > 0) {
                    BdRssListSqlDao.delRssBlockListItem(aChanelName);
                }
                channelObject.setId(id);
                channelObject.setChannelName(aChanelName);
                // num is recounted from the reply plus received block items, replacing the earlier
                // block adjustment.
                if(rsslist != null) {
                    if(aBlockList != null && aBlockList.size() > 0) {
                        channelObject.setNum(rsslist.size() + aBlockList.size());
                    } else {
                        channelObject.setNum(rsslist.size());
                    }
                }
                channelObject.setRssList(rsslist);
                Message msg = mHandler.obtainMessage();
                msg.what = 201204;
                msg.obj = channelObject;
                mHandler.sendMessage(msg);
                //再插入数据库
                BdRssListSqlDao.getInstance().insertRssListToDatabase(aChanelName, rsslist);
            }
            //阻塞条目插入数据库
            BdRssListSqlDao.getInstance().insertRssBlockListToDatabase(aChanelName, newAddItems);
            // Block rows are written after either branch; both lists are empty when the reply had
            // no block items.
            updateRssBlockListToDatabase(aChanelName, needUpdateItems);

        }else if(aDir == 0){
            // tempList keeps just the network rows, so only they are inserted at the end and not
            // the stored rows merged in below.
            List<BdRssListItemData> tempList = rsslist;
            List<BdRssListItemData> list = BdRssCacheTools.getInstance().getBdRssList(aChanelName);
            // Without a cached list, a direction-0 reply is neither posted nor stored.
            if (list != null) {
                int minid = 
                        list.get(list.size() - 1).getId();
                //从数据库中取50条
                List<BdRssListItemData> listDatabase = BdRssListSqlDao.queryRssListItemDown(aChanelName,
                        minid, MAX_ITEM_COUNT);
                // Stored rows older than the cached minimum are placed before the network rows.
                if(listDatabase != null && listDatabase.size() > 0) {
                    listDatabase.addAll(rsslist);
                    rsslist = listDatabase;
                    for(int m = 0; m < rsslist.size(); m++) {
                        rsslist.get(m).setPosition(m);
                    }
                }
                // Final positions continue after the cache: with 50 cached rows and 10 stored plus
                // 40 network rows, the posted rows take positions 50 to 99.
                int posadd = list.size();
                for (int n = 0; n < 
                        rsslist.size(); n++) {
                    int pos = n + posadd;
                    rsslist.get(n).setPosition(pos);
                }
                channelmore.setId(id);
                channelmore.setChannelName(aChanelName);
                channelmore.setRssList(rsslist);
                channelmore.setNum(rsslist.size());    
                Message msgupdate = mHandler.obtainMessage();
                msgupdate.what = 201205;
                msgupdate.obj = channelmore;
                mHandler.sendMessage(msgupdate);
                //然后再插入数据库中
                BdRssListSqlDao.getInstance().insertRssListToDatabase(aChanelName, tempList);
            }
            

        }

    }

    /**
     * Updates each item on its own; an empty list does nothing.
     */
    public void updateRssBlockListToDatabase(String aChanelName, List<BdRssListItemData> aList) {
        for(int i = 0; i < aList.size(); i++) {
            BdRssListSqlDao.updateRssBlockItem(aList.get(i));
        }
    }

    public void release() {
        
        if(mView != null) {
            mView.release();
            mView = null;
        }
        //判断是否可以释放缓存
        boolean hasRssWindow = false;
        // The shared cache is released unless more than one tab is open and one of them is an RSS
        // window; with a single tab it is always released.
        if(BdMultiWindowsContentManager.getInstance().getTabWindowsCount() > 1) {
            List<TabWindow> list = BdMultiWindowsContentManager.getInstance().getTabWindowList();
            if(list != null) {
                for(int i = 0; i < list.size(); i ++) {
                    if(list.get(i) != null) {
                        if(list.get(i).getWindowType() == TabWindow.EWindowType.RSS) {
                            hasRssWindow = true;
                            break;
                        }
                    }
                }
            }
        }
        if(!hasRssWindow) {
            BdRssCacheTools.getInstance().release();
        }

    }

    @Override
    public void onGetListData(ByteArrayOutputStream out ) {
        if(out != null) {
            // Each reply is parsed on a new thread; a null stream starts nothing. Results come
            // back on that thread through onPaserFinish or onPaserException.
            DataParseTask task = new DataParseTask(out.toByteArray());
            task.start();
        }
    }

    @Override
    public void onPaserFinish(String aChannelSid,
            List<BdRssListItemData> aList, List<BdRssListItemData> aBlockList,
            List<BdRssListItemData> aDirtyList, int aDropCache) {
        // The channel is the one the reply names. The direction was set before its request was
        // sent, and the load gate keeps it until the result reaches the view.
        processingListData(aChannelSid, mDir, aList, aBlockList, aDropCache);
    }

    @Override
    public void onPaserException() {
        // A parse failure is posted to the view under its own message code, only while a view
        // exists.
        if(mView != null) {
            Message msgexception = mView.getListHandler().obtainMessage();
            msgexception.what = 201206;
            mView.getListHandler().sendMessage(msgexception);
        }
    }
    
    /**
     * Thread that parses one reply body and reports the result to the enclosing manager.
     */
    public class DataParseTask extends Thread {
    	private byte[] mBytesData;
    	 
        public DataParseTask(byte[] aBs) {
        	// Works on its own copy of the bytes.
        	mBytesData = aBs.clone();
        }
        @Override
        public void run() {
            BdRssJsonParse listDataPaser = new BdRssJsonParse();
            listDataPaser.setPaserListener(BdBaseListManager.this);
            listDataPaser.getJsonData(mBytesData);
        }
    }
 
}
