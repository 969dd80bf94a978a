/*
 * Builds and runs the radar results screen: a 50dp location bar on top, a 32dp result-count header
 * under it, and a list of result rows below, with a wait page and, in nearby mode only, an error
 * page laid over the header and list. The constructor picks the model's nearby list or its main
 * list, and onModelChanged re-reads that list on the UI thread, refreshes the adapter and header,
 * then hides the wait page or shows the error page. The inner views share the outer fields:
 * mDensity for sizing, mListData as the adapter's source, mCurPostion for the expanded row and
 * mSelectItem for the last row acted on. release() drops views, data and the event subscription.
 */
package com.baidu.browser.midnight.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.browser.core.ui.BdAbsButton;
import com.baidu.browser.core.ui.BdAbsButton.IAbsButtonListener;
import com.baidu.browser.core.util.BdViewUtils;
import com.baidu.browser.feature.newvideo.manager.BdVideoModuleManager;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.framework.listener.BdBridgeManager;
import com.baidu.browser.framework.listener.BdHomeListener;
import com.baidu.browser.framework.listener.BdHomeRssBridge;
import com.baidu.browser.framework.listener.IBridge;
import com.baidu.browser.midnight.BdMidNightManager;
import com.baidu.browser.rss.BdRssListImageView;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.core.BdRssUtils;
import com.baidu.browser.rss.core.BdRssWaitPage;
import com.baidu.browser.sailor.core.event.BdSailorEventSubscriber;
import com.baidu.browser.sailor.core.event.BdSailorMsgCenter;
import com.baidu.browser.sailor.feature.errorpage.BdErrorPageView;
import com.baidu.browser.sailor.settings.BdSailorFeatureSettings;
import com.baidu.browser.skin.BdTheme;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the sailor event subscriber so that the nearby variant can answer event 3201 by
 * refreshing while its error page is showing.
 */
