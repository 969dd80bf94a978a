/*
 * Opens channel lists in the midnight view, either by tapping the home grid or through the host's
 * API. It runs them against the stub server and the list database, and checks paging, the merging
 * of stored and server rows, block items, top items, image mode, failed requests and going back.
 * Before each test the stored list and block rows of the five channels used are deleted, and tests
 * that need an earlier visit seed rows themselves. Helpers read the shown ids from mView's list
 * data and scroll or drag the list to trigger loads, and assertions poll the looper until the
 * expected ids arrive.
 */
package com.baidu.browser.midnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.home.homerss.BdHomeRssItemData;
import com.baidu.browser.midnight.base.BdBaseContentView;
import com.baidu.browser.midnight.base.BdBaseListContentView;
import com.baidu.browser.midnight.base.BdBaseListView;
import com.baidu.browser.pictureviewer.base.BdPictureManager;
import com.baidu.browser.pictureviewer.base.BdPictureRootView;
import com.baidu.browser.rss.BdRssCacheTools;
import com.baidu.browser.rss.BdRssListImageView;
import com.baidu.browser.rss.BdRssListItem;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.BdRssListSqlDao;
import com.baidu.browser.rss.BdRssRecommendView;
import com.baidu.browser.rss.core.BdRssErrorPage;
import com.baidu.browser.rss.core.BdRssWaitPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.MidNightServer;

/**
 * A channel's list. On the server b_pic holds items 20001..20080; b_news holds 10001..10096 and the ding
 * block b_news_ding_weather at index 3.
 */
public class ListJobTest extends MidNightTestBase {

    /**
     * Sid that seed and the block inserts always write under, whichever channel a test opens.
     */
    private static final String NEWS = "b_news";

    /**
     * Deletes both item and block rows, so whether a list shows stored rows first or asks the
     * server depends only on what the test seeds.
     */
    @Before
    public void clearStoredRows() {
        for (String sid : new String[] {NEWS, "b_pic", "b_food", "b_music", "b_video"}) {
            BdRssListSqlDao.delRssListItem(sid);
            BdRssListSqlDao.delRssBlockListItem(sid);
        }
    }

    @Test
    public void tapOpensListThatLoadsPagesShowsImagesAndGoesBack() {
        // Marks the log so only this test's events are compared at the end.
        int firstEvent = BdBrowserStatistics.getInstance().getEvents().size();
        // Index 1 needs at least two cells, hence size > 1.
        assertTrue(idleUntil(() -> find(mView, BdMidNightGridItemView.class).size() > 1, 10000));
        find(mView, BdMidNightGridItemView.class).get(1).performClick(); // Night Pictures, b_pic
        BdBaseListView list = list();
        // The wait page shows at once, before any reply arrives.
        assertEquals(View.VISIBLE, find(list, BdRssWaitPage.class).get(0).getVisibility());

        // The first page is the 50 newest, 20080 down to 20031, and those 50 are stored as well.
        assertTrue(idleUntil(() -> ids().size() == 50, 10000));
        assertEquals(View.INVISIBLE, find(list, BdRssWaitPage.class).get(0).getVisibility());
        assertEquals(idsDown(20080, 20031), ids());
        assertEquals(50, BdRssListSqlDao.queryRssListCount("b_pic"));
        // Images load in the background, after the items.
        assertTrue(idleUntil(() -> shownImages(list) > 0, 10000));

        // The first end reach brings the last 30, 20030..20001, for 80; the second finds nothing
        // and sets no-more with its footer text.
        reachEnd(list);
        assertTrue(idleUntil(() -> ids().size() == 80, 10000));
        assertEquals(idsDown(20080, 20001), ids());
        reachEnd(list);
        assertTrue(idleUntil(() -> list.getListManager().isNoMore(), 10000));
        assertTrue(hasText(list, "No more content"));

        // Turning on no-image mode removes every drawable; turning it off loads the images again.
        mActivity.onImageModeChanged(false);
        idle(100);
        assertEquals(0, shownImages(list));
        mActivity.onImageModeChanged(true);
        assertTrue(idleUntil(() -> shownImages(list) > 0, 10000));

        mController.pause().resume();
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(idleUntil(() -> list.getParent() == null, 5000));
        assertTrue(mView.getViewStack().peek() instanceof BdMidNightHomeView);
        assertTrue(mView.getViewStack().peek().getParent() == mView);
        List<String> events = BdBrowserStatistics.getInstance().getEvents();
        events = events.subList(firstEvent, events.size());
        // Click events are dropped, so only the order of enters and exits is compared: the open
        // enters, pause exits, resume enters and back exits.
        events.removeIf(e -> e.startsWith("click"));
        String enter = "enterMidnightChannel|b_pic|Night Pictures";
        String exit = "exitMidnightChannel|b_pic|Night Pictures";
        assertEquals(List.of(enter, exit, enter, exit), events);
    }

