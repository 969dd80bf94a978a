/*
 * Builds a scrolling feed for one channel as a custom ViewGroup. It pulls item and block data from
 * BdRssCacheTools, wraps each entry in a BdRssListItem, and positions every child with its own
 * measure pass, picked by mLayoutType. Measuring moves a shared cursor (lineX, lineY) down the
 * page: it first places the recommend box and the top blocks through layoutTopItem, then places
 * each item not yet laid out, storing each rectangle on the item data and the total in
 * mContentHeight. onLayout applies those rectangles through startLayout. The view-level flags and
 * each data object's has-layout flag let later passes skip placed work, so notifyReLayout resets
 * them and the cursor for a full re-pack, while notifyLayout only lets appended items go after the
 * existing ones.
 */
package com.baidu.browser.midnight.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.framework.listener.BdBridgeManager;
import com.baidu.browser.framework.listener.BdHomeListener;
import com.baidu.browser.rss.BdLoadingRotateView;
import com.baidu.browser.rss.BdRssCacheTools;
import com.baidu.browser.rss.BdRssListImageView;
import com.baidu.browser.rss.BdRssListItem;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.BdRssRecommendView;
import com.baidu.browser.rss.ding.BdRssDingModel;
import com.baidu.browser.rss.ding.BdRssDingView;
import com.baidu.browser.skin.BdTheme;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * 自定义列表视图 自定义ViewGroup
 * 按布局类型排列列表项
 */
public class BdBaseListContentView extends ViewGroup implements View.OnClickListener, BdRssListItem.IBdItemChildListener 
{
    public static final int BLOCK_ADDRESS_HEIGHT = 40;
    /**
     * Block heights in dp. layoutOneBlock picks one by category id (16 uses the video height, 17
     * the music height, 18 the picture height) and scales it by display density.
     */
    public static final int BLOCK_MUSIC_HEIGHT = 148;
    public static final int BLOCK_PIC_HEIGHT = 148;
    public static final int BLOCK_VIDEO_HEIGHT = 198;
    /**
     * Once mDingListView holds this many views, createDingView returns without doing anything, not
     * even re-attaching a ding that already matches.
     */
    public static final int DING_MAX = 5;
    /**
     * Column counts for landscape and portrait. Both are 2, so checkOrientation leaves sColNum at
     * 2 in either orientation.
     */
    public static final int H_COL_NUM = 2;
    /**
     * Row height in dp for common rows and for blocks of other categories; layout2Measure and
     * layout3Measure double it for tall image rows.
     */
    public static final int ITEM_HEIGHT = 107;
    public static final int LAYOUT_LEFT = 1;
    public static final int LAYOUT_RIGHT = 1;
    public static final int LAYOUT_TOP = 1;
    /**
     * onMeasure switches on these values of mLayoutType. LAYOUT_TYPE_COMMON, LAYOUT_TYPE_MUSIC and
     * any other value fall through to layout2Measure.
     */
    public static final int LAYOUT_TYPE_CHIHEWANLE = 3;
    public static final int LAYOUT_TYPE_COMMON = 0;
    public static final int LAYOUT_TYPE_IMAGE = 2;
    public static final int LAYOUT_TYPE_IMAGE_TEXT = 1;
    public static final int LAYOUT_TYPE_MUSIC = 5;
    public static final int LAYOUT_TYPE_VIDEO = 4;
    public static final int MIN_IMAGE_TEXT_LINE_DIS = 2;
    public static final int NEXT_LEVEL_BLOCK_MUSIC_HEIGHT = 108;
    public static final int NEXT_LEVEL_BLOCK_PIC_HEIGHT = 118;
    public static final int NEXT_LEVEL_BLOCK_VIDEO_HEIGHT = 134;
    public static final int NEXT_LEVEL_ITEM_HEIGHT = 107;
    public static final int PAGE_BLOCK = 10;
    public static final int PAGE_HEIGHT = 2;
    public static final int PAGE_MARGIN = 40;
    public static final int PAGE_TOP_MARGIN = 12;
    public static final int PAGING_NUM = 6;
    /**
     * The PIC_ITEM_* sizes feed only the five-slot mosaic in layoutPicOne. The rates are fractions
     * of the available width, and the heights are dp.
     */
    public static final int PIC_ITEM_BIG_HEIGHT = 255;
    public static final float PIC_ITEM_HEIGHT_RATE = 0.575F;
    public static final int PIC_ITEM_SMALL_HEIGHT = 144;
    public static final float PIC_ITEM_WIDTH_RATE = 0.58F;
    public static final int SPACE_BOTTOM = 0;
    public static final int SPACE_LEFT = 0;
    public static final int SPACE_RIGHT = 0;
    public static final int SPACE_TOP = 0;
    public static final int V_COL_NUM = 2;
    /**
     * Footer height in dp for the wait view and the no-more text. Each measure pass adds it to
     * mContentHeight so that the footer fits below the last row.
     */
    public static final int WAIT_LOADING_HEIGHT = 50;
    
    /**
     * Static, so setColNum changes every instance. colArray takes its length from this value when
     * an instance is created, so a later change does not resize arrays that already exist.
     */
    private static int sColNum = 2;
    
    /**
     * List margins in px. The constructor sets them to 1dp; layout4Measure and layout6Measure
     * overwrite the left and right margins with 4dp, and layoutPicMeasure with 3dp. They shift the
     * cursor start and narrow the usable width.
     */
    private int mLayoutLeft;
    private int mLayoutRight;
    private int mLayoutTop;
    
    /**
     * Feed items in arrival order. Each entry holds its own rectangle, its has-layout flag and
     * possibly a bound view; colArray and measureNext refer to items by their index here.
     */
    private Vector<BdRssListItemData> mListData;
    /**
     * Blocks that are neither ding nor address entries. layoutTopItem places them above the items,
     * and startLayout lays them out again on every pass.
     */
    private List<BdRssListItemData> mBlockListData;
    private List<BdRssDingView> mDingListView;
    /**
     * Every address entry, including related ones. The positions stored in mKeywordMap and
     * mAddressItemSelected are indices into this list.
     */
    private List<BdRssListItemData> mAddressItemPool;
    /**
     * Indices of the address entries that will become recommend rows, in the order they were
     * picked.
     */
    private List<Integer> mAddressItemSelected;
    /**
     * Keyword to the remaining candidate positions. The first item seen for a keyword is picked
     * directly and is not put in its own list, so a list holds only later alternatives.
     */
    private Map<String, List<Integer>> mKeywordMap;
    /**
     * Used as a set of titles already picked, so that two recommend rows never share a title. The
     * value is always 0.
     */
    private Map<String, Integer> mTitleMap;
    /**
     * Line type of the last row placed, -1 after notifyReLayout. It is passed to startMeasureChild
     * as the item's layout type, and layout3Measure chooses the next image row from it.
     */
    private int mPreLineType = -1;
    /**
     * Total pixel height reported by onMeasure: the bottom of the deepest row plus the bottom
     * space and the footer.
     */
    private int mContentHeight;
    /**
     * Spacing around each cell in px. It is zero after construction; layout4Measure and
     * layout6Measure set 2dp sides and 4dp top and bottom, and layoutPicMeasure sets 3dp.
     */
    private int mLeftSpace;
    private int mRightSpace;
    private int mTopSpace;
    private int mBottomSpace;
    /**
     * Placement cursor shared by every measure helper. Each placed row moves lineY down, and most
     * steps reset lineX to the left margin.
     */
    private int lineX;
    private int lineY;
    /**
     * hasMeasure makes onMeasure reuse mContentHeight, and hasLayout makes onLayout do nothing.
     * Both stay true until notifyLayout or notifyReLayout clears them.
     */
    private boolean hasLayout;
    private boolean hasMeasure;
    private String mChannel;
    private BdBaseListView mParentListView;
    
    private BdBaseListView.BdListScrollView mScrollview;
    
    /**
     * Holds the recommend rows built from address entries. It is re-added as a child on each full
     * load and placed once per re-pack by layoutTopItem.
     */
    private BdRssRecommendView mRecommendView;
    /**
     * The spinner is created by the WaitLoadingView constructor, not here.
     */
    private BdLoadingRotateView mPointView;
    private WaitLoadingView mWaitView;
    /**
     * Created on first use by removeWaitLoadingView and reused afterwards.
     */
    private TextView mNoMoreView;
    
    /**
     * Read by onMeasure to pick a layout and by createItemView and crateItem to pick how item
     * views are bound.
     */
    private int mLayoutType;
    
    /**
     * For the column layouts, each entry is the mListData index of the item that currently ends
     * that column. Java starts the entries at 0, and notifyReLayout sets them to -1, meaning the
     * column is empty.
     */
    private int[] colArray = new int[sColNum];
    
    private boolean mScroll2LastListItem = false;
    /**
     * Keywords whose ding blocks get a ding view, in this order, during loadAllDataToItemView.
     */
    private List<String> mKeyWordList;
    