public class BdRadarResultsView extends RelativeLayout implements
        BdSailorEventSubscriber {

    /**
     * Marker that onRelatedOrSourece looks for inside a link; the text after it is URL-encoded and
     * appended again behind an "&".
     */
    public static final String KEYWORD = "word=";

    /**
     * 列表项背景色--当天主题
     */
    public static final int UI_RADAR_ITEM_BG_COLOR = Color.WHITE;

    /**
     * 列表项分割线颜色---当天主题
     */
    public static final int UI_RADAR_LINE_COLOR = 0xFFF1F1F1;

    /**
     * 列表项分割线颜色---黑夜主题
     */
    public static final int UI_RADAR_LINE_COLOR_NIGHT = 0x26000000;

    /**
     * Created in the full constructor and set to null by release(), so every later use checks it
     * for null first.
     */
    private ListView mListView;

    /**
     * Supplies the result lists and the address text; onModelChanged replaces it only when it is
     * given a non-null model.
     */
    private BdRadarModel mModel;

    /**
     * 列表项--数据
     */
    private List<BdRssListItemData> mListData;

    /**
     * 列表适配器
     */
    private BdRadarListAdapter mAdapter;

    /**
     * Top bar of the screen; in nearby mode its icon, button and divider are hidden, so only the
     * address text shows.
     */
    private BdRadarLocationView mLocationView;

    /**
     * Header under the location bar that shows the number of results; its count is refreshed from
     * mListData by updateResCount.
     */
    private BdRadarListHeadView mListHead;

    /**
     * Overlay that starts invisible; showWaitPage and hideWaitPage toggle it and start or stop its
     * animation together with its visibility.
     */
    private BdRssWaitPage mWaitPage;

    /** 是否是附近界面 */
    private boolean mIsFromNearby;

    /**
     * Used only in nearby mode to fetch results and by the location bar's button to open the
     * nearby view; while it is null, both actions do nothing.
     */
    private BdRadarContentView mParentView;

    /**
     * Read once from the feature settings at construction; its inverse is passed to the list image
     * view as the image mode.
     */
    private boolean mIsImageShow;

    /**
     * Guards reLocation, so a new location request is not started while one is running; it is set
     * when relocation is requested and cleared once updateData or the non-nearby branch of
     * onModelChanged stops the icon animation.
     */
    private boolean mIsLocating;

    /**
     * Screen density used to turn dp sizes into pixels for every inner view; at density 2.0 the
     * 50dp location bar is 100 px tall and the header 64 px.
     */
    private float mDensity;

    /**
     * Position of the row the user last opened, expanded or used a panel button on; read through
     * getSelectItem and reset to 0 by release().
     */
    private int mSelectItem;

    /**
     * Position of the row whose more panel is open, or -1 when none is; the adapter reads it on
     * every bind so recycled rows get the right expanded state.
     */
    private int mCurPostion;

    /** 加载失败页面，没有网络 */
    private BdErrorPageView mRssErrorView;

    /**
     * Does no setup at all: no children are added and all fields stay null or zero, which the null
     * checks in the other methods tolerate.
     */
    public BdRadarResultsView(Context context) {
        super(context);
    }

    /**
     * Builds the main list variant, with the nearby flag false.
     */
    public BdRadarResultsView(Context context, BdRadarModel aModel) {
        this(context, aModel, false);
    }

    /**
     * Builds the children in drawing order and lays them out inside this RelativeLayout by top
     * margins alone; the nearby flag decides which model list is shown and whether an error page
     * exists.
     */
    public BdRadarResultsView(Context context, BdRadarModel aModel,
            boolean aIsFromNearby) {
        super(context);
        mIsFromNearby = aIsFromNearby;
        mIsImageShow = BdSailorFeatureSettings.getInstance().isLoadImage();
        mIsLocating = false;
        // The image view mode is set to the opposite of the load-image setting.
        BdRssListImageView.setImageMode(!mIsImageShow);
        mDensity = getResources().getDisplayMetrics().density;
        mSelectItem = 0;

        mModel = aModel;
        if (aIsFromNearby) {
            // 附近请求内容
            mListData = mModel.getNearbyResultsList();
        } else {
            // 电台列表内容
            mListData = mModel.getList();
        }
        // 定位视图
        int locationHeight = (int) (50 * mDensity);
        // The location bar is created after mModel is assigned, because its constructor reads the
        // model's address for its first text.
        mLocationView = new BdRadarLocationView(context, aIsFromNearby);
        LayoutParams locationlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                locationHeight);
        // The stacking works out as: location bar from 0 to 50dp, header from 50 to 82dp, list
        // from 82dp down; wait and error pages start at 50dp and so cover both header and list.
        addView(mLocationView, locationlp);

        // 结果数量
        int resInfoHeight = (int) (32 * mDensity);
        // A missing list makes the header start with a count of 0.
        if (mListData != null) {
            mListHead = new BdRadarListHeadView(context, mListData.size());
        } else {
            mListHead = new BdRadarListHeadView(context, 0);
        }
        LayoutParams listheadlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                resInfoHeight);
        listheadlp.topMargin = locationHeight;
        addView(mListHead, listheadlp);

        // 列表
        mAdapter = new BdRadarListAdapter();
        mListView = new ListView(context);
        // A transparent cache hint and no divider, because each row draws its own 1dp bottom line
        // and background.
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(null);
        LayoutParams listlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        listlp.topMargin = locationHeight + resInfoHeight;
        mListView.setAdapter(mAdapter);
        // The clicked position indexes mListData directly; a null list or a null entry at that
        // position is ignored.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mListData != null) {
                    BdRssListItemData aItem = mListData.get(position);
                    if (aItem != null) {
                        onRadarItemClick(aItem);
                    }
                }
            }
        });
        addView(mListView, listlp);

        // 等待页
        mWaitPage = new BdRssWaitPage(context);
        LayoutParams waitlp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        waitlp.topMargin = locationHeight;
        addView(mWaitPage, waitlp);
        // Starts hidden; showWaitPage makes it visible and starts its animation.
        mWaitPage.setVisibility(View.INVISIBLE);

        // 错误页，仅有在附近界面才监听SailorMsgCenter的错误消息
        if (mIsFromNearby) {
            // Created invisible and only in nearby mode; showErrorPage and the event handler rely
            // on it being null in the other mode.
            mRssErrorView = new BdErrorPageView(getContext(), false, null);
            mRssErrorView.setVisibility(View.INVISIBLE);
            LayoutParams errorpagelp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Only the nearby screen creates an error page, so only it subscribes to event 3201,
            // until release(). In the other mode mRssErrorView stays null, and the error-page
            // methods do nothing.
            BdSailorMsgCenter.getInstance().subscribeEvent(this, 3201);
            errorpagelp.topMargin = locationHeight;
            addView(mRssErrorView, errorpagelp);
        }

        // Runs once every child exists, so the theme reaches the bar, the header and the list.
        checkDayOrNight();

        // No row starts expanded.
        mCurPostion = -1;
    }

    /**
     * Forwards the name to the bar, which appends a fixed resource suffix to it.
     */
    public void setLocation(String aName) {
        if (mLocationView != null) {
            mLocationView.setLocationInfo(aName);
        }
    }

    /**
     * Hides the error page first so the two overlays never show together; the visibility check
     * keeps repeated calls from restarting the animation.
     */
    public void showWaitPage() {
        hideErrorPage();
        if (mWaitPage != null && mWaitPage.getVisibility() != View.VISIBLE) {
            mWaitPage.startAnimation();
            mWaitPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless the wait page is showing, so calling it twice is harmless.
     */
    public void hideWaitPage() {
        if (mWaitPage != null && mWaitPage.getVisibility() == View.VISIBLE) {
            mWaitPage.stopAnimation();
            mWaitPage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always hides the wait page; in non-nearby mode that is all it does, because mRssErrorView is
     * null there.
     */
    public void showErrorPage() {
        hideWaitPage();
        if (mRssErrorView != null
                && mRssErrorView.getVisibility() != View.VISIBLE) {
            mRssErrorView.stopAnimation();
            mRssErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only acts while the error page is visible, so showWaitPage can call it without checking
     * first.
     */
    public void hideErrorPage() {
        if (mRssErrorView != null
                && mRssErrorView.getVisibility() == View.VISIBLE) {
            mRssErrorView.stopAnimation();
            mRssErrorView.setVisibility(View.INVISIBLE);
        }
    }

    /** 设置父view，用于显示附近界面 */
    public void setParentView(BdRadarContentView aParentView) {
        // In nearby mode this must be set before onRefresh, otherwise the refresh shows the wait
        // page but requests no data.
        mParentView = aParentView;
    }

    /**
     * 电台列表项点击，进入电台详情页
     * 
     * @param aItem 列表项数据
     */
    public void onRadarItemClick(BdRssListItemData aItem) {
        // Null items are ignored; otherwise the item's channel title is overwritten with a
        // resource string before it is passed on, so the shared item data changes.
        if (aItem != null) {
            aItem.setChannelTitle(getResources().getString(2131362655));
            boolean isPictureMode = false;
            int type;
            // The click is counted with the category id before branching, so category 8 clicks are
            // counted too, although they do not open a content view.
            BdBrowserStatistics.getInstance().clickMidnightRadarResult(
                    aItem.getCategoryid());
            // Image items open in picture mode with type 102; all other items use type 101.
            if (aItem.isImage()) {
                type = 102;
                isPictureMode = true;
            } else {
                type = 101;
            }
            // Category 8 items never open the midnight content view; their URL is sent to the
            // source search page instead.
            if (aItem.getCategoryid() == 8) {
                onRelatedOrSourece(aItem.getUrl());
            } else {
                BdMidNightManager
                        .getInstance()
                        .getView(getContext())
                        .showMidNightContentViewWithAnima(aItem, isPictureMode,
                                type, true);
            }
        }
    }

    /**
     * 相关影视，来源按钮点击，跳转来源搜索页面
     * 
     * @param aLink
     */
    public void onRelatedOrSourece(String aLink) {
        // A null or empty link is ignored completely.
        if (!TextUtils.isEmpty(aLink)) {
            String keyword = "";
            // The check is pos > 0, so a link that begins with the marker, or does not contain it,
            // is passed on unchanged; otherwise "a?word=K" becomes "a?" + "&word=" + the encoded
            // K.
            int pos = aLink.indexOf(KEYWORD);
            if (pos > 0) {
                keyword = BdRssUtils.getSubString(aLink, KEYWORD);
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch does not
                    // trigger in practice; if it did, the keyword would stay unencoded.
                    keyword = URLEncoder.encode(keyword, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                keyword = KEYWORD + keyword;
                aLink = aLink.substring(0, pos) + "&" + keyword;
            }
            // 跳转搜索页面
            IBridge bridge = BdBridgeManager.getInstance().getBridge("Home");
            // Without a Home bridge or a rss bridge on it, the link is dropped silently.
            if (bridge != null) {
                BdHomeListener homeLst = (BdHomeListener) bridge;
                BdHomeRssBridge homeRssBridge = homeLst.getHomeRssBridge();
                if (homeRssBridge != null) {
                    homeRssBridge.goToSourcePage(aLink);
                }
            }
        }
    }

    /**
     * 电台列表项点击下载，调用视频离线下载接口
     * 
     * @param aItem 列表项数据
     */
    public void onRadarItemDownload(BdRssListItemData aItem) {
        // Null items and items with a null or empty URL are ignored.
        if (aItem != null) {
            String url = aItem.getUrl();
            if (url == null || TextUtils.isEmpty(url))
                return;
            // Links with the bdhd scheme go to the BDHD downloader; every other URL goes to the
            // normal video download path.
            if (url.startsWith("bdhd://")) {
                BdVideoModuleManager.getInstance().getVideoOfflineManager()
                        .downloadBDHDVideo(url, aItem.getTitle(), true);
            } else {
                BdVideoModuleManager
                        .getInstance()
                        .getVideoOfflineManager()
                        .downloadNormalVideo(url, aItem.getTitle(), true, false);
            }
        }
    }

    /**
     * 更新数据
     * 
     * @param aUpdate
     */
    public void updateData(boolean aUpdate) {
        // Ends a location attempt: stops the icon spin, enables the nearby button again, shows the
        // model address and clears mIsLocating; the boolean argument is not read.
        if (mLocationView != null) {
            mLocationView.stopAnimation();
            mLocationView.setButtonClickAble(true);
            if (mModel != null) {
                mLocationView.setLocationInfo(mModel.getAddress());
            }
            mIsLocating = false;
        }
    }

    public int getSelectItem() {
        // Last position recorded by a row tap, a row expand or a panel button; 0 after release.
        return mSelectItem;
    }

    /**
     * Scrolls without any bounds check; ListView's setSelection handles positions outside the
     * data.
     */
    public void scrollToDestItem(int aPosition) {
        if (mListView != null) {
            mListView.setSelection(aPosition);
        }
    }

    /**
     * 更新模型数据并刷新列表
     * 
     * @param aModel 模型
     */
    public void onModelChanged(final BdRadarModel aModel) {
        // A null model keeps the current one, so the posted work below re-reads the old model's
        // lists.
        if (aModel != null) {
            mModel = aModel;
        }
        if (mIsFromNearby) {
            // The refresh is posted to the view's UI queue, so it runs after the current call
            // returns and on the UI thread even if the model callback arrives elsewhere.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mModel != null) {
                        // The nearby list is re-read from the model each time; a null result
                        // leaves mListData null.
                        mListData = mModel.getNearbyResultsList();
                    }

                    // With a non-empty list, the adapter, scroll position and header are refreshed
                    // and the wait page hidden; an empty or null list shows the error page instead
                    // and leaves the adapter alone.
                    if (mListData != null && mListData.size() > 0) {
                        if (mAdapter != null && mListView != null) {
                            mAdapter.notifyDataSetChanged();
                            scrollToDestItem(0);
                        }

                        if (mListHead != null) {
                            mListHead.updateResCount();
                        }

                        hideWaitPage();
                    } else {
                        showErrorPage();
                    }
                }
            });

        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // The main list is replaced only when the model returns a non-null list, so a
                    // null result keeps the rows already shown.
                    if (mModel != null && mModel.getList() != null) {
                        mListData = mModel.getList();
                    }
                    // Also ends any running location attempt, as updateData does, since a new
                    // model means the location step has finished.
                    if (mLocationView != null) {
                        mLocationView.stopAnimation();
                        if (mModel != null) {
                            mLocationView.setLocationInfo(mModel.getAddress());
                        }
                        mIsLocating = false;
                    }

                    // The main list branch refreshes the adapter and hides the wait page even when
                    // the list is empty; no error page exists in this mode.
                    if (mAdapter != null && mListView != null) {
                        mAdapter.notifyDataSetChanged();
                        scrollToDestItem(0);
                    }

                    if (mListHead != null) {
                        mListHead.updateResCount();
                    }

                    hideWaitPage();
                }
            });
        }

    }

    /** 日夜间模式 */
    public void checkDayOrNight() {
        // Sets this view's background, themes the bar and header, then notifies the adapter so
        // getView re-themes each visible row.
        if (BdTheme.isNightThemeWithZeus()) {
            setBackgroundColor(0xFF25272E);
        } else {
            setBackgroundColor(0xFFF2F2F2);
        }
        if (mLocationView != null) {
            mLocationView.checkDayOrNight();
        }
        if (mListHead != null) {
            mListHead.checkDayOrNight();
        }
        if (mListView != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only rebinds the rows; the argument and mIsImageShow are not read.
     */
    public void changeImageMode(boolean aIsShow) {
        if (mListView != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 资源释放
     * */
    public void release() {
        // Frees child resources, then drops references; fields set to null here make the later
        // null checks in other methods skip their work.
        if (mLocationView != null) {
            mLocationView.release();
            mLocationView = null;
        }

        if (mListView != null) {
            List<View> itemViewLst = new ArrayList<View>();
            // reclaimViews moves the list's children and its recycled views into the given list;
            // each is cast to a row, since the adapter creates only that type.
            mListView.reclaimViews(itemViewLst);
            for (View aListitem : itemViewLst) {
                BdRadarResultsListItem itemView = (BdRadarResultsListItem) aListitem;
                if (itemView != null) {
                    itemView.release();
                }
            }
            mListView = null;
        }

        mAdapter = null;

        // The selection goes back to 0 and the shared data list is cleared in place before the
        // reference is dropped.
        mSelectItem = 0;
        if (mListData != null) {
            mListData.clear();
            mListData = null;
        }
        mListHead = null;
        // Unsubscribes in both modes, although only the nearby mode subscribes in the constructor.
        BdSailorMsgCenter.getInstance().unSubscribeEvent(this, 3201);
    }

    /**
     * 刷新列表
     */
    public void onRefresh() {
        // The wait page goes up first and stays up until onModelChanged or updateData takes it
        // down.
        showWaitPage();
        if (mIsFromNearby) {
            if (mParentView != null) {
                // Nearby mode asks the parent view for fresh nearby results; with no parent set,
                // nothing is requested.
                mParentView.getRadarNearbyResultData();
            }
        } else {
            // 定位
            if (mLocationView != null) {
                // reLocation starts only while mIsLocating is still false, so the flag is set
                // after the call; clearing mCurPostion makes the next bind collapse every row.
                mLocationView.reLocation();
                mIsLocating = true;
                mCurPostion = -1;
            }
        }
    }

    /**
     * 电台列表项样式
     */
    public class BdRadarResultsListItem extends LinearLayout implements
            IAbsButtonListener {

        /**
         * Result thumbnail; set to null by release(), after which setData skips the image.
         */
        private BdRssListImageView mImage;

        private TextView mTitle;

        /**
         * Colored rounded badge that shows the category label next to the date.
         */
        private BdRadarClassification mClassification;

        private TextView mDateView;

        /**
         * Right-side toggle with an icon and no description, so it draws the icon-only layout and,
         * while open, a pointer triangle.
         */
        private BdRadarResultsButton mButton;

        /**
         * The 60dp panel with the four action buttons; its visibility is what showMoreView and
         * hideMoreView switch.
         */
        private BdRadarResultsMore mMoreSetting;

        /**
         * Transparent overlay over the whole top area; onTouchEvent tints it while pressed.
         */
        private View mPressView;

        /**
         * 1dp divider under the top area, hidden while the panel is open.
         */
        private ImageView mBottomLineView;

        /**
         * Data bound by setData; a touch release opens it.
         */
        private BdRssListItemData mItemData;

        /**
         * Adapter position of the bound data, compared with mCurPostion and copied into
         * mSelectItem.
         */
        private int mPosition;

        /**
         * Builds a vertical stack: a 100dp top area (76dp image on the left, title and date block
         * in the middle, 46dp toggle on the right, press overlay over all of it), a 1dp line, then
         * the more panel.
         */
        public BdRadarResultsListItem(Context context) {
            super(context);

            int imageSize = (int) (76 * mDensity);
            int margin = (int) (12 * mDensity);

            setOrientation(LinearLayout.VERTICAL);

            // 图片，标题，右侧按钮

            int topid = 0x2011;
            int topLayoutHeight = (int) (100 * mDensity);
            RelativeLayout topLayout = new RelativeLayout(context);
            topLayout.setId(topid);
            LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, topLayoutHeight);

            // 图片
            mPosition = 0;
            int imageId = 0x2013;
            mImage = new BdRssListImageView(context);
            mImage.setNeedBgColor(true);
            mImage.setId(imageId);
            mImage.setImgMargin(0);
            mImage.setDefaultImageType(2);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    imageSize, imageSize);
            imageParams.setMargins(margin, 0, margin, 0);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            topLayout.addView(mImage, imageParams);

            int buttonWidth = (int) (46 * mDensity);
            int buttonHeight = (int) (100 * mDensity);
            mButton = new BdRadarResultsButton(context);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                    buttonWidth, buttonHeight);
            mButton.setEventListener(this);
            mButton.setImageResource(2130837906);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            topLayout.addView(mButton, buttonParams);

            int lineHeight = (int) (1 * mDensity);
            LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Keeps the text block clear of the toggle; at density 2.0 the right margin is 92 + 2
            // + 24 = 118 px.
            infoLayoutParams.rightMargin = buttonWidth + lineHeight + margin;
            infoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            infoLayoutParams.addRule(RelativeLayout.RIGHT_OF, mImage.getId());

            mTitle = new TextView(context);
            mTitle.setTextColor(Color.BLACK);
            mTitle.setTextSize(16);
            mTitle.setMaxLines(2);
            mTitle.setEllipsize(TruncateAt.END);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            infoLayout.addView(mTitle, titleParams);

            LinearLayout dateLayout = new LinearLayout(context);
            LinearLayout.LayoutParams dateLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dateLayoutParams.topMargin = (int) (12 * mDensity);
            infoLayout.addView(dateLayout, dateLayoutParams);

            mClassification = new BdRadarClassification(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            dateLayout.addView(mClassification, iconParams);

            mDateView = new TextView(context);
            mDateView.setTextColor(0xFF939393);
            mDateView.setTextSize(12);
            // 去掉字体上下空余
            mDateView.setIncludeFontPadding(false);
            LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dateParams.gravity = Gravity.CENTER_VERTICAL;
            dateParams.leftMargin = (int) (5 * mDensity);
            dateLayout.addView(mDateView, dateParams);

            topLayout.addView(infoLayout, infoLayoutParams);

            // Added to the top area after the text block, so its pressed tint is drawn above the
            // image and text.
            int pressHeight = (int) (100 * mDensity);
            mPressView = new View(context);
            mPressView.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams pressParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, pressHeight);
            pressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            topLayout.addView(mPressView, pressParams);

            addView(topLayout, topLayoutParams);

            // 分割线
            mBottomLineView = new ImageView(context);
            mBottomLineView.setBackgroundColor(UI_RADAR_LINE_COLOR);
            LinearLayout.LayoutParams bottomLineViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, lineHeight);
            addView(mBottomLineView, bottomLineViewParams);

            // 更多视图
            int moreHeight = (int) (60 * mDensity);
            mMoreSetting = new BdRadarResultsMore(context);
            LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, moreHeight);
            addView(mMoreSetting, moreParams);

            // Applies the theme once every child exists.
            checkDayOrNight();
        }

        /** 显示更多视图 */
        public void showMoreView() {
            // Shows the panel and switches the toggle to its open icon for the current theme; the
            // bottom line is hidden and setIsOpen makes the toggle draw its triangle pointing into
            // the panel.
            if (mMoreSetting != null) {
                mMoreSetting.setVisibility(View.VISIBLE);
                if (mButton != null) {
                    if (BdTheme.isNightThemeWithZeus()) {
                        mButton.setImageResource(2130838345);
                    } else {
                        mButton.setImageResource(2130838344);
                    }
                }
            }
            if (mBottomLineView != null) {
                mBottomLineView.setVisibility(View.GONE);
            }
            if (mButton != null) {
                mButton.setIsOpen(true);
            }
        }

        /** 隐藏更多视图 */
        public void hideMoreView() {
            // Reverses showMoreView: hides the panel, restores the closed icon and the bottom
            // line, and clears the toggle's open state.
            if (mMoreSetting != null) {
                mMoreSetting.setVisibility(View.GONE);
                if (mButton != null) {
                    if (BdTheme.isNightThemeWithZeus()) {
                        mButton.setImageResource(2130837907);
                    } else {
                        mButton.setImageResource(2130837906);
                    }
                }
            }
            if (mBottomLineView != null) {
                mBottomLineView.setVisibility(View.VISIBLE);
            }
            if (mButton != null) {
                mButton.setIsOpen(false);
            }
        }

        public void release() {
            // Frees the thumbnail and drops the badge and data; setData after this no longer
            // updates the image or badge.
            if (mImage != null) {
                mImage.releaseImageMemory();
                mImage.setImageBitmap(null);
                mImage = null;
            }
            mClassification = null;
            mItemData = null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Handles the row's own touches and returns true for every action, so it keeps
            // receiving the gesture through to release or cancel.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mPressView != null) {
                        mPressView.setBackgroundColor(0x0D000000);
                        mPressView.setPressed(true);
                    }
                    // While pressed, the toggle's pointer triangle is hidden on an expanded row;
                    // release and cancel bring it back.
                    if (mButton != null && mMoreSetting != null) {
                        if (mMoreSetting.getVisibility() == View.VISIBLE) {
                            mButton.setIsOpen(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mPressView != null) {
                        mPressView.setBackgroundColor(Color.TRANSPARENT);
                        mPressView.setPressed(false);
                    }
                    if (mButton != null && mMoreSetting != null) {
                        if (mMoreSetting.getVisibility() == View.VISIBLE) {
                            mButton.setIsOpen(true);
                        }
                    }
                    // A release opens the bound item through the same path as a list click and
                    // records the row as selected; a cancel only restores the visuals.
                    if (mItemData != null) {
                        onRadarItemClick(mItemData);
                        mSelectItem = mPosition;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (mPressView != null) {
                        mPressView.setBackgroundColor(Color.TRANSPARENT);
                        mPressView.setPressed(false);
                    }
                    if (mButton != null && mMoreSetting != null) {
                        if (mMoreSetting.getVisibility() == View.VISIBLE) {
                            mButton.setIsOpen(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            return true;
        }

        public void setData(BdRssListItemData aItemData, int aPostion) {
            // Binds one data item to a recycled row; position and data are always replaced, but
            // text fields change only when the new value is non-empty.
            mPosition = aPostion;
            mItemData = aItemData;
            if (aItemData != null) {
                // An empty title leaves whatever text the row showed before.
                if (mTitle != null && !TextUtils.isEmpty(aItemData.getTitle())) {
                    mTitle.setText(aItemData.getTitle());
                }

                if (mImage != null) {
                    // The old bitmap is released and cleared before the new URL is set, so a
                    // recycled row does not keep showing the previous image while the new one
                    // loads.
                    mImage.releaseImageMemory();
                    mImage.setImageBitmap(null);
                    mImage.setImageUrl(aItemData.getImg(),
                            aItemData.getChannelSId());
                    mImage.displayImage();
                }

                if (mClassification != null) {
                    mClassification.setType(aItemData.getCategoryid());
                }

                if (mMoreSetting != null) {
                    mMoreSetting.setType(aItemData, aPostion);
                }

                // 日期/图集
                if (mDateView != null
                        && !TextUtils.isEmpty(aItemData.getDate())) {
                    // Starts from the raw date string; when it parses with the pattern below it is
                    // replaced by getTimeString's text, and on a parse failure the raw string
                    // stays.
                    String time = aItemData.getDate();
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        time = BdRssUtils.getTimeString(formatter
                                .parse(aItemData.getDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Image items get "/" plus a count string when the count is above 0; other
                    // items get "/" plus the source when it is non-empty, so a time T with source
                    // S shows "T/S".
                    if (aItemData.isImage()) {
                        int count = aItemData.getListCount();
                        if (count > 0) {
                            time = time
                                    + "/"
                                    + getResources().getString(
                                            2131362634,
                                            count);
                        }
                    } else {
                        if (!TextUtils.isEmpty(aItemData.getSource())) {
                            time = time + "/" + aItemData.getSource();
                        }
                    }
                    mDateView.setText(time);
                }
            }
        }

        /** 日夜模式 */
        public void checkDayOrNight() {
            // Themes the badge and panel first, then the row; the toggle is reset to its closed
            // icon here, so getView must call showMoreView after this to restore the open icon on
            // an expanded row.
            if (mClassification != null) {
                mClassification.checkDayOrNight();
            }
            if (mMoreSetting != null) {
                mMoreSetting.checkDayOrNight();
            }

            if (BdTheme.isNightThemeWithZeus()) {
                setBackgroundColor(0xFF25272E);
                if (mDateView != null) {
                    mDateView.setTextColor(0xFF5B616B);
                }
                if (mTitle != null) {
                    mTitle.setTextColor(0xFF777777);
                }
                if (mBottomLineView != null) {
                    mBottomLineView.setBackgroundColor(UI_RADAR_LINE_COLOR_NIGHT);
                }
                if (mButton != null) {
                    mButton.setImageResource(2130837907);
                }
            } else {
                setBackgroundColor(BdRadarResultsView.UI_RADAR_ITEM_BG_COLOR);
                if (mDateView != null) {
                    mDateView.setTextColor(0xFF939393);
                }
                if (mTitle != null) {
                    mTitle.setTextColor(Color.BLACK);
                }
                if (mBottomLineView != null) {
                    mBottomLineView.setBackgroundColor(UI_RADAR_LINE_COLOR);
                }
                if (mButton != null) {
                    mButton.setImageResource(2130837906);
                }
            }
        }

        /**
         * 按钮点击
         * 
         * @param aButton 点击的按钮
         */
        @Override
        public void onButtonClicked(BdAbsButton aButton) {
            // When another row was expanded, every visible row is collapsed, not only the one at
            // mCurPostion.
            if (mCurPostion != -1 && mCurPostion != mPosition
                    && mListView != null) {
                // Each list child is cast to a row, since the adapter creates only this type.
                int count = mListView.getChildCount();
                for (int i = 0; i < count; i++) {
                    BdRadarResultsListItem itemView = (BdRadarResultsListItem) mListView
                            .getChildAt(i);
                    if (itemView != null) {
                        itemView.hideMoreView();
                    }
                }
            }
            if (mMoreSetting != null) {
                // Toggles this row: collapsing clears mCurPostion, expanding records the position
                // as both expanded and selected.
                if (mMoreSetting.getVisibility() == View.VISIBLE) {
                    mCurPostion = -1;
                    hideMoreView();
                } else {
                    mCurPostion = mPosition;
                    mSelectItem = mPosition;
                    showMoreView();
                    if (mItemData != null) {
                        // Only expanding is counted, with the item's category.
                        BdBrowserStatistics.getInstance()
                                .showMidnightRadarRstDropdownMenu(
                                        mItemData.getCategoryid());
                    }
                    // When the last row expands, setSelection scrolls to it so the newly shown
                    // panel below it is brought into view.
                    if (mListData != null && mListData.size() > 0) {
                        if (mCurPostion == mListData.size() - 1) {
                            mListView.setSelection(mCurPostion);
                        }
                    }
                }
            }
        }

        /**
         * 按钮事件，长按
         */
        @Override
        public void onButtonLongPressed(BdAbsButton aButton, MotionEvent aEvent) {
            // do nothing.
        }

        /** 电台分类 */
        public class BdRadarClassification extends LinearLayout {

            /**
             * Fill color of the rounded badge, chosen by category and theme.
             */
            private Paint mPaint;

            /**
             * Category id from the last setType call; 0 until then, which falls into the default
             * color group.
             */
            private int mType;

            private TextView mText;

            /**
             * Reused by every onDraw to hold the view's bounds.
             */
            private RectF mRect;

            // 一像素多边形圆角弧度
            private int mCornerSize;

            // 实际多边形圆角弧度，与像素密度相关
            private int mCorner;

            /**
             * setWillNotDraw(false) is needed because a LinearLayout with no background skips
             * onDraw, which would leave the badge without its fill.
             */
            public BdRadarClassification(Context context) {
                super(context);
                setWillNotDraw(false);

                mCornerSize = (int) getResources().getDimension(2131296513);
                // The radius is the resource dimension multiplied by mDensity.
                mCorner = (int) (mCornerSize * mDensity);
                mRect = new RectF();

                // TextView
                mText = new TextView(context);
                mText.setBackgroundColor(0x00FFFFFF);
                mText.setTextColor(Color.WHITE);
                mText.setTextSize(11);
                mText.setIncludeFontPadding(false);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int margin = (int) (3 * mDensity);
                textParams.setMargins(margin, margin, margin, margin);
                addView(mText, textParams);
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
            }

            /**
             * Categories 7 and 8 share one label, 6 has its own, and every other id uses a third;
             * the colors in checkDayOrNight use the same grouping.
             */
            public void setType(int aType) {
                mType = aType;
                String res = "";
                switch (aType) {
                    case 7:
                    case 8:
                        res = getResources().getString(2131362638);
                        break;

                    case 6:
                        res = getResources().getString(2131362637);
                        break;
                    default:
                        res = getResources().getString(2131362639);
                        break;
                }
                mText.setText(res);
                // Recolors for the new type and redraws, so a recycled badge never keeps the
                // previous category's color.
                checkDayOrNight();
                BdViewUtils.invalidate(this);
            }

            public void checkDayOrNight() {
                // Also re-themes the enclosing row's thumbnail, which the badge can reach as an
                // inner class.
                if (mImage != null) {
                    mImage.checkDayOrNight();
                }
                if (BdTheme.isNightThemeWithZeus()) {
                    switch (mType) {
                        case 7:
                        case 8:
                            mPaint.setColor(0xFF274E75);
                            break;
                        case 6:
                            mPaint.setColor(0xFF743D0C);
                            break;
                        default:
                            mPaint.setColor(0xFF315705);
                            break;
                    }
                    if (mText != null) {
                        mText.setTextColor(0xFF7F7F7F);
                    }
                } else {
                    // Day mode uses brighter fills of the same three groups and white text; night
                    // mode darkens both.
                    if (mPaint != null) {
                        switch (mType) {
                            case 7:
                            case 8:
                                mPaint.setColor(0xFF4E9DEA);
                                break;
                            case 6:
                                mPaint.setColor(0xFFE87A19);
                                break;
                            default:
                                mPaint.setColor(0xFF62AE0B);
                                break;
                        }
                    }
                    if (mText != null) {
                        mText.setTextColor(Color.WHITE);
                    }
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // Fills the whole badge with a rounded rectangle; View.draw calls onDraw before
                // drawing children, so the label text lands on top.
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(mRect, mCorner, mCorner, mPaint);
            }
        }

    }

    /**
     * 电台列表项更多设置视图
     */
    public class BdRadarResultsMore extends RelativeLayout implements
            IAbsButtonListener {

        /**
         * The four ids are set as view ids on the panel buttons and read back by onButtonClicked
         * to tell them apart.
         */
        public static final int ID_BUTTON_OPEN = 1;

        public static final int ID_BUTTON_DOWNLOAD = 2;

        public static final int ID_BUTTON_RELATIVE = 3;

        public static final int ID_BUTTON_SOURCE = 4;

        public static final int BUTTON_COUNT = 4;

        /**
         * 1dp line along the panel's bottom edge, colored per theme.
         */
        private ImageView mBottomLineView;

        private BdRssListItemData mItemData;

        private LinearLayout mButtonLayout;

        private BdRadarResultsButton mOpen;

        private BdRadarResultsButton mDownload;

        private BdRadarResultsButton mRelatived;

        private BdRadarResultsButton mSource;

        private Paint mLinePaint;

        /**
         * One dp in pixels, used for the gap between buttons, the bottom margin of the button row
         * and the line height.
         */
        private int mLineWidth;

        private Paint mBgPaint;

        /**
         * Row position set by setType and copied into mSelectItem when a button is used.
         */
        private int mPosition;

        /**
         * Lays out four equal-width buttons in a row above a bottom line and draws a filled
         * background in onDraw.
         */
        public BdRadarResultsMore(Context context) {
            super(context);

            float density = getResources().getDisplayMetrics().density;
            mLineWidth = (int) (1 * density);

            setWillNotDraw(false);

            mButtonLayout = new LinearLayout(context);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Leaves the bottom pixel row free for the divider line.
            buttonLayoutParams.bottomMargin = mLineWidth;
            addView(mButtonLayout, buttonLayoutParams);

            // 按钮均分宽度
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Weight 1 on every button splits the row's width equally among the four.
            buttonParams.weight = 1;

            mOpen = new BdRadarResultsButton(context);
            mOpen.setId(ID_BUTTON_OPEN);
            mOpen.setEventListener(this);
            mOpen.setDescription(2131362646);
            mOpen.setImageResource(2130838337);
            mButtonLayout.addView(mOpen, buttonParams);

            buttonParams.leftMargin = mLineWidth;
            mDownload = new BdRadarResultsButton(context);
            mDownload.setId(ID_BUTTON_DOWNLOAD);
            mDownload.setEventListener(this);
            mDownload.setDescription(2131362648);
            mDownload.setImageResource(2130838336);
            mButtonLayout.addView(mDownload, buttonParams);

            mRelatived = new BdRadarResultsButton(context);
            mRelatived.setId(ID_BUTTON_RELATIVE);
            mRelatived.setEventListener(this);
            mRelatived.setDescription(2131362649);
            mRelatived.setImageResource(2130838338);
            mButtonLayout.addView(mRelatived, buttonParams);

            mSource = new BdRadarResultsButton(context);
            mSource.setId(ID_BUTTON_SOURCE);
            mSource.setEventListener(this);
            mSource.setDescription(2131362650);
            mSource.setImageResource(2130838339);
            mButtonLayout.addView(mSource, buttonParams);

            mBottomLineView = new ImageView(context);
            mBottomLineView.setBackgroundColor(0xFFD8D8D8);
            RelativeLayout.LayoutParams bottomLineViewParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, mLineWidth);
            bottomLineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(mBottomLineView, bottomLineViewParams);

            mLinePaint = new Paint();
            mLinePaint.setColor(0xFFF1F1F1);
            mLinePaint.setStrokeWidth(mLineWidth);

            mBgPaint = new Paint();

            checkDayOrNight();
        }

        /**
         * Counts a panel button use by category; each button passes its own code string from "01"
         * to "04".
         */
        public void clickStatistics(BdRssListItemData aItemData, String aBtnld) {
            if (aItemData != null) {
                BdBrowserStatistics.getInstance().clickMidnightRadarRstMenuBtn(
                        aItemData.getCategoryid(), aBtnld);
            }
        }

        /**
         * Night and day each set the background fill, the bottom line and the line paint.
         */
        public void checkDayOrNight() {
            if (BdTheme.isNightThemeWithZeus()) {
                if (mBgPaint != null) {
                    mBgPaint.setColor(0xFF2E3038);
                }
                if (mBottomLineView != null) {
                    mBottomLineView.setBackgroundColor(UI_RADAR_LINE_COLOR_NIGHT);
                }
                if (mLinePaint != null) {
                    mLinePaint.setColor(0xFF121316);
                }
            } else {
                if (mBgPaint != null) {
                    mBgPaint.setColor(0xFFF1F1F1);
                }
                if (mBottomLineView != null) {
                    mBottomLineView.setBackgroundColor(UI_RADAR_LINE_COLOR);
                }
                if (mLinePaint != null) {
                    mLinePaint.setColor(0xFFD8D8D8);
                }
            }
        }

        /**
         * 设置按钮数据，主要是设置按钮描述和点击事件
         * 
         * @param aItem 按钮点击事件携带的数据
         * @param aPosition 列表项位置
         */
        public void setType(BdRssListItemData aItem, int aPosition) {
            // Each call first disables source and download and then enables them by category, so a
            // recycled panel never keeps the previous item's state; aItem must not be null.
            mItemData = aItem;
            mPosition = aPosition;
            if (mOpen != null) {
                // Category 7 keeps the first open label; every other category gets the second.
                if (aItem.getCategoryid() != 7) {
                    mOpen.setDescription(2131362647);
                } else {
                    mOpen.setDescription(2131362646);
                }
            }
            if (mSource != null) {
                mSource.setDisable(true);
                // The source button is enabled only for categories 7 and 8.
                if (aItem.getCategoryid() == 7
                        || aItem.getCategoryid() == 8) {
                    mSource.setDisable(false);
                }
            }
            if (mDownload != null) {
                // 仅分类7可下载
                mDownload.setDisable(true);
                if (aItem.getCategoryid() == 7) {
                    mDownload.setDisable(false);
                }
            }
        }

        /**
         * 按钮单击事件
         * 
         * @param aButton 点击的按钮
         */
        @Override
        public void onButtonClicked(BdAbsButton aButton) {
            // Disabled buttons still report clicks, so the download and source cases check
            // getDisable themselves; open and related have no such check.
            switch (aButton.getId()) {
                case ID_BUTTON_OPEN:
                    onRadarItemClick(mItemData);
                    mSelectItem = mPosition;
                    clickStatistics(mItemData, "01");
                    break;
                case ID_BUTTON_DOWNLOAD:
                    if (mDownload != null && mDownload.getDisable()) {
                        break;
                    }
                    mSelectItem = mPosition;
                    onRadarItemDownload(mItemData);
                    clickStatistics(mItemData, "04");
                    break;
                case ID_BUTTON_RELATIVE:
                    mSelectItem = mPosition;
                    // Related always uses the item's related link; a null mItemData here would
                    // throw, since setType must have run first.
                    onRelatedOrSourece(mItemData.getRadarRelatedLink());
                    clickStatistics(mItemData, "03");
                    break;
                case ID_BUTTON_SOURCE:
                    if (mSource != null && mSource.getDisable()) {
                        break;
                    }
                    mSelectItem = mPosition;
                    // Category 8 items use their own URL as the source link, matching
                    // onRadarItemClick; others use the dedicated source link.
                    if (mItemData.getCategoryid() == 8) {
                        onRelatedOrSourece(mItemData.getUrl());
                    } else {
                        onRelatedOrSourece(mItemData.getRadarSourceLink());
                    }
                    clickStatistics(mItemData, "02");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onButtonLongPressed(BdAbsButton aButton, MotionEvent aEvent) {
            // do nothing.
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fills the panel minus its bottom mLineWidth pixels, leaving that strip for the
            // divider view; the buttons are drawn over the fill afterwards.
            super.onDraw(canvas);
            // 底部留出一个像素给分割线
            canvas.drawRect(0, 0, getWidth(), (getHeight() - mLineWidth),
                    mBgPaint);
        }
    }

    /**
     * 电台列表接口，设置需要显示的数据内容，刷新数据
     */
    public class BdRadarListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list reports 0 rows, so the list shows nothing before data arrives or after
            // release.
            return mListData != null ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Indexes the list directly; positions come from the ListView and stay within
            // getCount.
            return mListData != null ? mListData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when it is a row and otherwise creates one; data is bound only
            // while mListData exists.
            BdRadarResultsListItem itemView = null;
            if (convertView == null) {
                itemView = new BdRadarResultsListItem(getContext());
            } else if (convertView instanceof BdRadarResultsListItem) {
                itemView = (BdRadarResultsListItem) convertView;
            }
            if (mListData != null && itemView != null) {
                itemView.setData(mListData.get(position), position);
            }
            if (itemView != null) {
                // Theme first, then expansion: checkDayOrNight resets the toggle icon, and show or
                // hide sets the final one from mCurPostion.
                itemView.checkDayOrNight();
                if (position == mCurPostion) {
                    itemView.showMoreView();
                } else {
                    itemView.hideMoreView();
                }
            }
            return itemView;
        }

    }

    /**
     * 列表头视图，显示搜索结果数量
     */
    public class BdRadarListHeadView extends LinearLayout {

        /**
         * Single text line whose content is a format resource filled with the count.
         */
        private TextView mResInfo;

        /**
         * Count shown in the text; starts at the constructor argument and changes only in
         * updateResCount.
         */
        private int mResCount;

        /**
         * Formats the starting count into the text and themes the header.
         */
        public BdRadarListHeadView(Context context, int aCount) {
            super(context);
            mResCount = aCount;

            mResInfo = new TextView(context);
            mResInfo.setTextSize(16);
            mResInfo.setText(getResources().getString(
                    2131362633, mResCount));
            LinearLayout.LayoutParams infoparams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            infoparams.leftMargin = (int) (13 * mDensity);
            infoparams.gravity = Gravity.CENTER_VERTICAL;
            addView(mResInfo, infoparams);

            checkDayOrNight();
        }

        /**
         * Reads the outer mListData; an empty or null list leaves the previous count in place, so
         * going from 5 rows to none still shows 5.
         */
        public void updateResCount() {
            if (mResInfo != null && mListData != null
                    && mListData.size() > 0) {
                mResCount = mListData.size();
                mResInfo.setText(getResources().getString(
                        2131362633, mResCount));
            }
        }

        /**
         * Night uses a gray text on a dark bar; day a mid-gray text on a light bar.
         */
        public void checkDayOrNight() {
            if (BdTheme.isNightThemeWithZeus()) {
                if (mResInfo != null) {
                    mResInfo.setTextColor(0xFF777777);
                }
                setBackgroundColor(0xFF2E3038);
            } else {
                if (mResInfo != null) {
                    mResInfo.setTextColor(0xFF656565);
                }
                setBackgroundColor(0xFFF6F6F6);
            }
        }
    }

    /** 更多按钮 */
    public class BdRadarResultsButton extends BdAbsButton {

        /**
         * Gap in dp between icon and label, also used for the triangle's distance from the right
         * edge.
         */
        public static final int DEFAULT_MARGIN = 4;

        /**
         * Draws the label text and also fills the pointer triangles, so its color is set again
         * before each use.
         */
        private Paint mTextPaint;

        private Paint mPressPaint;

        /**
         * Only its alpha matters: it draws the icon dimmed when disabled, and at alpha 125 in
         * night mode when enabled.
         */
        private Paint mDisabelPaint;

        private Path mPath;

        /**
         * Triangle size in dp; the names are used as they stand in onDraw's two triangle shapes.
         */
        private int mTriangleWidth = 6;

        private int mTirangleHeight = 8;

        /**
         * Icon decoded by setImageResource; each call decodes a new bitmap.
         */
        private Bitmap mImage;

        /**
         * When true, onDraw dims the button and skips the press overlay.
         */
        private boolean mDisable = false;

        /**
         * When true, the icon-only layout adds a triangle at the bottom center.
         */
        private boolean mIsOpen = false;

        /**
         * Label text from setDescription; its presence together with mImage picks one of the three
         * layouts in onDraw.
         */
        private String mDescription;

        /**
         * Sets up the paints; the label starts at 11dp in pixels and the disabled paint at alpha
         * 80.
         */
        public BdRadarResultsButton(Context aContext, AttributeSet aAttrs,
                int aDefStyle) {
            super(aContext, aAttrs, aDefStyle);
            mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(11 * mDensity);
            mDisabelPaint = new Paint();
            mDisabelPaint.setAlpha(80);
            mPath = new Path();
            mPressPaint = new Paint();
        }

        /**
         * Recycles the icon only on API level 10 or lower; on newer levels only the reference is
         * dropped.
         */
        public void release() {
            if (mImage != null && !mImage.isRecycled()) {
                if (Build.VERSION.SDK_INT <= 10) {
                    mImage.recycle();
                }
                mImage = null;
            }
        }

        public BdRadarResultsButton(Context aContext) {
            this(aContext, null);
        }

        public BdRadarResultsButton(Context aContext, AttributeSet aAttrs) {
            this(aContext, aAttrs, 0);
        }

        /**
         * Set the button icon.
         * 
         * @param aResId the icon resource id
         */
        public void setImageResource(int aResId) {
            // Decodes the resource into a new bitmap and redraws; theme checks and show or hide
            // call this with different ids.
            mImage = BitmapFactory.decodeResource(getResources(), aResId);
            BdViewUtils.invalidate(this);
        }

        /**
         * Set by the row's show and hide methods and while its row is pressed; it only changes
         * drawing.
         */
        public void setIsOpen(boolean aIsOpen) {
            mIsOpen = aIsOpen;
            BdViewUtils.invalidate(this);
        }

        /**
         * Set the button description
         *
         * @param aResId the description string resource id
         */
        public void setDescription(int aResId) {
            // Stores the resolved string, so a later theme change does not reload it.
            mDescription = getResources().getString(aResId);
            BdViewUtils.invalidate(this);
        }

        /**
         * Only changes drawing and the result of getDisable; click listeners still fire and must
         * check getDisable.
         */
        public void setDisable(boolean aDisable) {
            mDisable = aDisable;
            BdViewUtils.invalidate(this);
        }

        public boolean getDisable() {
            return mDisable;
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas aCanvas) {
            // Picks one of three layouts: icon over label, icon alone (with an optional triangle),
            // or label alone with a right-pointing triangle; the press overlay is drawn last.
            int w, h, offsetX, offsetY;
            int width = getWidth();
            int height = getHeight();

            // Icon and label are centered as one block; at height 120 px with a 48 px icon and a
            // 30 px text height, the icon top is (120-48-30)/2 = 21 and the baseline at density
            // 2.0 is 60+30+8 = 98.
            if (!TextUtils.isEmpty(mDescription) && mImage != null) {
                w = (int) mTextPaint.measureText(mDescription);
                h = (int) Math.ceil(mTextPaint.getFontMetrics().descent
                        - mTextPaint.getFontMetrics().ascent);

                offsetX = (getWidth() - w) / 2;
                offsetY = (getHeight() / 2) + h
                        + (int) (DEFAULT_MARGIN * mDensity);
                int iconwidth = mImage.getWidth();
                int iconheight = mImage.getHeight();
                int x = (width - iconwidth) >> 1;
                int y = (height - iconheight - h) >> 1;
                if (BdTheme.isNightThemeWithZeus()) {
                    mTextPaint.setColor(0xFF777777);
                } else {
                    mTextPaint.setColor(Color.BLACK);
                }
                // Disabled buttons draw the icon at alpha 40 at night or 80 by day and the text at
                // alpha 80.
                if (mDisable) {
                    if (BdTheme.isNightThemeWithZeus()) {
                        mDisabelPaint.setAlpha(40);
                    } else {
                        mDisabelPaint.setAlpha(80);
                    }
                    aCanvas.drawBitmap(mImage, x, y, mDisabelPaint);
                    mTextPaint.setAlpha(80);
                    aCanvas.drawText(mDescription, offsetX, offsetY,
                            mTextPaint);
                } else {
                    // Enabled buttons draw the icon at alpha 125 at night and unmodified by day,
                    // with fully opaque text.
                    if (BdTheme.isNightThemeWithZeus()) {
                        mDisabelPaint.setAlpha(125);
                        aCanvas.drawBitmap(mImage, x, y, mDisabelPaint);
                    } else {
                        aCanvas.drawBitmap(mImage, x, y, null);
                    }
                    mTextPaint.setAlpha(255);
                    aCanvas.drawText(mDescription, offsetX, offsetY,
                            mTextPaint);
                }
            } else if (mImage != null) {
                // The icon is centered; when open, a triangle in the panel's background color is
                // drawn at the bottom center, so it appears to point into the panel.
                int iconwidth = mImage.getWidth();
                int iconheight = mImage.getHeight();
                int x = (width - iconwidth) >> 1;
                int y = (height - iconheight) >> 1;
                aCanvas.drawBitmap(mImage, x, y, null);
                if (mIsOpen) {
                    if (BdTheme.isNightThemeWithZeus()) {
                        mTextPaint.setColor(0xFF2E3038);
                    } else {
                        mTextPaint.setColor(0xFFF1F1F1);
                    }
                    mTextPaint.setStyle(Style.FILL);
                    int pointx = width >> 1;
                    // At density 2.0 the apex sits 6*1.5*2 = 18 px above the bottom and the base
                    // runs 16 px to each side along the bottom edge.
                    int pointy = getHeight()
                            - (int) (mTriangleWidth * 1.5f * mDensity);
                    mPath.reset();
                    mPath.moveTo(pointx, pointy);
                    mPath.lineTo(pointx - (int) (mTirangleHeight * mDensity),
                            getHeight());
                    mPath.lineTo((int) (mTirangleHeight * mDensity) + pointx,
                            getHeight());
                    mPath.close();
                    aCanvas.drawPath(mPath, mTextPaint);
                }
            } else if (!TextUtils.isEmpty(mDescription)) {
                // Label-only layout used by the location bar's button; the color depends on the
                // disabled state and the theme.
                if (mDisable) {
                    if (BdTheme.isNightThemeWithZeus()) {
                        mTextPaint.setColor(0xFF25272A);
                    } else {
                        mTextPaint.setColor(0xFF282828);
                    }
                } else {
                    if (BdTheme.isNightThemeWithZeus()) {
                        mTextPaint.setColor(0xFF7A5F15);
                    } else {
                        mTextPaint.setColor(0xFFF5B12B);
                    }
                }

                // The text size is switched to 14dp here and stays so, since each button owns its
                // paint.
                mTextPaint.setTextSize(14 * mDensity);
                mTextPaint.setStyle(Style.FILL);

                w = (int) mTextPaint.measureText(mDescription);
                h = (int) Math.ceil(mTextPaint.getFontMetrics().descent
                        - mTextPaint.getFontMetrics().ascent);

                // The label is centered in the space left of the triangle; with a 180 px width, a
                // 100 px label and (6+4)*2 = 20 px of triangle room, offsetX is (180-100-20)/2 =
                // 30.
                offsetX = (getWidth()
                        - w - (int) ((mTriangleWidth + DEFAULT_MARGIN) * mDensity)) / 2;
                // The baseline puts the text's full height in the vertical middle: half the spare
                // height sits below, then the descent is subtracted.
                int blank = getHeight() - h;
                offsetY = getHeight() - (blank / 2)
                        - (int) Math.ceil(mTextPaint.getFontMetrics().descent);
                aCanvas.drawText(mDescription, offsetX, offsetY, mTextPaint);

                // The triangle's apex is 8dp from the right edge at mid-height and its base is 6dp
                // to the left and 8dp tall.
                int pointx = getWidth()
                        - (int) (DEFAULT_MARGIN * 2 * mDensity);
                int pointy = getHeight() / 2;
                mPath.reset();
                mPath.moveTo(pointx, pointy);
                mPath.lineTo(pointx - (int) (mTriangleWidth * mDensity),
                        pointy - (int) (mTirangleHeight * mDensity) / 2);
                mPath.lineTo(pointx - (int) (mTriangleWidth * mDensity), (int)
                        (mTirangleHeight * mDensity) / 2 + pointy);
                mPath.close();

                aCanvas.drawPath(mPath, mTextPaint);
            }

            // getAction comes from the base button; while pressed and enabled, the icon-and-label
            // layout gets a light overlay and the label-only layout a darker one, and the
            // icon-only layout gets none.
            if (getAction() == MotionEvent.ACTION_DOWN && !mDisable) {
                if (!TextUtils.isEmpty(mDescription) && mImage != null) {
                    RectF rect = new RectF(0, 0, getWidth(), getHeight());
                    if (BdTheme.isNightThemeWithZeus()) {
                        mPressPaint.setColor(0x75000000);
                    } else {
                        mPressPaint.setColor(0x10000000);
                    }
                    aCanvas.drawRect(rect, mPressPaint);
                } else if (!TextUtils.isEmpty(mDescription)) {
                    RectF rect = new RectF(0, 0, getWidth(), getHeight());
                    mPressPaint.setColor(0x37000000);
                    aCanvas.drawRect(rect, mPressPaint);
                }
            }
        }

    }

    /**
     * 搜索页面头部位置栏视图
     */
    public class BdRadarLocationView extends LinearLayout implements
            IAbsButtonListener {

        /**
         * Address line, suffixed with a fixed resource string.
         */
        private TextView mLoacationView;

        /**
         * Spinning location icon shown left of the address.
         */
        private BdRadarLocationIcon mIcon;

        /**
         * Label-only button that opens the nearby view; disabled while locating.
         */
        private BdRadarResultsButton mButton;

        /**
         * Vertical divider placed just left of the button.
         */
        private ImageView mLeftLine;

        /**
         * Day background fill used by onDraw; set to null by release.
         */
        private Paint mBgPaint;

        private Paint mBgNightPaint;

        /**
         * Reused by onDraw for the measured bounds.
         */
        private Rect mRect;

        public BdRadarLocationView(Context context) {
            this(context, false);
        }

        /**
         * Builds the bar: icon on the left, address to its right, divider and a 90dp button on the
         * right; nearby mode hides the last three.
         */
        public BdRadarLocationView(Context context, boolean aIsFromNearby) {
            super(context);
            mRect = new Rect();
            mBgPaint = new Paint();
            mBgPaint.setColor(0xFF4F565F);
            int lineWidth = (int) (1 * mDensity);
            mBgNightPaint = new Paint();
            mBgNightPaint.setColor(0xFF1E2021);
            // Needed so the LinearLayout runs onDraw, which paints its background.
            setWillNotDraw(false);

            // 主layout
            RelativeLayout topLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            int iconSize = (int) (30 * mDensity);
            // The id lets the address text be placed to the right of the icon.
            int iconId = 0x2013;
            mIcon = new BdRadarLocationIcon(context);
            mIcon.setId(iconId);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    iconSize, iconSize);
            iconParams.leftMargin = (int) (10 * mDensity);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            topLayout.addView(mIcon, iconParams);

            mButton = new BdRadarResultsButton(context);
            int buttonWidth = (int) (90 * mDensity);
            mButton.setEventListener(this);
            // Only a description is set, so the button draws the label-only layout.
            mButton.setDescription(2131362651);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                    buttonWidth, LayoutParams.MATCH_PARENT);
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            topLayout.addView(mButton, buttonParams);

            // 地址
            mLoacationView = new TextView(context);
            // Shows the address with its suffix straight away; with no model the text stays empty
            // until setLocationInfo.
            if (mModel != null) {
                mLoacationView.setText(mModel.getAddress()
                        + getResources()
                                .getString(2131362627));
            }
            mLoacationView.setTextSize(18);
            mLoacationView.setSingleLine();
            mLoacationView.setEllipsize(TruncateAt.END);
            mLoacationView.setEllipsize(TruncateAt.END);
            RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            infoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            infoParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
            infoParams.leftMargin = (int) (8 * mDensity);
            // The right margin keeps the address clear of the divider and button, which are hidden
            // in nearby mode, so there the text can use the full width.
            if (!aIsFromNearby) {
                infoParams.rightMargin = lineWidth * 2 + buttonWidth;
            }
            topLayout.addView(mLoacationView, infoParams);

            mLeftLine = new ImageView(context);
            mLeftLine.setBackgroundColor(0x4B000000);
            RelativeLayout.LayoutParams leftlineParams = new RelativeLayout.LayoutParams(
                    lineWidth, LayoutParams.MATCH_PARENT);
            leftlineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The divider sits buttonWidth + lineWidth in from the right, just left of the button.
            leftlineParams.rightMargin = buttonWidth + lineWidth;
            topLayout.addView(mLeftLine, leftlineParams);

            addView(topLayout, topLayoutParams);

            // Tapping the bar in non-nearby mode starts relocation before the flag is set, because
            // reLocation does nothing while mIsLocating is true; the button stays disabled until
            // updateData or onModelChanged enables it again.
            topLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mIsFromNearby) {
                        reLocation();
                        setButtonClickAble(false);
                        mIsLocating = true;
                    }
                }
            });
            // The views are built in both modes and only hidden here in nearby mode.
            if (aIsFromNearby) {
                mIcon.setVisibility(View.GONE);
                mButton.setVisibility(View.GONE);
                mLeftLine.setVisibility(View.GONE);
            }

        }

        /** 设置附近按钮的可用性 */
        public void setButtonClickAble(boolean aClickable) {
            // Inverts the flag into the button's disabled state.
            if (mButton != null) {
                mButton.setDisable(!aClickable);
            }
        }

        public void reLocation() {
            // A no-op while locating; otherwise forces a new location on the model, shows a
            // placeholder text and starts the icon spin, which runs even when there is no model.
            if (!mIsLocating) {
                if (mModel != null) {
                    mModel.forceLocation();
                    mLoacationView.setText(getResources().getString(
                            2131362624)
                            + "...");
                }
                if (mIcon != null) {
                    mIcon.setAnimation(true);
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fills the measured bounds with the theme's background paint before the children
            // draw.
            mRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            // 画背景
            if (BdTheme.isNightThemeWithZeus()) {
                canvas.drawRect(mRect, mBgNightPaint);
            } else {
                canvas.drawRect(mRect, mBgPaint);
            }
        }

        /**
         * Ends the spin loop in the icon's onDraw.
         */
        public void stopAnimation() {
            if (mIcon != null) {
                mIcon.setAnimation(false);
            }
        }

        /**
         * A null name turns into the text "null" plus the suffix, through Java string
         * concatenation.
         */
        public void setLocationInfo(String aPlaceName) {
            if (mLoacationView != null) {
                mLoacationView.setText(aPlaceName
                        + getResources().getString(2131362627));
            }
        }

        /**
         * Night uses gray text and a dark divider; day white text and a lighter divider.
         */
        public void checkDayOrNight() {
            if (BdTheme.isNightThemeWithZeus()) {
                if (mLoacationView != null) {
                    mLoacationView.setTextColor(0xFF777777);
                }
                if (mLeftLine != null) {
                    mLeftLine.setBackgroundColor(0xFF171819);
                }
            } else {
                if (mLoacationView != null) {
                    mLoacationView.setTextColor(Color.WHITE);
                }
                if (mLeftLine != null) {
                    mLeftLine.setBackgroundColor(0xFF444B53);
                }
            }
        }

        /**
         * Frees the icon bitmaps and drops the background paints; the text and button are left as
         * they are.
         */
        public void release() {
            if (mIcon != null) {
                mIcon.release();
                mIcon = null;
            }
            mBgPaint = null;
            mBgNightPaint = null;
        }

        /** 按钮点击事件 */
        @Override
        public void onButtonClicked(BdAbsButton aButton) {
            // Disabled buttons still report clicks, so the check here keeps the nearby view from
            // opening during a location attempt; it also needs the parent view.
            if (mButton != null && !mButton.getDisable()) {
                if (mParentView != null) {
                    mParentView.showRadarNearbyView();
                    BdBrowserStatistics.getInstance()
                            .clickMidnightNearby();
                }
            }
        }

        /** 按钮长按事件 */
        @Override
        public void onButtonLongPressed(BdAbsButton aButton, MotionEvent aEvent) {
            // do nothing
        }
    }

    /** 定位、附近界面icon */
    public static class BdRadarLocationIcon extends View {

        // 正在定位，icon旋转
        private boolean mLocationing = false;

        /**
         * Night-mode paint for the icon, dimmed to alpha 123.
         */
        private Paint mPaint;

        /**
         * Current spin angle in degrees, advanced by 10 each frame while locating.
         */
        private int mIconDegree = 0;

        /**
         * Day background circle; null after release, which stops drawing.
         */
        private Bitmap mBitmap;

        private Bitmap mBitmapNight;

        private Bitmap mIcon;

        /**
         * Decodes all three bitmaps once; release() frees them.
         */
        public BdRadarLocationIcon(Context context) {
            super(context);

            mBitmapNight = BitmapFactory.decodeResource(getResources(),
                    2130838343);

            mBitmap = BitmapFactory.decodeResource(getResources(),
                    2130838342);
            mIcon = BitmapFactory.decodeResource(getResources(),
                    2130838340);
            mPaint = new Paint();
            mPaint.setAlpha(123);
        }

        /** 动画的开始和停止 */
        public void setAnimation(boolean aIsAnimation) {
            // The invalidate starts the self-rescheduling redraw loop in onDraw when true; when
            // false, the next frame draws once and schedules nothing.
            mLocationing = aIsAnimation;
            BdViewUtils.invalidate(this);
        }

        /**
         * Recycles each bitmap only on API level 10 or lower, but always drops the references, so
         * onDraw draws nothing afterwards.
         */
        public void release() {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                if (Build.VERSION.SDK_INT <= 10) {
                    mBitmap.recycle();
                }
                mBitmap = null;
            }
            if (mIcon != null && !mIcon.isRecycled()) {
                if (Build.VERSION.SDK_INT <= 10) {
                    mIcon.recycle();
                }
                mIcon = null;
            }
            if (mBitmapNight != null && !mBitmapNight.isRecycled()) {
                if (Build.VERSION.SDK_INT <= 10) {
                    mBitmapNight.recycle();
                }
                mBitmapNight = null;
            }

            mPaint = null;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws only while both the day background and the icon exist; the night background is
            // drawn in night mode if present.
            if (mBitmap != null && mIcon != null) {
                float x = (getWidth() - mBitmap.getWidth()) >> 1;
                float y = (getHeight() - mBitmap.getHeight()) >> 1;

                if (BdTheme.isNightThemeWithZeus()) {
                    if (mBitmapNight != null) {
                        canvas.drawBitmap(mBitmapNight, x, y, null);
                    }
                } else {
                    canvas.drawBitmap(mBitmap, x, y, null);
                }
                // 定位图标居中显示
                x = (getWidth() - mIcon.getWidth()) >> 1;
                y = (getHeight() - mIcon.getHeight()) >> 1;

                // While locating, the icon is rotated about the view's center and a redraw is
                // scheduled after 50 ms; at 10 degrees per frame a full turn takes 36 frames,
                // about 1.8 s.
                if (mLocationing) {
                    canvas.save();
                    canvas.rotate(mIconDegree, getWidth() >> 1,
                            getHeight() >> 1);
                    if (BdTheme.isNightThemeWithZeus()) {
                        canvas.drawBitmap(mIcon, x, y, mPaint);
                    } else {
                        canvas.drawBitmap(mIcon, x, y, null);
                    }
                    canvas.restore();

                    mIconDegree += 10;
                    // The angle wraps to 0 at 360, so it stays within 0 to 350.
                    if (mIconDegree >= 360) {
                        mIconDegree = 0;
                    }
                    this.postInvalidateDelayed(50L);
                } else {
                    if (BdTheme.isNightThemeWithZeus()) {
                        canvas.drawBitmap(mIcon, x, y, mPaint);
                    } else {
                        canvas.drawBitmap(mIcon, x, y, null);
                    }
                }

            }
        }
    }

    @Override
    public void onSailorEventRecieved(int aEventId, Bundle aEventData) {
        // Only event 3201 counts, and only while the error page is showing; onRefresh then hides
        // it behind the wait page and requests nearby data again, while in the other mode
        // mRssErrorView is null and the event is ignored.
        if (aEventId == 3201) {
            if (mRssErrorView != null
                    && mRssErrorView.getVisibility() == View.VISIBLE) {
                onRefresh();
            }
        }
    }
}