    @Test
    public void hostOpenedListPutsPulledNewerItemsFirstAppendsStoredThenServerItemsAndGoesHome() {
        // Stores 60 rows, 10080 down to 10021, as an earlier visit would.
        seed(10021, 10080);
        open(0);
        // The wait page is already hidden and the first 50 stored rows are shown without a server
        // reply.
        assertEquals(View.INVISIBLE, find(list(), BdRssWaitPage.class).get(0).getVisibility());
        assertEquals(idsDown(10080, 10031), ids());
        // The first screen's items show their content, and the host's request for more waits for the end.
        BdBaseListContentView content = first(list(), BdBaseListContentView.class);
        View scroll = content.getScrollview();
        for (BdRssListItemData item : content.getListData()) {
            // Only items lying within the first screen's height are checked for an attached view
            // and their title.
            if (item.intersect(0, scroll.getHeight())) {
                assertSame(content, item.getView().getParent());
                assertTrue(hasText(item.getView(), item.getTitle()));
            }
        }
        scroll.scrollTo(0, scroll.getHeight() / 2);
        mActivity.getMidNightApi().loadBdBaseListManagerMoreData(mView);
        // Still true from the middle, so no load has started.
        assertTrue(list().getListManager().isPermitLoad());
        scroll.scrollTo(0, 0);

        // Dragging at the top adds the server's 16 newer items, 10096..10081, before the 50 shown,
        // for 66.
        pullDown(list());
        assertTrue(idleUntil(() -> ids().size() == 66, 10000));
        assertEquals(idsDown(10096, 10031), ids());
        assertTrue(hasText(list(), "17 new items"));

        // The end reach adds the 10 remaining stored rows, 10030..10021, then 20 from the server,
        // 10020..10001, for 96, all now stored.
        reachEnd(list());
        assertTrue(idleUntil(() -> ids().size() == 96, 10000));
        assertEquals(idsDown(10096, 10001), ids());
        assertEquals(96, BdRssListSqlDao.queryRssListCount(NEWS));

        BdBaseListView list = list();
        // Back removes the list and puts home back on top and attached.
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(idleUntil(() -> list.getParent() == null, 5000));
        assertTrue(mView.getViewStack().peek() instanceof BdMidNightHomeView);
        assertTrue(mView.getViewStack().peek().getParent() == mView);
    }

    @Test
    public void olderLoadsStopPast500ItemsThoughTheServerHasMore() {
        // 520 rows of b_pic ids stored under b_news, more than the 500 past which older loads
        // stop.
        seed(20001, 20520);
        open(0);
        // At most 15 rounds, so the test ends even if no-more never sets; each round waits for
        // growth or no-more.
        for (int i = 0; i < 15 && !list().getListManager().isNoMore(); i++) {
            int size = ids().size();
            reachEnd(list());
            idleUntil(() -> ids().size() > size || list().getListManager().isNoMore(), 10000);
        }
        assertTrue(list().getListManager().isNoMore());
        // 520 stored rows, then one page topped up by the server's 30 newest; the server still holds 66 more.
        assertEquals(550, ids().size());
        // The last id is the 30th newest on the server: 10096 - 29 = 10067.
        assertEquals(10067, (int) ids().get(549));
    }

