/*
 * Drives the midnight view of a freshly set-up browser activity through the host's plugin API
 * object, key presses, lifecycle calls and event-manager events, and checks the view stack,
 * toolbar, statistics log, pop layout and toasts. The base class builds the activity and looks up
 * mView before each test. Helpers open the first grid cell's list, send whole key presses and read
 * the statistics events logged after a mark. Waits run the main looper with real sleeps so
 * background loads can finish.
 */
package com.baidu.browser.midnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.browser.apps.BdFeatureSettings;
import com.baidu.browser.apps.BdGlobalSettings;
import com.baidu.browser.core.event.BdEventManager;
import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.framework.BdPushToastManager;
import com.baidu.browser.framework.BdShowPopupToastManager;
import com.baidu.browser.midnight.base.BdBaseContentView;
import com.baidu.browser.midnight.base.BdBaseListView;
import com.baidu.browser.midnight.base.BdBasePopLayout;
import com.baidu.browser.midnight.base.BdBasePopManager;
import com.baidu.browser.rss.BdRssListImageView;
import com.baidu.browser.rss.BdRssListItem;
import com.baidu.browser.rss.core.BdRssToolBar;
import com.baidu.browser.skin.BdTheme;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The host's other calls through IPluginMidNightApi and BdEventManager's events, on the view from the start. */
public class HostApiJobTest extends MidNightTestBase {

    /**
     * Suffix of the enter and exit events for the first grid cell: its sid and display name joined
     * with pipes.
     */
    private static final String VISIT = "|b_news|Night News";

    /**
     * Keeps only the views whose isShown holds, that is, visible together with every ancestor and
     * attached, so views left hidden in the tree are dropped.
     */
    private static <T extends View> List<T> shown(View aRoot, Class<T> aType) {
        List<T> found = find(aRoot, aType);
        found.removeIf(v -> !v.isShown());
        return found;
    }

