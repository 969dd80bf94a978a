/*
 * Builds a radar "nearby" screen: a title bar, a list of nearby categories, and a wait page and an
 * error page that both cover the list below the title. onRefresh shows the wait page and then asks
 * the model for data. onModelChanged takes a model and posts to the UI thread either the new rows
 * with a per-row value list, or the error page when there are no rows. Tapping a row hands its
 * data to the parent view and records its position. checkDayOrNight applies the current theme
 * throughout, and release tears down the rows and drops the subscription to event 3201, which
 * otherwise triggers a refresh while the error page is showing.
 */
package com.baidu.browser.midnight.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.midnight.R;
import com.baidu.browser.midnight.base.IBdToolbarEventListener;
import com.baidu.browser.rss.BdRssListImageView;
import com.baidu.browser.rss.core.BdRssWaitPage;
import com.baidu.browser.sailor.core.event.BdSailorEventSubscriber;
import com.baidu.browser.sailor.core.event.BdSailorMsgCenter;
import com.baidu.browser.sailor.feature.errorpage.BdErrorPageView;
import com.baidu.browser.sailor.settings.BdSailorFeatureSettings;
import com.baidu.browser.skin.BdTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BdRadarNearby extends RelativeLayout implements
        IBdToolbarEventListener, BdSailorEventSubscriber {
    /**
     * Title bar built in the constructor with a height of 50 dp.
     */
    public BdRadarNearbyTitle mTitle;

    /**
     * Display density used to turn dp constants into pixels; the inner row and title classes also
     * read it, so it is set before the title is created.
     */
    private float mDensity;
    /**
     * Receives row clicks; until setParentView is called, clicks are dropped and the click
     * statistic is not counted.
     */
    private BdRadarContentView mParentView;

    // 列表
    private BdRadarNearbyAdapter mAdapter;
    private ListView mListView;
    /**
     * Position of the last tapped row, written by a row on ACTION_UP and reset to 0 by release.
     */
    private int mSelectItem;
    /**
     * Rows shown by the adapter, replaced only inside onModelChanged's posted runnables; null
     * gives an empty list.
     */
    private List<BdRadarNearbyItemData> mListData;
    /**
     * One value per row, read by row position in setData to fill the distance line.
     */
    private ArrayList<Integer> mResValueList;

    // 等待页
    private BdRssWaitPage mWaitPage;

    // 错误页
    private BdErrorPageView mRssErrorView;

    /**
     * Source of nearby data; onRefresh asks it for data.
     */
    private BdRadarModel mModel;

    /**
     * Load-image setting, read once when the view is built.
     */
    private boolean mIsImageShow;

    /**
     * Type codes matched in setData to pick the row icon; any other non-empty code gets the hotel
     * icon.
     */
    public static final String MIDNIGHT_NEARBY_TYPE_RESTAURANT = "r";
    public static final String MIDNIGHT_NEARBY_TYPE_ENTERTAINMENT = "e";
    public static final String MIDNIGHT_NEARBY_TYPE_BEAUTY = "b";

    public BdRadarNearby(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    public BdRadarNearby(Context context, BdRadarModel aModel) {
        super(context);
        mIsImageShow = BdSailorFeatureSettings.getInstance().isLoadImage();
        // The image mode receives the negation of the load-image setting.
        BdRssListImageView.setImageMode(!mIsImageShow);
        mDensity = getResources().getDisplayMetrics().density;
        mModel = aModel;
        mSelectItem = 0;

        // 50 dp in pixels, for example 100 px at density 2.0; the same value is the top margin of
        // the list and both pages, so they start under the title.
        int titleHeight = (int) (50 * mDensity);
        // radar title
        mTitle = new BdRadarNearbyTitle(context);
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, titleHeight);
        params.addRule(RelativeLayout.ALIGN_TOP);
        addView(mTitle, params);
        // list view
        mAdapter = new BdRadarNearbyAdapter();
        mListView = new ListView(context);
        // A zero cache color hint lets the view's own background show through the list while it
        // scrolls.
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        params.topMargin = titleHeight;
        mListView.setAdapter(mAdapter);
        addView(mListView, params);
        // wait page
        mWaitPage = new BdRssWaitPage(context);
        params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        mWaitPage.setVisibility(View.INVISIBLE);
        params.topMargin = titleHeight;
        addView(mWaitPage, params);
        // error page
        mRssErrorView = new BdErrorPageView(getContext(), false, null);
        mRssErrorView.setVisibility(View.INVISIBLE);
        params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // Paired with unSubscribeEvent in release; onSailorEventRecieved handles this event id.
        BdSailorMsgCenter.getInstance().subscribeEvent(this, 3201);
        params.topMargin = titleHeight;
        addView(mRssErrorView, params);
        // Runs last because it touches the title, the adapter and the error view, which must all
        // exist by then.
        checkDayOrNight();
    }

    public void setParentView(BdRadarContentView aParentView) {
        mParentView = aParentView;
    }

    /**
     * Hides the error page first, so the two pages are never visible together; the animation
     * starts only when the page goes from hidden to visible, so repeated calls do not restart it.
     */
    public void showWaitPage() {
        hideErrorPage();
        if (mWaitPage == null) {
            return;
        }
        if (mWaitPage.getVisibility() != View.VISIBLE) {
            mWaitPage.startAnimation();
            mWaitPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the wait page first, so the two pages are never visible together.
     */
    public void showErrorPage() {
        hideWaitPage();
        if (mRssErrorView == null) {
            return;
        }
        if (mRssErrorView.getVisibility() != View.VISIBLE) {
            mRssErrorView.stopAnimation();
            mRssErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when the page is visible, so calling it while hidden does nothing.
     */
    public void hideWaitPage() {
        if (mWaitPage == null) {
            return;
        }
        if (mWaitPage.getVisibility() == View.VISIBLE) {
            mWaitPage.stopAnimation();
            mWaitPage.setVisibility(View.INVISIBLE);
        }
    }

    public void hideErrorPage() {
        if (mRssErrorView == null) {
            return;
        }
        if (mRssErrorView.getVisibility() == View.VISIBLE) {
            mRssErrorView.stopAnimation();
            mRssErrorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forwards the tapped row's data to the parent view and counts the click; with no parent set,
     * both are skipped.
     */
    public void onNearbyItemClick(BdRadarNearbyItemData aItem) {
        if (mParentView != null) {
            mParentView.showNearbyResultsView(aItem);

            // radar_进入周边搜索
            BdBrowserStatistics.getInstance().clickMidnightNearbyResult();
        }
    }

    /**
     * The model query runs from a runnable posted 100 ms later, so this call returns at once with
     * the wait page showing; if mModel is null, the wait page stays up.
     */
    public void onRefresh() {
        showWaitPage();
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mModel != null) {
                    mModel.getNearbyData();
                }
            }
        }, 100);
    }

    /**
     * 获取最后一个点击的item,进行滚动显示
     */
    public int getSelectItem() {
        return mSelectItem;
    }

    /**
     * 滚动到指定位置
     */
    public void scrollToDestItem(int aPosition) {
        if (mListView != null) {
            mListView.setSelection(aPosition);
        }
    }

    /**
     * Sets the screen and error page backgrounds, recolors the title, and calls
     * notifyDataSetChanged so that getView reapplies the theme to each row it binds.
     */
    public void checkDayOrNight() {
        if (BdTheme.isNightThemeWithZeus()) {
            setBackgroundColor(0xff25272e);

            if (mRssErrorView != null) {
                mRssErrorView.setBackgroundResource(R.color.bg_midnight_offline_btn_night);
            }
        } else {
            setBackgroundColor(0xfff2f2f2);

            if (mRssErrorView != null) {
                mRssErrorView.setBackgroundResource(R.color.bg_midnight_offline_btn);
            }
        }
        if (mTitle != null) {
            mTitle.checkDayOrNight();
        }
        if (mListView != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mRssErrorView != null) {
            mRssErrorView.onThemeChange(BdTheme.isNightThemeWithZeus());
        }
    }

    /**
     * The argument is not read; the method only makes the adapter rebind its rows.
     */
    public void changeImageMode(boolean aIsShow) {
        if (mListView != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * reclaimViews gathers the list's child and scrap views so each row can free its shade bitmap.
     * After this call mListView and mAdapter are null, so checkDayOrNight, changeImageMode and
     * scrollToDestItem no longer touch the list.
     */
    public void release() {
        if (mListView != null) {
            final List<View> itemViewLst = new ArrayList<View>();
            mListView.reclaimViews(itemViewLst);
            for (View itemView : itemViewLst) {
                BdRadarNearbyItem item = (BdRadarNearbyItem) itemView;
                if (item != null) {
                    item.release();
                }
            }
            mListView = null;
        }
        mAdapter = null;
        mSelectItem = 0;
        if (mListData != null) {
            mListData.clear();
            mListData = null;
        }
        BdSailorMsgCenter.getInstance().unSubscribeEvent(this, 3201);
    }

    /**
     * The toolbar callbacks below do nothing on this screen.
     */
    @Override
    public void onRefreshClick() {

    }

    @Override
    public void onDownloadClick() {

    }

    @Override
    public void onImageSwitchClick() {

    }

    @Override
    public void onShareClick(View aView) {

    }

    @Override
    public boolean onBackClick() {
        return false;
    }

    @Override
    public void onMenuClick(View aView) {

    }

    @Override
    public void onChangeTextSize() {

    }

    /**
     * A null model changes nothing, and the wait page stays as it was. For each row, while the
     * running value is above 40, the value is appended and a coin flip may lower it by 5; once the
     * value reaches 40, every later row gets 40. The values therefore never rise and stay within
     * 40 to 55 in steps of 5. Example with flips true, false, true, true: the rows get 55, 50, 50,
     * 45, 40, then 40 from there on.
     */
    public void onModelChanged(BdRadarModel aModel) {
        if (aModel != null) {
            final List<BdRadarNearbyItemData> listData = aModel.getNearbyList();
            if (listData != null && listData.size() > 0) {
                Random random = new Random();
                // Holds exactly listData.size() entries, because setData reads it by row
                // position.
                final ArrayList<Integer> resValueList = new ArrayList<Integer>(listData.size());
                // Starting value for the first row.
                int curValue = 55;
                for (int i = 0; i < listData.size(); i++) {
                    if (curValue > 40) {
                        resValueList.add(i, curValue);
                        boolean shouldDecrease = random.nextBoolean();
                        if (shouldDecrease) {
                            curValue -= 5;
                        }
                    } else {
                        resValueList.add(i, 40);
                    }
                }
                // The adapter's data and the view changes are posted so they run on the UI thread
                // whatever thread delivered the model. Scrolling to row 0 shows the new list from
                // its top.
                post(new Runnable() {

                    @Override
                    public void run() {
                        mListData = listData;
                        mResValueList = resValueList;
                        hideErrorPage();
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            scrollToDestItem(0);
                        }
                        hideWaitPage();
                    }
                });
            } else {
                // A null or empty list is stored as is and the error page is shown, which also
                // hides the wait page.
                post(new Runnable() {

                    @Override
                    public void run() {
                        mListData = listData;
                        showErrorPage();
                    }
                });
            }
        }
    }

    /**
     * Event 3201 triggers a refresh only while the error page is showing; at any other time it is
     * ignored.
     */
    @Override
    public void onSailorEventRecieved(int aEventId, Bundle aEventData) {
        if (aEventId == 3201) {
            if (mRssErrorView != null && mRssErrorView.getVisibility() == View.VISIBLE) {
                onRefresh();
            }
        }
    }

    /**
     * Title bar that paints its own background by theme, with a centered row holding an icon and a
     * text label.
     */
    public class BdRadarNearbyTitle extends RelativeLayout {
        private Rect mRect = new Rect();
        private Paint mBgPaint = new Paint();
        private Paint mBgNightPaint;
        private ImageView mIcon;
        private TextView mTitle;

        public BdRadarNearbyTitle(Context context) {
            super(context);
            mBgPaint.setColor(0xff4f565f);
            mBgNightPaint = new Paint();
            mBgNightPaint.setColor(0xff1e2021);
            // ViewGroups skip onDraw by default; without this call the background rectangle would
            // never be painted.
            setWillNotDraw(false);

            LinearLayout topLayout = new LinearLayout(context);
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(topLayout, params);
            // icon
            mIcon = new ImageView(context);
            android.widget.LinearLayout.LayoutParams linearLayoutParams = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            topLayout.addView(mIcon, linearLayoutParams);
            // title
            mTitle = new TextView(context);
            mTitle.setTextSize(20f);
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            mTitle.setIncludeFontPadding(false);
            mTitle.setText(R.string.midnight_search_nearby_title);
            linearLayoutParams = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Uses the outer view's density, which is already set when the outer constructor
            // creates the title.
            linearLayoutParams.leftMargin = (int) (8 * mDensity);
            topLayout.addView(mTitle, linearLayoutParams);
            checkDayOrNight();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The theme is checked on each draw, so every repaint uses the current night or day
            // paint over the whole measured area.
            mRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            if (BdTheme.isNightThemeWithZeus()) {
                canvas.drawRect(mRect, mBgNightPaint);
            } else {
                canvas.drawRect(mRect, mBgPaint);
            }
        }

        public void checkDayOrNight() {
            if (BdTheme.isNightThemeWithZeus()) {
                if (mTitle != null) {
                    mTitle.setTextColor(0xff777777);
                }
                if (mIcon != null) {
                    mIcon.setImageResource(R.drawable.ic_midnight_ask_title_night);
                }
            } else {
                if (mTitle != null) {
                    mTitle.setTextColor(0xffffffff);
                }
                if (mIcon != null) {
                    mIcon.setImageResource(R.drawable.ic_midnight_ask_title);
                }
            }
        }

        public void release() {
            mBgPaint = null;
            mBgNightPaint = null;
        }
    }

    /**
     * List row: a 60 dp area with the type icon, the title and the distance line, a press shade on
     * top of them, and a 1 dp bottom line below.
     */
    @SuppressWarnings("deprecation")
    public class BdRadarNearbyItem extends LinearLayout {
        private ImageView mIcon;
        private TextView mTitle;
        private TextView mDistanceView;
        private ImageView mBottomLineView;
        private BdClickShade mPressView;

        private BdRadarNearbyItemData mItemData;
        private int mPosition;

        private SpannableStringBuilder mStyle;

        public BdRadarNearbyItem(Context context) {
            super(context);
            int topHeight = (int) (60 * mDensity);
            setOrientation(LinearLayout.VERTICAL);
            RelativeLayout topLayout = new RelativeLayout(context);
            android.widget.LinearLayout.LayoutParams linearlayoutParams = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, topHeight);
            mPosition = 0;
            // icon
            final int imageId = 1 << 13 | 19;
            mIcon = new ImageView(context);
            mIcon.setId(imageId);
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = (int) (14 * mDensity);
            params.rightMargin = (int) (12 * mDensity);
            topLayout.addView(mIcon, params);
            // info
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
            mTitle = new TextView(context);
            // The constructor's colors are placeholders; checkDayOrNight at the end of the
            // constructor, and again on each bind, replaces them.
            mTitle.setTextColor(Color.BLACK);
            mTitle.setTextSize(16);
            mTitle.setMaxLines(2);
            mTitle.setEllipsize(TextUtils.TruncateAt.END);
            android.widget.LinearLayout.LayoutParams tempParams = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearLayout.addView(mTitle, tempParams);
            LinearLayout distanceLayout = new LinearLayout(context);
            tempParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            linearLayout.addView(distanceLayout, tempParams);
            mDistanceView = new TextView(context);
            mDistanceView.setTextColor(0xff939393);
            mDistanceView.setTextSize(12);
            mDistanceView.setIncludeFontPadding(false);
            tempParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tempParams.topMargin = (int) (2 * mDensity);
            distanceLayout.addView(mDistanceView, tempParams);
            topLayout.addView(linearLayout, params);
            // press shade
            int pressHeight = (int) (100 * mDensity);
            mPressView = new BdClickShade(context);
            // Transparent until a touch begins.
            mPressView.setBackgroundColor(0x00000000);
            params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    pressHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            topLayout.addView(mPressView, params);

            addView(topLayout, linearlayoutParams);
            // bottom line
            int lineHeight = (int) (1 * mDensity);
            mBottomLineView = new ImageView(context);
            mBottomLineView.setBackgroundColor(0xfff1f1f1);
            linearlayoutParams = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, lineHeight);
            addView(mBottomLineView, linearlayoutParams);

            checkDayOrNight();
        }

        public void release() {
            if (mPressView != null) {
                mPressView.release();
                mPressView = null;
            }
            mItemData = null;
        }

        /**
         * Returns true for every event so the row receives the whole gesture. DOWN darkens the
         * shade and turns its bitmap on, UP clears it, reports the click and records the row
         * position, and CANCEL clears it without a click. The background color change also redraws
         * the shade.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (mPressView != null) {
                        mPressView.setBackgroundColor(0x0f000000);
                        mPressView.setPressed(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (mPressView != null) {
                        mPressView.setBackgroundColor(0x00000000);
                        mPressView.setPressed(false);
                    }
                    if (mItemData != null) {
                        onNearbyItemClick(mItemData);
                        mSelectItem = mPosition;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    if (mPressView != null) {
                        mPressView.setBackgroundColor(0x00000000);
                        mPressView.setPressed(false);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Rebinds a row that may be recycled: an empty name keeps the previous title and an empty
         * type keeps the previous icon. The distance line is the distance, a unit string, "/" and
         * a formatted string holding this row's value (0 when mResValueList is null). The list
         * must hold an entry at aPostion.
         */
        public void setData(BdRadarNearbyItemData aItemData, int aPostion) {
            mPosition = aPostion;
            mItemData = aItemData;
            if (aItemData != null) {
                if (mTitle != null && !TextUtils.isEmpty(aItemData.getName())) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(aItemData.getName()).append(
                            getResources().getString(R.string.midnight_search_nearby_suffix));
                    mTitle.setText(sb.toString());
                }
                if (!TextUtils.isEmpty(aItemData.getType())) {
                    if (aItemData.getType().equals(MIDNIGHT_NEARBY_TYPE_RESTAURANT)) {
                        mIcon.setImageResource(R.drawable.ic_midnight_nearby_lst_bc);
                    } else if (aItemData.getType().equals(MIDNIGHT_NEARBY_TYPE_ENTERTAINMENT)) {
                        mIcon.setImageResource(R.drawable.ic_midnight_nearby_lst_ent);
                    } else if (aItemData.getType().equals(MIDNIGHT_NEARBY_TYPE_BEAUTY)) {
                        mIcon.setImageResource(R.drawable.ic_midnight_nearby_lst_beauty);
                    } else {
                        mIcon.setImageResource(R.drawable.ic_midnight_nearby_lst_hotel);
                    }
                }
                if (mDistanceView != null && !TextUtils.isEmpty(mItemData.getDistance())) {
                    int resValue = 0;
                    if (mResValueList != null) {
                        resValue = mResValueList.get(mPosition);
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(mItemData.getDistance())
                            .append(getResources().getString(R.string.midnight_search_nearby_mi))
                            .append("/")
                            .append(getResources().getString(R.string.midnight_search_res,
                                    resValue));
                    // Index of the tip string in the built text; the two characters at pos + 2 and
                    // pos + 3 are colored. If the tip is missing, pos is -1 and the span covers
                    // indexes 1 to 2.
                    int pos = sb.toString().indexOf(
                            getResources().getString(R.string.midnight_search_nearby_menu_tip));
                    mStyle = new SpannableStringBuilder(sb.toString());
                    // Same span range in both themes; only the color differs between night and
                    // day.
                    if (BdTheme.isNightThemeWithZeus()) {
                        mStyle.setSpan(new ForegroundColorSpan(0xff265203), pos + 2, pos + 4,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        mStyle.setSpan(new ForegroundColorSpan(0xff4da406), pos + 2, pos + 4,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    mDistanceView.setText(mStyle);
                }
            }
        }

        /**
         * getView calls this on every bind, so recycled rows pick up a theme change after
         * notifyDataSetChanged.
         */
        public void checkDayOrNight() {
            if (BdTheme.isNightThemeWithZeus()) {
                setBackgroundColor(0xff25272e);
                if (mDistanceView != null) {
                    mDistanceView.setTextColor(0xff5b616b);
                }
                if (mTitle != null) {
                    mTitle.setTextColor(0xff777777);
                }
                if (mBottomLineView != null) {
                    mBottomLineView.setBackgroundColor(0x26000000);
                }
            } else {
                setBackgroundColor(0xffffffff);
                if (mDistanceView != null) {
                    mDistanceView.setTextColor(0xffa1a1a1);
                }
                if (mTitle != null) {
                    mTitle.setTextColor(0xff2e2e2e);
                }
                if (mBottomLineView != null) {
                    mBottomLineView.setBackgroundColor(0xfff1f1f1);
                }
            }
        }

        /**
         * Press overlay whose bitmap is decoded once per shade, so once for each row view created.
         */
        public class BdClickShade extends View {
            private boolean mIsPressed;

            private Bitmap mShade = BitmapFactory.decodeResource(getResources(),
                    R.drawable.clickshade);

            public BdClickShade(Context context) {
                super(context);
            }

            /**
             * Only stores the flag, without calling the View implementation; a redraw has to come
             * from elsewhere, such as the background color change in onTouchEvent.
             */
            @Override
            public void setPressed(boolean aIsPressed) {
                mIsPressed = aIsPressed;
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (mIsPressed && mShade != null) {
                    // Draws the bitmap once at each x offset from 0 to the width minus 1, so it is
                    // smeared across the full width.
                    for (int i = 0; i < getWidth(); i++) {
                        if (mShade != null && !mShade.isRecycled()) {
                            canvas.drawBitmap(mShade, i, 0, null);
                        }
                    }
                }
            }

            public void release() {
                if (mShade != null && !mShade.isRecycled()) {
                    // The bitmap is recycled only on API level 10 and lower; on newer levels
                    // dropping the reference leaves it to garbage collection.
                    if (Build.VERSION.SDK_INT <= 10) {
                        mShade.recycle();
                    }
                    mShade = null;
                }
            }
        }
    }

    /**
     * Reads mListData at call time, so swapping the field and then calling notifyDataSetChanged
     * shows the new rows.
     */
    public class BdRadarNearbyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (mListData != null) ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mListData != null) ? mListData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView only when it is a row; every call binds the data and reapplies the
         * theme.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BdRadarNearbyItem itemView = null;
            if (convertView == null) {
                itemView = new BdRadarNearbyItem(getContext());
            } else if (convertView instanceof BdRadarNearbyItem) {
                itemView = (BdRadarNearbyItem) convertView;
            }
            if (mListData != null && itemView != null) {
                itemView.setData(mListData.get(position), position);
            }
            if (itemView != null) {
                itemView.checkDayOrNight();
            }
            return itemView;
        }

    }
}