    @Test
    public void aReplyIsStoredUnderTheChannelItAnswers() {
        // Nothing of b_news is stored, so its first page is requested; the list turns to b_pic before the reply.
        mActivity.getMidNightApi().showBdMidNightViewMidNightListView(mView, channel(NEWS, "news", 0));
        list().getListManager().loadChannel(channel("b_pic", "pic", 0));
        // The 50 rows land under b_news, the channel the request was made for, and none under
        // b_pic.
        assertTrue(idleUntil(() -> BdRssListSqlDao.queryRssListCount(NEWS) == 50, 10000));
        assertEquals(0, BdRssListSqlDao.queryRssListCount("b_pic"));
    }

    @Test
    public void waterfallAppendKeepsTheDeepestColumn() {
        for (String[] channel : new String[][] {{"b_pic", "pic"}, {"b_food", "chihewanle"}}) {
            open(channel[0], channel[1], 0);
            assertTrue(channel[0], idleUntil(() -> ids().size() == 50, 10000));
            // Lets layout settle before measuring.
            idle(200);
            BdBaseListContentView content = first(list(), BdBaseListContentView.class);
            int height = content.getHeight();
            // Appending nothing must leave the content height, set by the deepest column,
            // unchanged.
            content.loadAppendToItemView(new ArrayList<BdRssListItemData>());
            idle(200);
            assertEquals(channel[0], height, content.getHeight());
        }
    }

    @Test
    public void blockItemsMergeByChildSid() {
        // Stores 10096 down to 10047, so the shown ids stay the same after the reply.
        seed(10047, 10096);
        List<BdRssListItemData> blocks = new ArrayList<BdRssListItemData>();
        // Block ids 2 and 5 with distinct child sids; the server sends only the weather one.
        blocks.add(item(2, "b_news_ding_weather", "Old weather"));
        blocks.add(item(5, "b_news_ding_other", "Other"));
        BdRssListSqlDao.getInstance().insertRssBlockListToDatabase(NEWS, blocks);

        open(3);
        assertTrue(idleUntil(() -> hasText(list(), "1 new items"), 10000));
        assertEquals(idsDown(10096, 10047), ids());
        // Both cache and database must hold two blocks: weather replaced by the server's id 3 and
        // its title, and the other one kept unchanged.
        for (List<BdRssListItemData> stored : List.of(BdRssCacheTools.getInstance().getBdRssBlockList(NEWS),
                BdRssListSqlDao.queryRssBlockListItem(NEWS))) {
            assertEquals(2, stored.size());
            for (BdRssListItemData block : stored) {
                boolean weather = block.getChildSId().equals("b_news_ding_weather");
                assertEquals(weather ? 3 : 5, block.getId());
                assertEquals(weather ? "Tonight's weather" : "Other", block.getTitle());
            }
        }
    }