    /**
     * Posted after every full layout pass. It scrolls back to x = 0 and keeps the vertical offset,
     * which clears any horizontal scroll.
     */
    private Runnable mScrollRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (mScrollview != null) {
                mScrollview.scrollTo(0, mScrollview.getScrollY());
            }
        }
    };
    
    
    
    public BdBaseListContentView(Context context) {
        this(context, null);
    }

    
    public BdBaseListContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * With space = 0, all four cell spaces come out as 0 px. The margins come out as 1dp rounded,
     * for example 2 px at density 2.
     */
    public BdBaseListContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int space = 0;
        int left = Math.round(space * context.getResources().getDisplayMetrics().density);
        int top = Math.round(space * context.getResources().getDisplayMetrics().density);
        int right = Math.round(space * context.getResources().getDisplayMetrics().density);
        int bottom = Math.round(space * context.getResources().getDisplayMetrics().density);
        mLayoutLeft = Math.round(1 * context.getResources().getDisplayMetrics().density);
        mLayoutRight = Math.round(1 * context.getResources().getDisplayMetrics().density);
        mLayoutTop = Math.round(1 * context.getResources().getDisplayMetrics().density);
        mListData = new Vector<BdRssListItemData>();
        mBlockListData = new ArrayList<BdRssListItemData>();
        mDingListView = new ArrayList<BdRssDingView>();
        mAddressItemPool = new ArrayList<BdRssListItemData>();
        mAddressItemSelected = new ArrayList<Integer>();
        mKeywordMap = new HashMap<String, List<Integer>>();
        mTitleMap = new HashMap<String, Integer>();
        
        // The spaces must be set before the cursor, because the cursor start is computed from
        // mLeftSpace and mTopSpace.
        setSpace(left, top, right, bottom);
        lineX = mLeftSpace + mLayoutLeft;
        lineY = mTopSpace + mLayoutTop;
        
        // Both views are created here but only become children in loadAllDataToItemView.
        mRecommendView = new BdRssRecommendView(context);
        // Constructing the wait view also assigns mPointView.
        mWaitView = new WaitLoadingView(context);
        checkOrientation();
        // Needs mWaitView to exist, because it also sets the wait view's background.
        checkDayOrNight();
        
    }
    
    /**
     * Adds to the tracking list and to the children together. removeAllViews later detaches the
     * view but keeps it in the list, which lets createDingView re-attach it.
     */
    public void addDingView(BdRssDingView aDingView) {
        mDingListView.add(aDingView);
        addView(aDingView);
    }
    
    /**
     * Empties the address collections but keeps the objects. traverseAddressItem and
     * selectAddressItem use them without null checks, so this is the reset to use between loads,
     * not releaseAddressData.
     */
    public void clearAddressData() {
        if (null != mAddressItemPool) {
            mAddressItemPool.clear();
        }
        if (null != mAddressItemSelected) {
            mAddressItemSelected.clear();
        }
        if (null != mKeywordMap) {
            mKeywordMap.clear();
        }
        if (null != mTitleMap) {
            mTitleMap.clear();
        }
    }
    
    /**
     * Also sets the collections to null. After this, traverseAddressItem and selectAddressItem
     * cannot run on this view.
     */
    public void releaseAddressData() {
        if (null != mAddressItemPool) {
            mAddressItemPool.clear();
            mAddressItemPool = null;
        }
        if (null != mAddressItemSelected) {
            mAddressItemSelected.clear();
            mAddressItemSelected = null;
        }
        if (null != mKeywordMap) {
            mKeywordMap.clear();
            mKeywordMap = null;
        }
        if (null != mTitleMap) {
            mTitleMap.clear();
            mTitleMap = null; 
        }
    }
    
    /**
     * Adds one address entry and its related entries to the pool. The first item for a new keyword
     * is selected at once if its title is unused. Example: A (keyword x, title t1), B (x, t2), C
     * (y, t1) give pool [A, B, C], x -> [1], y -> [], selected [0], because C's title t1 was
     * already taken.
     */
    public void traverseAddressItem(BdRssListItemData aItem) {
        mAddressItemPool.add(aItem);
        // Position of the entry just appended.
        int curposition = mAddressItemPool.size() - 1;
        String keyword = aItem.getKeyword();
        if (!TextUtils.isEmpty(keyword)) {
            if (mKeywordMap.containsKey(keyword)) {
                mKeywordMap.get(keyword).add(curposition);
            } else {
                List<Integer> list = new ArrayList<Integer>();
                mKeywordMap.put(keyword, list);
                
                //first recommend address
                String title = aItem.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    if (!mTitleMap.containsKey(title)) {
                        mAddressItemSelected.add(curposition);
                        mTitleMap.put(title, 0);
                    }
                }
            }
        }
        
        //related recommend address
        if (null != aItem.getRelated() && aItem.getRelated().size() > 0) {
            // A related entry joins the pool only if it has a keyword, and joins a candidate list
            // only if that keyword was already seen. Otherwise it sits in the pool but in no list,
            // so only the small-pool branch of selectAddressItem can pick it.
            for (int i = 0; i < aItem.getRelated().size(); i++) {
                BdRssListItemData itemData = aItem.getRelated().get(i);
                if (null != itemData) {
                    keyword = itemData.getKeyword();
                    if (!TextUtils.isEmpty(keyword)) {
                        mAddressItemPool.add(itemData);
                        if (mKeywordMap.containsKey(keyword)) {
                            curposition = mAddressItemPool.size() - 1;
                            mKeywordMap.get(keyword).add(curposition);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Picks up to 6 recommend rows. A pool larger than 6 keeps the first picks made during
     * traversal and tops them up round-robin across keywords. A pool of 6 or fewer discards those
     * picks and takes every entry with a new title, in pool order.
     */
    public void selectAddressItem() {
        
        int count = 6;
        
        // The large-pool branch starts from the entries traverseAddressItem already picked.
        if (mAddressItemPool.size() > count) {
            
            // The condition is checked before the loop starts. If traversal already picked 6 or
            // more first entries (for example 8 keywords with distinct titles), all of them stay.
            while (null == mAddressItemSelected || mAddressItemSelected.size() < count) {
                // stop once every keyword list is exhausted
                boolean hasMore = false;
                
                for (String key: mKeywordMap.keySet()) {
                    List<Integer> list = mKeywordMap.get(key);
                    
                    if (list.size() > 0) {
                        hasMore = true;
                        // The chosen candidate is removed whether it is taken or its title is a
                        // duplicate. Each candidate is therefore tried at most once, which
                        // guarantees the loop ends.
                        int random = new Random().nextInt(list.size());
                        BdRssListItemData itemData = mAddressItemPool.get(list.get(random));
                        if (null != itemData && !TextUtils.isEmpty(itemData.getTitle())) {
                            String title = itemData.getTitle();
                            if (!mTitleMap.containsKey(title)) {
                                mTitleMap.put(title, 0);
                                mAddressItemSelected.add(list.get(random));
                            }
                        }
                        list.remove(random);
                    }
                    
                    // Checked after each keyword, so the top-up stops as soon as the sixth pick is
                    // made.
                    if (mAddressItemSelected.size() >= count) {
                        break;
                    }
                }
                
                if (!hasMore) {
                    break;
                }
            }
            
        } else {
            // Discards the picks made by traversal and rebuilds them over the whole pool, related
            // entries included.
            mAddressItemSelected.clear();
            mTitleMap.clear();
            for (int i = 0; i < mAddressItemPool.size(); i++) {
                BdRssListItemData itemData = mAddressItemPool.get(i);
                
                String title = itemData.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    if (!mTitleMap.containsKey(title)) {
                        mAddressItemSelected.add(i);
                        mTitleMap.put(title, 0);
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds everything for a channel from the cache. An empty channel leaves the view
     * untouched. The existing children, item views and address data are dropped first, then items,
     * blocks, recommend rows and dings are built, and a full re-pack is requested.
     */
    public void loadAllDataToItemView(String aChannel) {
        mChannel = aChannel;
        if (!TextUtils.isEmpty(mChannel)) {
            if (null != mRecommendView) {
                mRecommendView.removeAllViews();
            }
            clearAddressData();
            // Detaches every child, dings included. The ding views stay in mDingListView, so
            // createDingView can re-attach matching ones.
            removeAllViews();
            releaseList();
            
            List<BdRssListItemData> itemList = BdRssCacheTools.getInstance().getBdRssList(aChannel);
            if (null != itemList) {
                // Only the first 5 items load images right away; the rest wait for onScrollFinish
                // to find them on screen.
                int initImageCount = 5;
                for (int i = 0; i < itemList.size(); i++) {
                    BdRssListItemData item = itemList.get(i);
                    BdRssListItem itemView = createItemView(item);
                    if (i < initImageCount) {
                        itemView.displayImage();
                    }
                }
            }
            
            List<BdRssListItemData> aBlockList =
                    BdRssCacheTools.getInstance().getBdRssBlockList(mChannel);
            if (null != aBlockList) {
                Map<String, BdRssListItemData> tempDingItems = 
                        new HashMap<String, BdRssListItemData>();
                for (int i = 0; i < aBlockList.size(); i++) {
                    BdRssListItemData item = aBlockList.get(i);
                    // Ding entries are collected by lowercase keyword, and a later entry with the
                    // same keyword replaces an earlier one. Address entries go to the pool, and
                    // every other block gets a view now.
                    if (item.isBlockDing()) {
                        if (!TextUtils.isEmpty(item.getKeyword())) {
                            tempDingItems.put(item.getKeyword().toLowerCase(), item);
                        }
                    } else if (item.isBlockAddress()) {
                        traverseAddressItem(item);
                    } else {
                        createBlockItemView(item);
                    }
                }
                
                if (null != mAddressItemPool && mAddressItemPool.size() > 0) {
                    selectAddressItem();        
                }
                
                if (null != mAddressItemSelected && mAddressItemSelected.size() > 0) {
                    for (int i = 0; i < mAddressItemSelected.size(); i++) {
                        // The selected indices point into the pool, which still holds every entry
                        // at this point.
                        createRecommendVew(mAddressItemPool.get(mAddressItemSelected.get(i)));
                    }
                }
                // The pool is no longer needed once the rows exist, because each row was bound to
                // its data in createRecommendVew.
                clearAddressData();
                
                if (null != mKeyWordList) {
                    // Dings are created in keyword-list order and matched case-insensitively. A
                    // keyword with no ding block is skipped, and null keywords are ignored.
                    for (String keyword: mKeyWordList) {
                        if (null != keyword) {
                            BdRssListItemData ding = tempDingItems.get(keyword.toLowerCase());
                            if (null != ding) {
                                createDingView(ding);
                            }
                        }
                    }
                }
            }
            
            // The recommend box and the footer are added after the items. onMeasure and onLayout
            // find the footer by its type, so its position among the children does not matter.
            addView(mRecommendView);
            addView(mWaitView);
            notifyReLayout(); 
        }        
    }
    
    /**
     * Appends a page of items. notifyLayout keeps the cursor where the last row ended, so only the
     * new, unplaced items are measured and they land below the existing ones. A null list does
     * nothing.
     */
    public void loadAppendToItemView(List<BdRssListItemData> aList) {
        if (aList != null) {
            for (BdRssListItemData item : aList) {
                createItemView(item);
            }
            notifyLayout();
        }
    }
    
    /**
     * Creates and attaches a view for a new item and links it to the data both ways. Only the
     * image layout binds the child layout (type 1000) here. The other layouts wait for
     * startMeasureChild, which binds only items that intersect the last viewport range.
     */
    public BdRssListItem createItemView(BdRssListItemData item) {
        BdRssListItem itemView = new BdRssListItem(getContext());
        if (LAYOUT_TYPE_IMAGE == mLayoutType) {
            itemView.setItemData(item);
            item.setLayoutType(1000);
            itemView.createChildLayout(item, 1000);
            itemView.loadData();
        }
        itemView.setOnClickListener(this);
        addView(itemView);
        item.setView(itemView);
        mListData.add(item);
        return itemView;
    }
    
    public void createBlockItemView(BdRssListItemData aItem) {
        BdRssListItem itemView = new BdRssListItem(getContext());
        // Music and video blocks report taps on their inner entries through onChildItemClick.
        // Other blocks take the tap as a whole through onClick.
        if (aItem.isBlockMusic()
                || aItem.isBlockVideo()) {
            itemView.setChildItemClickListener(this);
        } else {
            itemView.setOnClickListener(this);
        }
        // Bound here, as no visibility pass rebuilds a block that was measured out of the visible range.
        itemView.createChildLayout(aItem, aItem.getCategoryid());
        itemView.loadData();
        addView(itemView);
        aItem.setView(itemView);
        mBlockListData.add(aItem);
    }
    
    /**
     * Needs a non-empty child id and room under DING_MAX. If a ding with the same id exists, it is
     * only re-attached when it has no parent. Otherwise a new ding is obtained from a model,
     * attached and tracked, and then the model loads its data.
     */
    public void createDingView(BdRssListItemData aItem) {
        int count = mDingListView.size();
        if (!TextUtils.isEmpty(aItem.getChildSId()) && count < DING_MAX) {
            boolean isHas = false;
            for (BdRssDingView mDingView: mDingListView) {
                if (mDingView.isSameDing(aItem.getChildSId())) {
                    isHas = true;
                    if (mDingView.getParent() == null) {
                        addView(mDingView);
                    }
                    break;
                }
            }
            if (!isHas) {
                BdRssDingModel dingModel = new BdRssDingModel();
                BdRssDingView dingView = dingModel.obtainDing(getContext(), aItem);
                addDingView(dingView);
                dingModel.loadData();
            }
        }
    }
    
    /**
     * Builds one recommend row with child layout type 24. Taps go to onClick, which opens an
     * address row's own URL.
     */
    public void createRecommendVew(BdRssListItemData item) {
        BdRssListItem itemView = new BdRssListItem(getContext());
        itemView.createChildLayout(item, 24);
        itemView.loadData();
        itemView.setOnClickListener(this);
        mRecommendView.addView(itemView);
    }
    
    /**
     * Applies the current theme to this view, the footer, the recommend box, and each item and
     * ding that is currently a child. Item views already detached by findVisibleViews are not
     * visited.
     */
    public void checkDayOrNight() {
        if (BdTheme.isNightThemeWithZeus()) {
            setBackgroundColor(0xff25272e);
            mWaitView.setBackgroundColor(0xff292c33);
        } else {
            setBackgroundResource(2131231049);
            mWaitView.setBackgroundColor(getResources().getColor(2131231049));
        }
        
        if (null != mRecommendView) {
            mRecommendView.checkDayOrNight();
        }
        
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof BdRssListItem) {
                ((BdRssListItem)view).checkDayOrNight();
            } else if (view instanceof BdRssDingView) {
                ((BdRssDingView)view).checkDayOrNight();
            }
        }
    }
    
    /**
     * Any orientation other than landscape or portrait leaves sColNum unchanged.
     */
    public void checkOrientation() {
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setColNum(H_COL_NUM);
        } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setColNum(V_COL_NUM);
        }
    }
    
    /**
     * Changes the column count for every instance. It does not resize colArray, whose length was
     * fixed when each instance was created.
     */
    public static void setColNum(int aColNum) {
        sColNum = aColNum;
    }

    
    
    /**
     * Keeps views only for items that intersect [t, b]. Items outside get release tag 2, are
     * detached and released, and lose their view. Intersecting items whose view is missing,
     * detached or empty get a new view with tag 3, which replaces an empty one as a child.
     */
    public void findVisibleViews(int t, int b) {
        for (int i = 0; i < mListData.size() ; i++) {
            BdRssListItemData item = mListData.get(i);
            if (item != null) {
                BdRssListItem view = item.getView();
                if (view != null) {
                    if (item.intersect(t, b)) {
                        // The item still refers to a view that was detached, for example by
                        // removeAllViews. A fresh view is built and attached, and crateItem makes
                        // it the item's view.
                        if (view.getParent() == null) {
                            BdRssListItem itemView = crateItem(item);
                            itemView.checkLineType();
                            itemView.setReleaseTag(3);
                            addView(itemView);
                        } else {
                            // An attached view with no children was measured while it was outside
                            // the viewport, so startMeasureChild never bound it. It is swapped for
                            // a fully bound view.
                            if (view.getChildCount() == 0) {
                                removeView(view);
                                BdRssListItem itemView = crateItem(item);
                                itemView.checkLineType();
                                itemView.setReleaseTag(3);
                                addView(itemView);
                            }
                        }
                    } else {
                        // The data keeps its rectangle and has-layout flag, so crateItem can
                        // rebuild the view at the same place when the item scrolls back into
                        // range.
                        view.setReleaseTag(2);
                        removeView(view);
                        view.release();
                        item.setView(null);
                    }
                } else {
                    if (item.intersect(t, b)) {
                        BdRssListItem itemView = crateItem(item);
                        itemView.checkLineType();
                        itemView.setReleaseTag(3);
                        addView(itemView);
                    }
                }
            }            
        }
    }
    
    
    
    /**
     * A child's requestLayout propagates up to this parent and stops here, so no re-measure
     * happens. Only requestLayout(true), used by notifyLayout and notifyReLayout, reaches the
     * framework.
     */
    @Override
    public void requestLayout() {
        // layout is only requested explicitly through requestLayout(true)
    }
    
    public void requestLayout(boolean isForce) {
        if (isForce) {
            super.requestLayout();
        }
    }
    
    /**
     * Starts image loading for every item child and recommend row that intersects the given range.
     * Each recommend child is cast to BdRssListItem, which holds because createRecommendVew is the
     * only place that adds them.
     */
    public void onScrollFinish(int top, int bottom) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof BdRssListItem) {
                BdRssListItem itemView = (BdRssListItem)view;
                if (itemView.intersect(top, bottom)) {
                    itemView.displayImage();
                }
            }
        }
        
        if (null != mRecommendView) {
            int childCount = mRecommendView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                BdRssListItem itemView = (BdRssListItem)mRecommendView.getChildAt(i);
                if (itemView.intersect(top, bottom)) {
                    itemView.displayImage();
                }
            }
        }
    }
    
    /**
     * The last range handled by findVisibleViews. startMeasureChild also reads it to decide
     * whether to bind an item while measuring; both start at 0.
     */
    private int lastT = 0;
    private int lastB = 0;
    /**
     * Repeating the same range does nothing, so only real scroll movement triggers a visibility
     * pass.
     */
    public void onScrollChanged(int t, int b)  {
        if (mListData != null) {
            if (lastT != t || lastB != b) {
                lastT = t;
                lastB = b;
                findVisibleViews(t, b);
            }
        }
    }
    
    /**
     * Builds a fresh view for an item that already has a rectangle. The view is measured exactly
     * to the stored size and laid out at once, because onLayout will not lay out items whose
     * has-layout flag is set. The caller must attach it. MeasureSpec.getSize on a plain pixel
     * count returns the same count for any real size.
     */
    public BdRssListItem crateItem(BdRssListItemData item) {
        BdRssListItem itemView = new BdRssListItem(getContext());
        if (LAYOUT_TYPE_IMAGE == mLayoutType) {
            itemView.setOnClickListener(this);
            item.setView(itemView);
            item.setLayoutType(1000);
            itemView.createChildLayout(item, 1000);
            itemView.loadData();
            
            itemView.measure(
                    MeasureSpec
                    .makeMeasureSpec(MeasureSpec.getSize(item.getWidth()),
                            MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(
                                    MeasureSpec.getSize(item.getHeight()),
                                    MeasureSpec.EXACTLY));
            itemView.layout(item.getX(), item.getY(), item.getR(), item.getB());
        } else if (LAYOUT_TYPE_CHIHEWANLE == mLayoutType) {
            itemView.setOnClickListener(this);
            item.setView(itemView);
            item.setLayoutType(13);
            itemView.createChildLayout(item, 13);
            itemView.loadData();
            
            itemView.measure(
                    MeasureSpec
                    .makeMeasureSpec(MeasureSpec.getSize(item.getWidth()),
                            MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(
                                    MeasureSpec.getSize(item.getHeight()),
                                    MeasureSpec.EXACTLY));
            itemView.layout(item.getX(), item.getY(), item.getR(), item.getB());
        } else {
            itemView.setOnClickListener(this);
            item.setView(itemView);
            // Other layouts reuse the line type stored on the data and, through startMeasureChild,
            // bind it only inside the current lastT..lastB range.
            startMeasureChild(item, itemView, item.getLayoutType(), item.getWidth(), item.getHeight());
            itemView.layout(item.getX(), item.getY(), item.getR(), item.getB());
        }
        return itemView;
    }
    
    /**
     * Re-measures without resetting the cursor or the per-item flags, so items that are already
     * placed keep their places and only new ones are laid out.
     */
    public void notifyLayout() {
        hasLayout = false;
        hasMeasure = false;
        requestLayout(true);
        BdViewUtils.postInvalidate(this);
    }

    /**
     * Full re-pack. Every item, block, ding and the recommend box are marked unplaced, the columns
     * are emptied, and the cursor goes back to the top-left margin. With density 2 the cursor
     * starts at lineX = lineY = 2.
     */
    public void notifyReLayout() {
        if (null != mListData) {
            for (BdRssListItemData data : mListData) {
                data.setHasLayout(false);
            }
        }
        
        if (null != mBlockListData) {
            for (BdRssListItemData data : mBlockListData) {
                data.setHasLayout(false);
            }
        }
        
        if (null != mDingListView) {
            for (BdRssDingView dingView : mDingListView) {
                dingView.setHasLayout(false);
            }
        }
        
        if (null != colArray) {
            for (int i = 0; i < colArray.length; i++) {
                colArray[i] = -1;
            }
        }
        
        mRecommendView.setHasLayout(false);
        
        lineX = mLeftSpace + mLayoutLeft;
        lineY = mTopSpace + mLayoutTop;
        mPreLineType = -1;        
        
        hasLayout = false;
        hasMeasure = false;
        requestLayout(true);
        BdViewUtils.postInvalidate(this);
    }
    
    /**
     * 
     * 无图模式OR有图模式设置
     */
    public void setImageShowMode(boolean isShow) {
        // The flag is static and inverted: showing images means image mode is off. The children
        // are refreshed on a later pass of the UI loop, not during this call.
        BdRssListImageView.setImageMode(!isShow);
        post(new Runnable() {
            
            @Override
            public void run() {
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    if (getChildAt(i) instanceof BdRssListItem) {
                        BdRssListItem itemView = (BdRssListItem) getChildAt(i);
                        itemView.setImageShowMode();
                    }
                }
            }
        });
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    /**
     * The first pass after a notify measures the footer and the no-more text 50dp tall at the
     * given width spec, then runs the chosen layout helper to fill in rectangles and
     * mContentHeight. Later passes only report the screen width and the cached height, without
     * touching the children.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels;
        if (hasMeasure) {
            setMeasuredDimension(width, mContentHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            hasMeasure = true;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof WaitLoadingView) {
                    WaitLoadingView itemView = (WaitLoadingView) getChildAt(i);
                    itemView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                            MeasureSpec.getSize(Math.round(WAIT_LOADING_HEIGHT * density)), MeasureSpec.EXACTLY));
                } else if (view instanceof TextView) {
                    TextView itemView = (TextView)getChildAt(i);
                    itemView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                            MeasureSpec.getSize(Math.round(WAIT_LOADING_HEIGHT * density)), MeasureSpec.EXACTLY));
                }
            }

            if (LAYOUT_TYPE_IMAGE == mLayoutType) {
                layout6Measure(widthMeasureSpec, heightMeasureSpec);
            } else if (LAYOUT_TYPE_IMAGE_TEXT == mLayoutType) {
                layout3Measure(widthMeasureSpec, heightMeasureSpec);
            } else if (LAYOUT_TYPE_CHIHEWANLE == mLayoutType) {
                layout4Measure(widthMeasureSpec, heightMeasureSpec);
            } else if (LAYOUT_TYPE_VIDEO == mLayoutType) {
                layout5Measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                layout2Measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
    
    /**
     * Runs once per notify. The footer is pinned to the bottom 50dp of the content, and the
     * no-more text sits 5dp higher. Either one is removed when the content is empty or shorter
     * than the scroll view, so it shows only when the list fills the screen.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                               int bottom) {
        if (!hasLayout) {
            float density = getResources()
                    .getDisplayMetrics().density;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof WaitLoadingView) {
                    int height = Math.round(WAIT_LOADING_HEIGHT * density);
                    WaitLoadingView itemView = (WaitLoadingView) getChildAt(i);
                    itemView.layout(
                            0, 
                            mContentHeight - height, 
                            itemView.getMeasuredWidth(),
                            mContentHeight);
                    if (mScrollview != null) {
                        if (mContentHeight ==0 || mContentHeight < mScrollview.getMeasuredHeight()) {
                            removeView(itemView);
                        }
                    }
                    
                    
                } else if (view instanceof TextView) {
                    int height = Math.round(WAIT_LOADING_HEIGHT * density);
                    TextView itemView = (TextView) getChildAt(i);
                    itemView.layout(
                            0, 
                            mContentHeight - height - Math.round(5 * density), 
                            itemView.getMeasuredWidth(),
                            mContentHeight);
                    
                    if (mScrollview != null) {
                        if (mContentHeight == 0 || mContentHeight <mScrollview.getMeasuredHeight()) {
                            removeView(itemView);
                        }
                    }
                    
                }
            }
            
            // Each ding is placed at the rectangle it reports through getWebLeft and the related
            // getters.
            for (BdRssDingView dingView: mDingListView) {
                dingView.layout(dingView.getWebLeft(), dingView.getWebTop(),
                        dingView.getWebRight(), dingView.getWebBottom());
            }
            
            startLayout();
            // Posted, so the horizontal reset runs after this layout pass has finished.
            post(mScrollRunnable);
        }
    }

    /**
     * Records the line type on the data, then measures the view at exactly the given size. The
     * child layout is bound only when the item intersects the last viewport range. Items outside
     * that range keep empty views, which findVisibleViews replaces later.
     */
    public void startMeasureChild(BdRssListItemData itemData, BdRssListItem view,
            int aPreLineType,int childWidth, int childHeight) {
        itemData.setLayoutType(aPreLineType);
        if (itemData.intersect(lastT, lastB)) {
            view.createChildLayout(itemData, aPreLineType);
            view.loadData();
        }
        view.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childWidth),
                MeasureSpec.EXACTLY), 
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childHeight),
                        MeasureSpec.EXACTLY));
    }
    
    /**
     * Places every unplaced item as a full-width row 134dp tall. Example: at density 2 with a 720
     * px screen, width = 720 - 2 - 2 = 716 and each row is 268 px tall. Once a category-16 item
     * appears, line type 100 stays for it and for every later item in this pass.
     */
    public void layout5Measure(int widthMeasureSpec, int heightMeasureSpec) {
        BdRssListItemData itemData = null;
        BdRssListItem view = null;
        float density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels - mLayoutLeft - mLayoutRight;
        // The items keep their own line type; a top block's category is not one of theirs.
        int lineType = mPreLineType;
        while (layoutTopItem(width, false)) {
            // the recommend box, then one weight -1 block per call, while the cursor is at the top
        }
        mPreLineType = lineType;
        int count = mListData.size();
        for (int i = 0; i < count; i++) {
            itemData = mListData.get(i);
            if (!itemData.isHasLayout()) {
                view = itemData.getView();
                if (view == null) {
                    view = new BdRssListItem(getContext());
                    itemData.setView(view);
                }
                
                if (itemData.getCategoryid() == 16) {
                    mPreLineType = 100;
                }
                    
                int childWidth = 0;
                int childHeight = 0;
                int modelHeight = 134;
                childWidth = width - mLeftSpace - mRightSpace;
                childHeight = (int) (modelHeight * density) - mTopSpace - mBottomSpace;
                
                itemData.layout(lineX, lineY, lineX + childWidth, lineY + childHeight);
                startMeasureChild(itemData, view, mPreLineType, childWidth, childHeight);
                
                lineX = mLeftSpace + mLayoutLeft;
                lineY += mBottomSpace + childHeight + mTopSpace;
                // mContentHeight is updated only when the last item is placed in this pass. A pass
                // with no new item leaves it unchanged.
                if (i == count - 1) {    
                    mContentHeight = lineY + mBottomSpace + Math.round(WAIT_LOADING_HEIGHT * density);
                }
            }
        }
        
    }
    
    /**
     * Places every item as a full-width row. The first item, and page-start items from index 5
     * onward, become a double-height row with line type 4 when their image is landscape or square.
     * Every other item is a single-height row with line type 14. Example: 400x300 gives 214dp,
     * while 300x400 gives 107dp.
     */
    public void layout2Measure(int widthMeasureSpec, int heightMeasureSpec) {
        BdRssListItemData itemData = null;
        BdRssListItem view = null;
        float density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels - mLayoutLeft - mLayoutRight;
        while (layoutTopItem(width, false)) {
            // the recommend box, then one weight -1 block per call, while the cursor is at the top
        }
        // The cursor ends below the last row, also on a pass that places no item.
        mContentHeight = lineY + mBottomSpace;
        int count = mListData.size();
        for (int i = 0; i < count; i++) {
            itemData = mListData.get(i);
            if (!itemData.isHasLayout()) {
                view = itemData.getView();
                if (view == null) {
                    view = new BdRssListItem(getContext());
                    itemData.setView(view);
                }
                //first item or page begin item
                if ((i >= 5 && 1 == itemData.getBegin())
                        || 0 == i) {
                    if (TextUtils.isEmpty(itemData.getImg())
                            || itemData.getImageHeight() <= 0) {
                        itemData.setLineType(101);
                        mPreLineType = 14;
                        layoutFullWidthItem(width, ITEM_HEIGHT, itemData, view);
                    } else {
                        // The width/height ratio is compared with 1.0, so a square image counts as
                        // wide.
                        if ((float)itemData.getImageWidth() / (float)itemData.getImageHeight() >= 1.0) {
                            //有图和图文混排
                            mPreLineType = 4;
                            layoutFullWidthItem(width, ITEM_HEIGHT*2, itemData, view);
                        } else {        
                            itemData.setLineType(101);
                            mPreLineType = 14;
                            layoutFullWidthItem(width, ITEM_HEIGHT, itemData, view);
                        }
                    }
                } else {//normal unity layout
                    itemData.setLineType(101);
                    mPreLineType = 14;
                    layoutFullWidthItem(width, ITEM_HEIGHT, itemData, view);
                }
                // The line type must be set on the data before the view checks it; single-height
                // rows get 101.
                view.checkLineType();
                
                if (i == count - 1) {    
                    mContentHeight = lineY + mBottomSpace;  
                }
            }
        }
        // The footer is added once, after the last row's bottom.
        mContentHeight += Math.round(WAIT_LOADING_HEIGHT * density); 
    }
    
    /**
     * Places a ding full width at the cursor, with its web height scaled by density, and moves the
     * cursor below it. A height of 0 or less leaves the cursor untouched and returns false.
     */
    public boolean layoutOnceDingView(BdRssDingView aDingView, int width, float density) {
        boolean result = true;
        if (aDingView.getWebHeight() > 0) {
            int childWidth = 0;
            int childHeight = 0;
            childWidth = width;
            childHeight = (int) (aDingView.getWebHeight() * density);
            
            lineX = mLeftSpace + mLayoutLeft;            
            aDingView.measure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childWidth),
                            MeasureSpec.EXACTLY), 
                            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childHeight),
                                    MeasureSpec.EXACTLY));
            aDingView.setLayout(lineX, lineY, lineX + childWidth, lineY + childHeight);
            
            lineX = mLeftSpace + mLayoutLeft;
            lineY += childHeight;
            aDingView.setHasLayout(true);
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * The recommend box is placed at most once per re-pack, at its content height (measured with
     * an unspecified height). After that, the call places the first block with weight -1 that is
     * not yet placed, and returns true only when it placed a block, which is why callers loop.
     * Blocks with any other weight are never placed here unless isForceLayBlock is true.
     */
    public boolean layoutTopItem(int width, boolean isForceLayBlock) {
        float density = getResources().getDisplayMetrics().density;
        boolean hasBlockLayout = false;
        if (mRecommendView.getChildCount() > 0 
                && !mRecommendView.isHasLayout()) {
            mRecommendView.measure(MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(0), MeasureSpec.UNSPECIFIED));
            mRecommendView.layout(lineX, lineY,
                    lineX + mRecommendView.getMeasuredWidth(),
                    lineY + mRecommendView.getMeasuredHeight());
            mRecommendView.setHasLayout(true);
            lineX = mLeftSpace + mLayoutLeft;
            lineY += mRecommendView.getMeasuredHeight();
        }
        
        for (int k = 0; k < mBlockListData.size(); k++) {
            BdRssListItemData blockItemData = mBlockListData.get(k);
            if ((blockItemData.getWeight() == -1 && !blockItemData.isHasLayout()) || isForceLayBlock) {
                // Address entries never become blocks, so this only skips any that were put in the
                // block list directly.
                if (!blockItemData.isBlockAddress()) {                    
                    int childHeight = layoutOneBlock(blockItemData, width, density);

                    lineX = mLeftSpace + mLayoutLeft;                        
                    lineY += mBottomSpace + childHeight + mTopSpace;
                    hasBlockLayout = true;
                    // Kept current after each block, so the height also covers top items when no
                    // rows follow.
                    mContentHeight = lineY + mBottomSpace;
                    break;                                    
                }
            }
        }
        return hasBlockLayout;
    }
    
    /**
     * The height is in dp. Example: height 107 at density 2 gives a 214 px row, minus the top and
     * bottom spaces, and lineY advances by the full 214.
     */
    public void layoutFullWidthItem(int width, int height, BdRssListItemData itemData, BdRssListItem view) {
        float density = getResources().getDisplayMetrics().density;
        int childWidth;
        int childHeight;
        childWidth = width - mLeftSpace - mRightSpace;
        childHeight = (int) (height * density) - mTopSpace - mBottomSpace;
        
        itemData.layout(lineX, lineY, lineX + childWidth, lineY + childHeight);
        startMeasureChild(itemData, view, mPreLineType, childWidth, childHeight);
        
        lineX = mLeftSpace + mLayoutLeft;
        lineY += mBottomSpace + childHeight + mTopSpace;
    }
    
    /**
     * Sizes and places one block at the cursor, but leaves moving the cursor to the caller by
     * returning the pixel height. Example: category 17 at density 1.5 gives 222 px. It also sets
     * mPreLineType to the category, so layout3Measure afterwards sees neither -1 nor 2, 3, 6 or 7,
     * and its first image row takes the random 2-or-3 branch.
     */
    public int layoutOneBlock(BdRssListItemData blockItemData, int width, float density) {
        BdRssListItem view = blockItemData.getView();
        if (view == null) {
            view = new BdRssListItem(getContext());
            blockItemData.setView(view);
        }
        
        int childWidth = 0;
        int childHeight = 0;
        mPreLineType = blockItemData.getCategoryid();
        int height;
        
        /**
         * 音乐推荐，视频推荐，图片推荐高度不一致
         */
        switch (mPreLineType) {
        case 16:
            height = BLOCK_VIDEO_HEIGHT;
            break;
            
        case 17:
            height = BLOCK_MUSIC_HEIGHT;
            break;
        case 18:
            height = BLOCK_PIC_HEIGHT;
            break;
        default:
            height = ITEM_HEIGHT;
            break;
        }
        
        childWidth = width - mLeftSpace - mRightSpace;
        childHeight = (int) (height * density) - mTopSpace - mBottomSpace;
        lineX = mLeftSpace + mLayoutLeft;
        blockItemData.layout(lineX, lineY, lineX + childWidth, lineY + childHeight);
        startMeasureChild(blockItemData, view, mPreLineType, childWidth, childHeight);
        blockItemData.setHasLayout(true);
        return childHeight;
    }
    
    /**
     * 判断图片横竖装
     * @param width 图片宽
     * @param height 图片高
     * @return true 横 false 竖
     */
    public boolean isHorizontal(int width, int height) {
        // A zero width or height counts as vertical.
        boolean result = false;
        if (0 != width && 0 != height) {
            if (width >= height) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * 将横竖屏图片分开存放，分开排版
     * @param listHList 横图列表
     * @param listVList 竖图列表
     */
    public void doWidthHorizontalOrVertical(List<BdRssListItemData> listHList, List<BdRssListItemData> listVList) {
        // Only items not yet placed are sorted, in list order. Both lists are appended to and not
        // cleared first.
        if (null != mListData) {
            for (BdRssListItemData itemData: mListData) {
                if (!itemData.isHasLayout()) {
                    if (isHorizontal(itemData.getImageWidth(), itemData.getImageHeight())) {
                        listHList.add(itemData);
                    } else {
                        listVList.add(itemData);
                    }
                }
            }
        }
    }
    
    /**
     * Fills one slot of a five-item mosaic. Slot 0 is the big left tile, slots 1 and 2 are stacked
     * on the right, and slots 3 and 4 form the row below. Example at width 720, density 2: slot 0
     * is 417 x 510; slot 1 starts at x 441, is 267 wide and 287 tall; slot 2 is 211 tall.
     */
    public void layoutPicOne(BdRssListItemData itemData, int index, int width) {
        float density = getResources().getDisplayMetrics().density;
        if (!itemData.isHasLayout()) {
            int childWidth = 0;
            int childHeight = 0;
            switch (index) {
            case 0:
                lineX = mLeftSpace + mLayoutLeft;
                lineY += mTopSpace;
                childWidth = (int)(width*PIC_ITEM_WIDTH_RATE);
                childHeight = (int)(PIC_ITEM_BIG_HEIGHT*density);
                break;
            case 1:
                lineX = (int)(width*PIC_ITEM_WIDTH_RATE) + mLeftSpace + mLayoutLeft + mRightSpace + mLeftSpace;
                childWidth = width - (int)(width*PIC_ITEM_WIDTH_RATE) - mLayoutLeft - mLayoutRight - (mLeftSpace+mRightSpace)*2;
                childHeight = (int)(146.625F*density) - mBottomSpace;
                break;
            case 2:
                // Moves down past the top-right tile, 146.625dp (293 px at density 2), plus the
                // top space.
                lineY = lineY + (int)(146.625F*density) + mTopSpace;
                childWidth = width - (int)(width*PIC_ITEM_WIDTH_RATE) - mLayoutLeft - mLayoutRight - (mLeftSpace+mRightSpace)*2;
                childHeight = (int)(PIC_ITEM_BIG_HEIGHT*density) - (int)(146.625F*density) - mBottomSpace;
                break;
            case 3:
                lineX = mLeftSpace + mLayoutLeft;
                // Moves down by the rest of the big tile's height, so slot 3 starts below the big
                // tile.
                lineY = lineY + (int)(PIC_ITEM_BIG_HEIGHT*density) - (int)(146.625F*density) + mTopSpace;
                childWidth = (int)(width*PIC_ITEM_WIDTH_RATE);
                childHeight = (int)(PIC_ITEM_SMALL_HEIGHT*density);
                break;
            case 4:
                lineX = (int)(width*PIC_ITEM_WIDTH_RATE) + mLeftSpace + mLayoutLeft + mRightSpace + mLeftSpace;
                childWidth = width - (int)(width*PIC_ITEM_WIDTH_RATE) - mLayoutLeft - mLayoutRight - (mLeftSpace+mRightSpace)*2;
                childHeight = (int)(PIC_ITEM_SMALL_HEIGHT*density);
                break;

            default:                
                break;
            }
            View view = itemData.getView();
            if (null != view) {
                view.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            } else {
                BdRssListItem itemView = new BdRssListItem(getContext());
                itemView.createChildLayout(itemData, 10);
                itemView.loadData();
                itemView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
            
            itemData.layout(lineX, lineY, lineX + childWidth, lineY + childHeight);
            
            
            // Only the last slot moves the cursor past its row, which starts the next group below
            // it.
            if (index == 4) {
                lineY = lineY + childHeight + mBottomSpace;
            }
        }
    }
    
    /**
     * Lays out unplaced items in five-slot groups. It first sorts them into horizontal and
     * vertical queues, then fills each slot from a queue: slot 3 prefers a horizontal image, and
     * the other slots prefer vertical ones. The index i only counts slots, and the item placed
     * comes from a queue.
     */
    public void layoutPicMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        mLeftSpace = Math.round(3 * density);
        mRightSpace = Math.round(3 * density);
        mTopSpace = Math.round(3 * density);
        mBottomSpace = Math.round(3 * density);
        mLayoutLeft = Math.round(3 * density);
        mLayoutRight = Math.round(3 * density);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int index = 0;
        int lsHeight = 0;
        int count = mListData.size();
        if (count <= 0) {
            return;
        }
        
        List<BdRssListItemData> listHList = new ArrayList<BdRssListItemData>();
        List<BdRssListItemData> listVList = new ArrayList<BdRssListItemData>();
        doWidthHorizontalOrVertical(listHList, listVList);
        for (int i = 0; i < count; i++) {
            BdRssListItemData item = mListData.get(i);
            if (!item.isHasLayout()) {

                if (index == 3) {//第4项指定为横图
                    if (listHList.size() > 0) {
                        BdRssListItemData itemData = listHList.get(0);
                        layoutPicOne(itemData, index, width);
                        listHList.remove(0);
                        lsHeight = itemData.getHeight();
                    } else if (listVList.size() > 0) {
                        BdRssListItemData itemData = listVList.get(0);
                        layoutPicOne(itemData, index, width);
                        listVList.remove(0);
                        lsHeight = itemData.getHeight();
                    }
                } else {//竖图优先
                    if (listVList.size() > 0) {
                        BdRssListItemData itemData = listVList.get(0);
                        layoutPicOne(itemData, index, width);
                        listVList.remove(0);
                        lsHeight = itemData.getHeight();
                    } else if (listHList.size() > 0) {
                        BdRssListItemData itemData = listHList.get(0);
                        layoutPicOne(itemData, index, width);
                        listHList.remove(0);
                        lsHeight = itemData.getHeight();
                    }
                }
            }
            // lsHeight holds the height of the last tile in an unfinished group, so a list that
            // ends mid-group still reserves room for that tile.
            index++;
            if (index >= 5) {
                index = 0;
                lsHeight = 0;
            }
            if (i == count - 1) {    
                mContentHeight = lineY + mBottomSpace + lsHeight + Math.round(WAIT_LOADING_HEIGHT * density);
            }
        }
    }
    
    /**
     * Places every item as a full-width row. Text-only items get line type 9. Image rows switch
     * between the 2/3 family (landscape, 107dp) and the 6/7 family (portrait, 214dp). Example:
     * ratios 1.5, 0.6, 1.2 from -1 give 2 or 3, then 7 or 6, then 2 or 3.
     */
    public void layout3Measure(int widthMeasureSpec, int heightMeasureSpec) {
        BdRssListItemData itemData = null;
        BdRssListItem view = null;
        float density = getResources().getDisplayMetrics().density;
        int width = getResources().getDisplayMetrics().widthPixels - mLayoutLeft - mLayoutRight;
        while (layoutTopItem(width, false)) {
            // the recommend box, then one weight -1 block per call, while the cursor is at the top
        }
        int count = mListData.size();
        for (int i = 0; i < count; i++) {
            itemData = mListData.get(i);
            if (!itemData.isHasLayout()) {
                view = itemData.getView();
                if (view == null) {
                    view = new BdRssListItem(getContext());
                    itemData.setView(view);
                }
                int childWidth = 0;
                int childHeight = 0;
                
                //no image: text only
                if (TextUtils.isEmpty(itemData.getImg())
                        || itemData.getImageHeight() <= 0) {
                    mPreLineType = 9;
                    childWidth = width - mLeftSpace - mRightSpace;
                    childHeight = (int) (ITEM_HEIGHT * density) - mTopSpace - mBottomSpace;
                } else {
                    float ratio = (float) itemData.getImageWidth()
                            / (float) itemData.getImageHeight();
                    // The first image row after a reset picks one of two types at random, with a
                    // height based on its orientation.
                    if (mPreLineType < 0) {
                        if (ratio >= 1.0) {
                            Random random = new Random();
                            int v = random.nextInt(2);
                            if (v == 0) {
                                mPreLineType = 2;
                            } else {
                                mPreLineType = 3;
                            }
                            childHeight = (int) (ITEM_HEIGHT * density) - mTopSpace - mBottomSpace;
                        } else {
                            Random random = new Random();
                            int v = random.nextInt(2);
                            if (v == 0) {
                                mPreLineType = 6;
                            } else {
                                mPreLineType = 7;
                            }
                            childHeight = (int) (ITEM_HEIGHT * 2 * density) - mTopSpace - mBottomSpace;
                        }
                        
                    } else {
                        //pre layout mixed layout
                        if (mPreLineType == 2 || mPreLineType == 6) {
                            if (ratio >= 1.0) {
                                mPreLineType = 3;
                                childHeight = (int) (ITEM_HEIGHT * density) - mTopSpace - mBottomSpace;
                            } else {
                                mPreLineType = 7;
                                childHeight = (int) (ITEM_HEIGHT * 2 * density) - mTopSpace - mBottomSpace;
                            }
                        } else if (mPreLineType == 3 || mPreLineType == 7) {
                            if (ratio >= 1.0) {
                                mPreLineType = 2;
                                childHeight = (int) (ITEM_HEIGHT * density) - mTopSpace - mBottomSpace;
                            } else {
                                mPreLineType = 6;
                                childHeight = (int) (ITEM_HEIGHT * 2 * density) - mTopSpace - mBottomSpace;
                            }
                        } else {
                            Random random = new Random();
                            int v = random.nextInt(2);
                            if (v == 0) {
                                mPreLineType = 2;
                            } else {
                                mPreLineType = 3;
                            }
                            childHeight = (int) (ITEM_HEIGHT * density) - mTopSpace - mBottomSpace;
                        }
                    }
                }
                
                childWidth = width - mLeftSpace - mRightSpace;
                itemData.layout(lineX, lineY, lineX + childWidth, lineY + childHeight);
                startMeasureChild(itemData, view, mPreLineType, childWidth, childHeight);
                
                lineX = mLeftSpace + mLayoutLeft;
                lineY += mBottomSpace + childHeight + mTopSpace;
                
                if (i == count - 1) {    
                    mContentHeight = lineY + mBottomSpace
                            + Math.round(WAIT_LOADING_HEIGHT * density);
                }
            }
        }
    }
    
 
    
    /**
     * Builds a waterfall across sColNum columns. The first sColNum items fill empty columns at the
     * top, and each later item goes under the shortest column through measureNext. Example: width
     * 720, density 2, 2 columns gives colWidth (720 - 24) / 2 = 348, so the columns start at x 8
     * and 364.
     */
    public void layout4Measure(int widthMeasureSpec, int heightMeasureSpec) {
        BdRssListItemData itemData = null;
        float density = getResources().getDisplayMetrics().density;
        mLeftSpace = Math.round(2 * density);
        mRightSpace = Math.round(2 * density);
        mTopSpace = Math.round(4 * density);
        mBottomSpace = Math.round(4 * density);
        mLayoutLeft = Math.round(4 * density);
        mLayoutRight = Math.round(4 * density);
        
        int width = getResources().getDisplayMetrics().widthPixels;
        mContentHeight = 0;
        // The first row starts below the top items, which only a full re-pack places.
        int topY = lineY;
        while (layoutTopItem(width - mLayoutLeft - mLayoutRight, false)) {
            // the recommend box, then one weight -1 block per call
        }
        int count = mListData.size();
        // The column width removes one margin per gap, including both outer edges: sColNum + 1
        // margins in all.
        int colWidth = (width - mLayoutLeft * (sColNum + 1)) / sColNum;
        for(int i = 0; i < count; i++) {
            
            itemData = mListData.get(i);
            if (null == itemData || itemData.isHasLayout()) {
                // An item placed by an earlier pass may still end the deepest column.
                if (null != itemData && (itemData.getB() + mBottomSpace) > mContentHeight) {
                    mContentHeight = itemData.getB() + mBottomSpace;
                }
                continue;
            }
            // A bound view is rebound to type 13 and measured with an unspecified height, so its
            // content decides the row height.
            if (itemData.getView() != null) {
                BdRssListItem itemView = itemData.getView();
                itemView.createChildLayout(itemData, 13);
                itemView.loadData();
                itemView.measure(
                        MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(0), MeasureSpec.UNSPECIFIED));
             } else {
                 // With no view, a temporary child is attached only long enough to compute the
                 // height, then it is kept as the item's view but detached. findVisibleViews later
                 // sees it as detached and builds a real one.
                 BdRssListItem itemView = new BdRssListItem(getContext());
                 addView(itemView);
                 itemData.setLayoutType(13);
                 int calHeight = itemView.getCalculateHeight(itemData, colWidth, 13);
                 itemData.setView(itemView);
                 itemView.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(calHeight, MeasureSpec.EXACTLY));
                 mListData.get(i).layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
                 removeView(itemView);
             }
            
            int itemWidth = itemData.getView().getMeasuredWidth();
            int itemHeight = itemData.getView().getMeasuredHeight();
            
            boolean hasLayouted = false;
            // The index-based check only lets the first sColNum items claim an empty column, and
            // only if their measured size is positive.
            if(i < sColNum) {
                for(int k = 0; k < colArray.length; k++) {
                    if(colArray[k] < 0 && itemWidth > 0 && itemHeight > 0) {
                        int left = k*colWidth + mLayoutLeft*(k + 1);
                        // Rows start below the top items only when this pass placed some.
                        // Otherwise they start at 0 plus the top space.
                        int top = (lineY > topY ? lineY : 0) + mTopSpace;
                        itemData.layout(left, top, left + itemWidth , top + itemHeight);
                        colArray[k] = i;
                        hasLayouted = true;
                        break;
                    }
                }
            }
            if(!hasLayouted) {
                measureNext(colArray, i);
            }
            if((itemData.getB() + mBottomSpace) > mContentHeight) {
                mContentHeight = itemData.getB() + mBottomSpace;
            }
        } 
        
        mContentHeight += Math.round(WAIT_LOADING_HEIGHT * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, mContentHeight);
    }
    
    /**
     * Builds a waterfall of image cards. Each card's height is the image scaled to the card's
     * image width, plus the text band and margin; an image of unknown size gives a square card.
     * Example at density 2, width 720: colWidth 352, card 344 wide, image 296; a 600x400 image
     * gives 197 + 68 + 24 = 289 px.
     */
    public void layout6Measure(int widthMeasureSpec, int heightMeasureSpec) {
        BdRssListItemData itemData = null;
        float density = getResources().getDisplayMetrics().density;
        mLeftSpace = Math.round(2 * density);
        mRightSpace = Math.round(2 * density);
        mTopSpace = Math.round(4 * density);
        mBottomSpace = Math.round(4 * density);
        mLayoutLeft = Math.round(4 * density);
        mLayoutRight = Math.round(4 * density);
        
        int real_margin = (int) (12 * density);//图片边那两格留白
        int real_txt = (int) (34 * density);//文字部分
        
        
        int width = getResources().getDisplayMetrics().widthPixels;
        mContentHeight = 0;
        // The first row starts below the top items, which only a full re-pack places.
        int topY = lineY;
        while (layoutTopItem(width - mLayoutLeft - mLayoutRight, false)) {
            // the recommend box, then one weight -1 block per call
        }
        int count = mListData.size();
        int colWidth = (width - mLayoutLeft - mLayoutRight) / sColNum;//每一个列表项的粗略宽度，包含少许留白
        int childWidth = colWidth - mLeftSpace - mRightSpace;//实际项宽度 = 列表项粗略宽度 - 左右留白
        int _RealImSize = childWidth - real_margin*2;//实际图片尺寸 = 列表项宽度 - 前后两段留白宽度
        
        
        for(int i = 0; i < count; i++) {
            
            itemData = mListData.get(i);
            if (null == itemData || itemData.isHasLayout()) {
                // An item placed by an earlier pass may still end the deepest column.
                if (null != itemData && (itemData.getB() + mBottomSpace) > mContentHeight) {
                    mContentHeight = itemData.getB() + mBottomSpace;
                }
                continue;
            }
            
            
            int _realWidth = childWidth;
            int _realHeight = 0;

            if( itemData.getImageWidth() > 0 && itemData.getImageHeight() > 0) {
                int realw = _RealImSize;
                int realh = (int) (((float)realw/(float) itemData.getImageWidth()) * (float) itemData.getImageHeight());
                _realHeight = realh + real_txt + real_margin;
            }
            
            if( _realHeight == 0 ) {
                _realHeight = _realWidth;
            }
            
            if (itemData.getView() != null) {
                View view = itemData.getView();
                view.measure(
                        MeasureSpec.makeMeasureSpec(_realWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(_realHeight, MeasureSpec.EXACTLY));
             } else {
                 // This view is only measured for its size and then dropped. The item keeps no
                 // view, and measureNext falls back to the data's stored size.
                 BdRssListItem itemView = new BdRssListItem(getContext());
                 itemView.measure(
                         MeasureSpec.makeMeasureSpec(_realWidth, MeasureSpec.EXACTLY),
                         MeasureSpec.makeMeasureSpec(_realHeight, MeasureSpec.EXACTLY));
                 mListData.get(i).layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
             }
            
            
            boolean hasLayouted = false;
            if(i < sColNum) {
                for(int k = 0; k < colArray.length; k++) {
                    if(colArray[k] < 0 && _realWidth > 0 && _realHeight > 0) {
                        // Cards are inset by the cell side space plus the margin, so the columns
                        // start at x 12 and 364 in the example above.
                        int left = k*colWidth + mLeftSpace + mLayoutLeft;
                        int top = (lineY > topY ? lineY : 0) + mTopSpace;
                        itemData.layout(left, top, left + _realWidth , top + _realHeight);
                        colArray[k] = i;
                        hasLayouted = true;
                        break;
                    }
                }
            }
            if(!hasLayouted) {
                measureNext(colArray, i);
            }
            if((itemData.getB() + mBottomSpace) > mContentHeight) {
                mContentHeight = itemData.getB() + mBottomSpace;
            }
        } 
        
        mContentHeight += Math.round(WAIT_LOADING_HEIGHT * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, mContentHeight);
    }
    
    /**
     * Finds the column whose last item has the smallest bottom (the first such column on a tie),
     * places the item under it at that column's x with the top space as a gap, and makes the item
     * the new tail of that column. Example: bottoms 500 and 420 with a 289-tall card and top space
     * 8 give a card from 428 to 717 in column 1. Every colArray entry must already be a valid
     * index.
     */
    public void measureNext(int[] aColArray, int childViewIndex) {
        int col = 0;
        int top = mListData.get(aColArray[col]).getB();
        for (int k = 0; k < aColArray.length; k++) {
            if (mListData.get(aColArray[k]).getB() < top) {
                top = mListData.get(aColArray[k]).getB();
                col = k;
            }
        }
        BdRssListItem childView = mListData.get(childViewIndex).getView();
        // The data's stored size is the fallback. A bound view's measured size takes precedence.
        int childWidth = mListData.get(childViewIndex).getWidth();
        int childHeight = mListData.get(childViewIndex).getHeight();
        if (null != childView) {
            childWidth = childView.getMeasuredWidth();
            childHeight = childView.getMeasuredHeight();
        }
        BdRssListItemData preChild = mListData.get(aColArray[col]);
        if (null != preChild) {
            aColArray[col] = childViewIndex;
            mListData.get(childViewIndex).layout(preChild.getX(), preChild.getB() + mTopSpace,
                    preChild.getX() + childWidth, preChild.getB() + childHeight + mTopSpace);
        }
    }

    /**
     * Lays out every unplaced item at its stored rectangle and marks it placed, so later passes
     * leave it alone. Blocks have no such mark and are laid out every time. With a scroll view, it
     * then runs the visibility and image passes on a screen-high range from the current offset,
     * for example 0 to 1280.
     */
    public void startLayout() {
        int count = mListData.size();
        for (int i = 0; i < count; i++) {
            if(!mListData.get(i).isHasLayout()) {
                BdRssListItem childView = mListData.get(i).getView();
                if (childView != null && childView.getVisibility() != View.GONE) {
                    childView.layout(
                            mListData.get(i).getX(), 
                            mListData.get(i).getY(), 
                            mListData.get(i).getR(), 
                            mListData.get(i).getB());
                }
                mListData.get(i).setHasLayout(true);
            }
        }
        
        int blockCount = mBlockListData.size();
        for (int i = 0; i < blockCount; i++) {
            BdRssListItemData itemData = mBlockListData.get(i);
            BdRssListItem childView = itemData.getView();
            if (childView != null && childView.getVisibility() != View.GONE) {
                childView.layout(
                        itemData.getX(), 
                        itemData.getY(), 
                        itemData.getR(), 
                        itemData.getB());
            }
        }
        
        hasLayout = true;
        
        if (null != mScrollview) {
            if (mScroll2LastListItem) {
                mScroll2LastListItem = false;
            }
            int height = getResources().getDisplayMetrics().heightPixels;
            // onScrollChanged ignores a range it has already seen, so after a re-pack at an
            // unchanged offset no visibility pass runs here.
            onScrollChanged(mScrollview.getScrollY(), mScrollview.getScrollY() + height);
            onScrollFinish(mScrollview.getScrollY(), mScrollview.getScrollY() + height);
        }
    }
    
    /**
     * Passing false lets the next onLayout run its full pass again, without a new measure.
     */
    public void setHasLayout(boolean aHasLayout) {
        hasLayout = aHasLayout;
    }
    
    /**
     * The cursor is not recomputed here. notifyReLayout and the helpers read the new values the
     * next time they run.
     */
    public void setSpace(int aLeft, int aTop, int aRight, int aBottom) {
        mLeftSpace = aLeft;
        mTopSpace = aTop;
        mRightSpace = aRight;
        mBottomSpace = aBottom;
    }
    
    public String getChannel() {
        return mChannel;
    }

    public void setmChannel(String aChannel) {
        this.mChannel = aChannel;
    }
    
    
    public List<BdRssListItemData> getListData() {
        return mListData;
    }

    
    public List<BdRssListItemData> getBlockListData() {
        return mBlockListData;
    }
    
    /**
     * Replaces the list that layoutTopItem, startLayout and releaseList read. Views for the new
     * blocks are not created here.
     */
    public void setBlockListData(List<BdRssListItemData> aBlockListData) {
        this.mBlockListData = aBlockListData;
    }
    
    /**
     * Address rows open their URL, decoded with the platform default charset, through the bridge
     * registered as "Home". Every other item is handed to the parent list view. Nothing happens
     * without item data or a parent list view.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof BdRssListItem) {
            BdRssListItem item = (BdRssListItem)v;
            if (item.getItemData() != null && mParentListView != null) {
                if (item.getItemData().isBlockAddress()) {
                    if (!TextUtils.isEmpty(item.getItemData().getUrl())) {
                        String url = URLDecoder.decode(item.getItemData().getUrl());
                        BdHomeListener listener = (BdHomeListener) BdBridgeManager.getInstance()
                                .getBridge("Home");
                        if (null != listener) {
                            listener.getHomeRssBridge().goToSourcePage(url);
                        }                        
                    }
                } else {                    
                    mParentListView.onItemClick(item.getItemData());
                }
            }
        }
    }
    
    @Override
    public void onChildItemClick(BdRssListItemData aItemData) {
        // Taps inside music and video blocks are forwarded only when both the data and the parent
        // list view exist.
        if (null != aItemData && null != mParentListView) {
            mParentListView.onChildItemClick(aItemData);
        }
    }
    
    public BdBaseListView getParentListView() {
        return mParentListView;
    }
    
    public void setParentListView(BdBaseListView aParentListView) {
        this.mParentListView = aParentListView;
    }

    
    public BdBaseListView.BdListScrollView getScrollview() {
        return mScrollview;
    }

    public void setScrollview(BdBaseListView.BdListScrollView aScrollview) {
        this.mScrollview = aScrollview;
    }

    /**
     * The spinner lives inside the footer, so these calls do nothing until a WaitLoadingView has
     * been built.
     */
    public void stopLoadingView() {
        if (null != mPointView) {
            mPointView.onStop();
        }
    }
    
    public void startLoadingView() {
        if (null != mPointView) {
            mPointView.onStart();
        }
    }
    
    /**
     * Replaces the footer with the no-more text. The text is built once, and it is added and
     * triggers a full re-pack only if it is not already a child. A later loadAllDataToItemView
     * adds the wait view again but not this text.
     */
    public void removeWaitLoadingView() {        
        
        if (null != mPointView) {
            mPointView.onStop();
        }
        
        removeView(mWaitView);

        if (null == mNoMoreView) {
            mNoMoreView = new TextView(getContext());
            mNoMoreView.setText(getResources().getString(2131362856));
            mNoMoreView.setTextSize(16.0f);
            mNoMoreView.setTextColor(0xff2e2e2e);
            mNoMoreView.setGravity(Gravity.CENTER);
        }
        int pos =  indexOfChild(mNoMoreView);
        if (pos < 0) {
            addView(mNoMoreView);
            notifyReLayout();
        }
    }

    public void releaseDingView(final BdRssDingView aDingView) {
        // Removal and release run later on the UI thread, not during this call.
        post(new Runnable() {
            
            @Override
            public void run() {
                if (null != mDingListView) {
                    mDingListView.remove(aDingView);
                }
                removeView(aDingView);
                aDingView.release();
            }
        });
        
    }
    
    /**
     * Final teardown. Children are detached, item and ding views are released, and the item list
     * and address collections are set to null. No load may follow, because createItemView and
     * traverseAddressItem use those collections without checks.
     */
    public void release() {
        removeAllViews();
        if (null != mListData) {
            for (BdRssListItemData item : mListData) {
                if (null != item.getView()) {
                    item.getView().release();
                    item.setView(null);
                }
            }
            mListData.clear();
            mListData = null;
        }
        
        if (null != mDingListView) {
            for (BdRssDingView dingView: mDingListView) {
                dingView.release();
            }
        }
        
        mParentListView = null;
        mScrollview = null;
        releaseAddressData();
    }
    
    /**
     * Releases the views of items and blocks and empties both lists, keeping the list objects for
     * the next load. Nothing is cleared when mListData is null.
     */
    public void releaseList() {
        if (null != mListData) {
            Iterator<BdRssListItemData> iterator = mListData.iterator();
            while (iterator.hasNext()) {
                BdRssListItemData item = iterator.next();
                if (null != item.getView()) {
                    item.getView().release();
                    item.setView(null);
                }
                
            }
            iterator = mBlockListData.iterator();
            while (iterator.hasNext()) {
                BdRssListItemData item = iterator.next();
                if (null != item.getView()) {
                    item.getView().release();
                    item.setView(null);
                }
                
            }
            mListData.clear();
            mBlockListData.clear();
        }
    }
    
    /**
     * Releases and forgets the dings, but does not detach them from this view.
     */
    public void releaseDingList() {
        for (BdRssDingView dingView : mDingListView) {
            dingView.release();
        }
        mDingListView.clear();
    }

    
    public int getLayoutType() {
        return mLayoutType;
    }

    
    /**
     * Takes effect on the next measure. createItemView reads it as items are created, so it must
     * be set before loading.
     */
    public void setLayoutType(int aLayoutType) {
        this.mLayoutType = aLayoutType;
    }

    public void scroll2LastListItem(boolean aScroll) {
        this.mScroll2LastListItem = aScroll;
    }

	public List<String> getKeyWordList() {
		return mKeyWordList;
	}

	/**
	 * Must be set before loadAllDataToItemView, which is the only place ding views are created
	 * from these keywords.
	 */
	public void setKeyWordList(List<String> aKeyWordList) {
		this.mKeyWordList = aKeyWordList;
	}        
    
	/**
	 * Footer row: centered text, with the spinner to its left. Because this is an inner class, its
	 * constructor also stores the spinner in the outer view's mPointView, so the most recently
	 * built footer owns the spinner that start and stop control.
	 */
	public class WaitLoadingView extends RelativeLayout {
		private TextView mText;

		public WaitLoadingView(Context context) {
			super(context);
			// The id only needs to be set so that the spinner's LEFT_OF rule can refer to the
			// text.
			int id = 268435457;
			RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.mText = new TextView(context);
			this.mText.setId(id);
			this.mText.setText(2131362276);
			this.mText.setTextColor(-5724249);
			this.mText.setTextSize(14);
			BdBaseListContentView.this.mPointView = new BdLoadingRotateView(
					context);
			// The spinner is square, sized to its bitmap width, with a 13dp gap before the text.
			RelativeLayout.LayoutParams pointLayout = new RelativeLayout.LayoutParams(
					BdBaseListContentView.this.mPointView.getBitmapWidth(),
					BdBaseListContentView.this.mPointView.getBitmapWidth());
			pointLayout.addRule(RelativeLayout.LEFT_OF, id);
			pointLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			pointLayout.rightMargin = Math.round(13.0F
					* super.getResources().getDisplayMetrics().density);
			super.addView(this.mText, textLayout);
			super.addView(BdBaseListContentView.this.mPointView, pointLayout);
		}
	}
}