    /**
     * Sends a down then an up through the activity, as a hardware key would arrive, then runs the
     * looper for 600 ms so work posted by the key has run before the caller asserts.
     */
    private void key(int aCode) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, aCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, aCode));
        idle(600);
    }

    /** Taps the first grid cell (b_news) and waits for its list; then, if asked, taps the first item. */
    private void open(boolean aItem) {
        // The outcome is not asserted here; if no cell became visible, get(0) below throws.
        idleUntil(() -> !shown(mView, BdMidNightGridItemView.class).isEmpty(), 3000);
        shown(mView, BdMidNightGridItemView.class).get(0).performClick();
        // The items come from the stub server, hence the longer wait.
        assertTrue(idleUntil(() -> !shown(mView, BdRssListItem.class).isEmpty(), 8000));
        if (aItem) {
            shown(mView, BdRssListItem.class).get(0).performClick();
            // The two children are the toolbar and the page, as a cleared view keeps only the
            // toolbar.
            assertTrue(idleUntil(() -> mView.getViewStack().peek() instanceof BdBaseContentView
                    && mView.getChildCount() == 2, 3000)); // the list is taken off once the page is in
        }
    }

    /**
     * aFrom is the log size taken just before an action, so the result holds only that action's
     * events; subList gives a view of the live log, read at once.
     */
    private static List<String> eventsSince(int aFrom) {
        List<String> events = BdBrowserStatistics.getInstance().getEvents();
        return events.subList(aFrom, events.size());
    }

    /**
     * The label of the toolbar's multi-window add control, which events 2001 and 2002 switch
     * between "New" and "Back".
     */
    private String backButton() {
        return ((TextView) mView.getToolBar().getMultiWindowAdd()).getText().toString();
    }

    @Test
    public void hostCallsAndEventsReachTheChannelList() {
        IPluginMidNightApi api = mActivity.getMidNightApi();
        open(false);
        BdBaseListView list = (BdBaseListView) mView.getViewStack().peek();

        // Pausing logs the channel exit and resuming logs the re-entry, in that order.
        int from = BdBrowserStatistics.getInstance().getEvents().size();
        mController.pause().resume();
        assertEquals(Arrays.asList("exitMidnightChannel" + VISIT, "enterMidnightChannel" + VISIT), eventsSince(from));

        // The manager comes back typed as Object and is only handed back to the API, which reads
        // its channel and scroll state; setting append moves the state off none.
        Object manager = api.getBdBaseListViewListManager(list);
        assertEquals("b_news", api.getBdBaseListManagerChannel(manager));
        assertTrue(api.isBdBaseListManagerScrollStateEqualsNone(manager));
        api.setBdBaseListManagerScrollStateAppend(manager);
        assertFalse(api.isBdBaseListManagerScrollStateEqualsNone(manager));

        // The argument is the inverse of no-image mode: false turns it on, true turns it off.
        mActivity.onImageModeChanged(false);
        assertTrue(BdRssListImageView.isNoImageMode());
        mActivity.onImageModeChanged(true);
        assertFalse(BdRssListImageView.isNoImageMode());

        BdTheme.setNightTheme(true); // fires 1100
        assertEquals(0xff292c33, ((ColorDrawable) list.getBackground()).getColor()); // the night colour
        BdTheme.setNightTheme(false);

        BdRssToolBar toolbar = api.getBdMidNightViewToolBar(mActivity);
        assertSame(mView.getToolBar(), toolbar);
        // Each event sets the same label, so the second undoes the first.
        BdEventManager.getInstance().fireEvent(2001, null);
        assertEquals("New", backButton());
        BdEventManager.getInstance().fireEvent(2002, null);
        assertEquals("Back", backButton());

        // The menu key adds the pop layout as a child of mView; after the landscape change, the
        // assertion accepts either a hidden or a detached pop.
        key(KeyEvent.KEYCODE_MENU);
        BdBasePopLayout pop = BdBasePopManager.getInstance().getView(mActivity);
        assertTrue(pop.getParent() == mView);
        Configuration landscape = new Configuration(mActivity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        mController.configurationChange(landscape);
        assertFalse(pop.isVisible() || pop.getParent() == mView);

        // Clearing empties the stack and leaves only the toolbar; showing home pushes the home
        // view and adds it as the second child.
        api.clearBdMidNightManager();
        assertTrue(mView.getViewStack().isEmpty());
        assertEquals(1, mView.getChildCount());
        assertSame(toolbar, mView.getChildAt(0));
        api.showBdMidNightViewMidNightHomeView(mView);
        assertTrue(mView.getViewStack().peek() instanceof BdMidNightHomeView);
        assertEquals(2, mView.getChildCount());
    }

    @Test
    public void releaseSavesTheTabAndUnregistersTheEvents() {
        idle(500);
        BdMidNightTabView tabs = shown(mView, BdMidNightTabView.class).get(0);
        // The tab view's second child; destroying the activity must store its type as the last one
        // chosen.
        tabs.getChildAt(1).performClick(); // the girls' tab
        BdRssToolBar toolbar = mView.getToolBar();
        mController.pause().stop().destroy();
        assertEquals("girls", BdFeatureSettings.getInstance().getLastSexType());
        // After destroy the toolbar keeps "Back", so the view no longer handles 2001.
        BdEventManager.getInstance().fireEvent(2001, null);
        assertEquals("Back", ((TextView) toolbar.getMultiWindowAdd()).getText().toString());
        // The base's @After runs pause, stop and destroy on mController, so it gets a fresh
        // activity instead of the one destroyed here.
        mController = Robolectric.buildActivity(BdBrowserActivity.class).setup(); // for the base's teardown
    }

    @Test
    public void backWalksThePageStackThenClosesThroughTheHomeBridge() {
        // Read before anything opens: a toast is expected on close only when no popup view has
        // been shown and the push manager wants one.
        boolean toastDue = !BdShowPopupToastManager.getInstanc().isShowOnePupView()
                && BdPushToastManager.getInstance().isNeedShowToast();
        open(true);
        // Counted after opening, so only toasts from the close are compared at the end.
        int toasts = ShadowToast.shownToastCount();
        // Home, list and content page; a content page gives toolbar type 101 and a list 100.
        assertEquals(3, mView.getViewStack().size());
        assertEquals(101, mView.getToolBar().getToolBarType());
        // Each back pops one layer until home is on top.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(mView.getViewStack().peek() instanceof BdBaseListView);
        assertEquals(100, mView.getToolBar().getToolBarType());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(mView.getViewStack().peek() instanceof BdMidNightHomeView);
        assertFalse(mActivity.isFinishing());
        // Back on home finishes the activity and detaches the view.
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(mActivity.isFinishing());
        assertNull(mView.getParent());
        // The API close runs on the already detached view; the toast count then rises by one
        // exactly when toastDue held.
        mActivity.getMidNightApi().closeBdMidNightViewCurrentView(mView, false);
        idle(100);
        assertEquals(toastDue ? 1 : 0, ShadowToast.shownToastCount() - toasts);
    }

    @Test
    public void menuKeyOpensThePopMenuAndClosesIt() {
        open(true);
        // Taken before the press; the manager returns this same layout each time.
        BdBasePopLayout pop = BdBasePopManager.getInstance().getView(mActivity);
        key(KeyEvent.KEYCODE_MENU);
        // The pop is added last, so it is drawn above the page.
        assertSame(pop, mView.getChildAt(mView.getChildCount() - 1));
        assertEquals(BdBasePopLayout.TYPE_POP_MENU, pop.getType());
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(-1, mView.indexOfChild(pop));
        // The menu key over the text size pop turns it into the menu.
        mView.getToolBar().getChildAt(2).performClick(); // "Aa"
        assertEquals(BdBasePopLayout.TYPE_POP_TEXTSIZE, pop.getType());
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(BdBasePopLayout.TYPE_POP_MENU, pop.getType());
        assertTrue(pop.getParent() == mView);
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(pop.isVisible() || pop.getParent() == mView);
    }

    @Test
    public void reconnectingOnWifiOr3gUpdatesTheHomeBut2gDoesNot() {
        // The home writes load_time here when it updates, so clearing the file and waiting for a
        // nonzero value shows a fresh update.
        SharedPreferences grid = mActivity.getSharedPreferences("ff_midnight_expand", 0);
        idle(3100); // past the home's 3 s gap after the start's own update
        try {
            grid.edit().clear().commit();
            // Each change passes through no_net first, so the next one is a reconnect.
            mActivity.onNetChanged("no_net");
            mActivity.onNetChanged("2g");
            idle(1000);
            assertEquals(0, grid.getLong("load_time", 0));
            mActivity.onNetChanged("no_net");
            mActivity.onNetChanged("3g");
            assertTrue(idleUntil(() -> grid.getLong("load_time", 0) > 0, 3000));
            // Another gap after the 3g update, so the wifi update is not held back by it.
            idle(3100);
            grid.edit().clear().commit();
            mActivity.onNetChanged("no_net");
            mActivity.onNetChanged("wifi");
            assertTrue(idleUntil(() -> grid.getLong("load_time", 0) > 0, 3000));
        } finally {
            // Restores the net mode even when an assertion fails partway, so later tests do not
            // start on 2g or 3g.
            BdGlobalSettings.getInstance().setNetMode("wifi");
        }
    }

    @Test
    public void wrongTypeArgumentsAreLoggedAndAnsweredWithFalseOrNull() {
        IPluginMidNightApi api = mActivity.getMidNightApi();
        // A plain View of no midnight type, for the calls that expect a midnight view.
        View other = new View(mActivity);
        // Cleared so the count below includes only these five calls.
        ShadowLog.clear();
        assertFalse(api.onBdMidNightViewKeyDown(other, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(api.getBdBaseListViewListManager(mView));
        assertFalse(api.isBdBaseListManagerScrollStateEqualsNone(mView));
        assertNull(api.getBdBaseListManagerChannel(null));
        api.closeBdMidNightViewCurrentView(other, true);
        assertFalse(mActivity.isFinishing());
        // One log entry per wrong call, the first at error level.
        assertEquals(5, ShadowLog.getLogsForTag("BdPluginMidNightApiManager").size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("BdPluginMidNightApiManager").get(0).type);
    }
}