    @Test
    public void topItemsShowAboveTheFirstItemAndOpen() {
        // The chihewanle list's recommend box with its 5 addresses, and the weight -1 block of the other lists.
        for (String[] channel : new String[][] {{"b_food", "chihewanle"}, {"b_pic", "pic"}, {"b_music", "music"},
                {"b_video", "video"}}) {
            open(channel[0], channel[1], 0);
            assertTrue(channel[0], idleUntil(() -> ids().size() > 0, 10000));
            BdBaseListContentView content = first(list(), BdBaseListContentView.class);
            List<View> top = new ArrayList<View>();
            if ("b_food".equals(channel[0])) {
                top.add(first(content, BdRssRecommendView.class));
                // The chihewanle list's top item is a recommend view holding 5 list items.
                assertEquals(5, find(top.get(0), BdRssListItem.class).size());
            } else {
                // The other lists have exactly one block.
                assertEquals(1, content.getBlockListData().size());
                top.add(content.getBlockListData().get(0).getView());
            }
            // Each top view is a laid-out child of the content whose bottom is at or above the
            // first item's top.
            for (View view : top) {
                assertSame(channel[0], content, view.getParent());
                assertTrue(channel[0], view.getWidth() > 0 && view.getHeight() > 0);
                assertTrue(channel[0], view.getBottom() <= content.getListData().get(0).getY());
            }
        }

        // A tap on a recommended address opens its page in the browser.
        open("b_food", "chihewanle", 0);
        assertTrue(idleUntil(() -> ids().size() > 0, 10000));
        BdRssListItem address = find(first(list(), BdRssRecommendView.class), BdRssListItem.class).get(0);
        address.performClick();
        // The address opens as an ACTION_VIEW intent to the server's article page for the channel
        // and the item's child sid.
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(sServer.getUrl() + "/article/b_food/" + address.getItemData().getChildSId() + ".html",
                view.getDataString());

        // A tap on the picture block opens its pictures.
        open("b_pic", "pic", 0);
        assertTrue(idleUntil(() -> ids().size() > 0, 10000));
        BdRssListItemData block = first(list(), BdBaseListContentView.class).getBlockListData().get(0);
        assertTrue(hasText(block.getView(), block.getTitle())); // this time from the stored rows
        // Tapping the block pushes a content view, and the gallery's current item has the block's
        // url.
        block.getView().performClick();
        assertTrue(idleUntil(() -> mView.getViewStack().peek() instanceof BdBaseContentView, 3000));
        BdPictureRootView root = BdPictureManager.getInstance().getRootView(mActivity);
        assertTrue(idleUntil(() -> root.getPicGallery().getPicSet() != null, 5000));
        assertEquals(block.getUrl(), root.getPicGallery().getPicSet().getCuItemData().getUrl());
    }

    @Test
    public void dropCacheReplyKeepsTheChannelsBlocks() {
        // 56 items are newer than the stored ones, more than a page: the reply drops the cache.
        seed(10001, 10040);
        // One stored weather block that must survive the dropped cache.
        BdRssListSqlDao.getInstance().insertRssBlockListToDatabase(NEWS,
                new ArrayList<BdRssListItemData>(List.of(item(3, "b_news_ding_weather", "Tonight's weather"))));
        open(3);
        // Only the server's first page shows, 10096..10047, without the 40 stored rows after it.
        assertTrue(idleUntil(() -> ids().equals(idsDown(10096, 10047)), 10000));
        for (List<BdRssListItemData> stored : Arrays.asList(BdRssCacheTools.getInstance().getBdRssBlockList(NEWS),
                BdRssListSqlDao.queryRssBlockListItem(NEWS))) {
            assertNotNull(stored);
            assertEquals(1, stored.size());
            assertEquals("b_news_ding_weather", stored.get(0).getChildSId());
        }
    }

    @Test
    public void failedRequestsShowErrorOrToastAndLoadingResumes() throws Exception {
        // Kept so the restarted server answers at the url the base put in the system property.
        int port = sServer.getPort(); // the server goes away and comes back on the same address
        sServer.stop();
        open(0);
        BdRssErrorPage error = find(list(), BdRssErrorPage.class).get(0);
        assertTrue(idleUntil(() -> error.getVisibility() == View.VISIBLE, 10000));
        // With no server the error page shows and the wait page hides.
        assertEquals(View.INVISIBLE, find(list(), BdRssWaitPage.class).get(0).getVisibility());

        sServer = MidNightServer.start(port);
        // The retry button shows the wait page at once, then the 50 items load and the error page
        // hides.
        find(error, Button.class).get(0).performClick();
        assertEquals(View.VISIBLE, find(list(), BdRssWaitPage.class).get(0).getVisibility());
        assertTrue(idleUntil(() -> ids().size() == 50, 10000));
        assertEquals(View.INVISIBLE, error.getVisibility());

        sServer.stop();
        // With items already shown, a failed load gives a toast instead of the error page, and
        // loading is permitted again so the next end reach retries.
        reachEnd(list());
        assertTrue(idleUntil(() -> "Network error. Please try again later".equals(ShadowToast.getTextOfLatestToast()),
                10000));
        assertTrue(list().getListManager().isPermitLoad());
        assertEquals(View.INVISIBLE, error.getVisibility());

        sServer = MidNightServer.start(port);
        reachEnd(list());
        // The retry adds the remaining 46, 10046..10001, to the 50 shown, for 96.
        assertTrue(idleUntil(() -> ids().size() == 96, 10000));
    }

    // ---- helpers ----

    /** Opens b_news the way the host does, with aNewCount new items noted on the channel. */
    private void open(int aNewCount) {
        // Uses the host's path, not the grid, so no channel name from the home is involved.
        open(NEWS, "news", aNewCount);
    }

    private void open(String aSid, String aType, int aNewCount) {
        // Clears the stack first, so the list is the only page pushed; the 100 ms idle lets it
        // attach.
        mActivity.getMidNightApi().clearBdMidNightManager();
        mActivity.getMidNightApi().showBdMidNightViewMidNightListView(mView, channel(aSid, aType, aNewCount));
        idle(100);
    }

    private static BdHomeRssItemData channel(String aSid, String aType, int aNewCount) {
        BdHomeRssItemData channel = new BdHomeRssItemData();
        channel.setSid(aSid);
        // The name is the sid, so a list opened here has no display name of its own.
        channel.setName(aSid);
        channel.setRssType(aType);
        channel.setNewCount(aNewCount);
        return channel;
    }

    private static BdRssListItemData item(int aId, String aChildSid, String aTitle) {
        BdRssListItemData item = new BdRssListItemData();
        item.setId(aId);
        item.setChildSId(aChildSid);
        // Items with a child sid become "ding" blocks; those without are plain items.
        item.setBlockType(aChildSid != null ? "ding" : null);
        item.setTitle(aTitle);
        item.setSource("Night Desk");
        return item;
    }

    /** Stores rows aFrom..aTo of b_news, as an earlier visit would have. */
    private static void seed(int aFrom, int aTo) {
        // Rows go in newest first, aTo down to aFrom, the order the list shows them.
        List<BdRssListItemData> rows = new ArrayList<BdRssListItemData>();
        for (int id = aTo; id >= aFrom; id--) {
            rows.add(item(id, null, "Stored " + id));
        }
        BdRssListSqlDao.getInstance().insertRssListToDatabase(NEWS, rows);
    }

    private BdBaseListView list() {
        // Casts whatever is on top of the stack, so calling this before a list is pushed throws.
        return (BdBaseListView) mView.getViewStack().peek();
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<Integer>();
        // A null list gives an empty result, so polls made before the list has data see size 0.
        List<BdRssListItemData> items = mView.getListItems();
        for (int i = 0; items != null && i < items.size(); i++) {
            ids.add(items.get(i).getId());
        }
        return ids;
    }

    /**
     * Inclusive and descending: (20080, 20031) gives 50 ids.
     */
    private static List<Integer> idsDown(int aFrom, int aTo) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id = aFrom; id >= aTo; id--) {
            ids.add(id);
        }
        return ids;
    }

    private static void reachEnd(BdBaseListView aList) {
        View scroll = find(aList, BdBaseListView.BdListScrollView.class).get(0);
        // Going to the top first makes the jump to the end a real move even when the view already
        // sat at the end.
        scroll.scrollTo(0, 0);
        // A target beyond any content height, to land at the end.
        scroll.scrollTo(0, Integer.MAX_VALUE / 2);
    }

    /** A finger drags the list down by 900 px and lets go. */
    private static void pullDown(BdBaseListView aList) {
        // Every event shares down time t; 18 moves step 50 px from y 150 to 1000, and the up
        // follows at t + 1100.
        long t = SystemClock.uptimeMillis();
        aList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1000; y += 50) {
            aList.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        aList.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    /**
     * Counts image views holding a drawable; 0 means no image is shown.
     */
    private static int shownImages(View aRoot) {
        int n = 0;
        for (BdRssListImageView image : find(aRoot, BdRssListImageView.class)) {
            n += image.getDrawable() != null ? 1 : 0;
        }
        return n;
    }

    /**
     * Matches the whole text exactly, anywhere under aRoot, aRoot included.
     */
    private static boolean hasText(View aRoot, String aText) {
        for (TextView text : find(aRoot, TextView.class)) {
            if (text.getText().toString().equals(aText)) {
                return true;
            }
        }
        return false;
    }
}
