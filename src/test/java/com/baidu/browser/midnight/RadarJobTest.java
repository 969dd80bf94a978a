package com.baidu.browser.midnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.browser.apps.BdGlobalSettings;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.midnight.base.BdBaseContentView;
import com.baidu.browser.midnight.radar.BdRadarContentView;
import com.baidu.browser.midnight.radar.BdRadarDisplayView;
import com.baidu.browser.midnight.radar.BdRadarManager;
import com.baidu.browser.midnight.radar.BdRadarNearby;
import com.baidu.browser.midnight.radar.BdRadarResultsHttpTask.BdMidNightGetRadarData;
import com.baidu.browser.midnight.radar.BdRadarResultsView;
import com.baidu.browser.midnight.radar.BdRadarResultsView.BdRadarResultsButton;
import com.baidu.browser.midnight.radar.BdRadarResultsView.BdRadarResultsMore;
import com.baidu.browser.midnight.radar.BdRadarView;
import com.baidu.browser.pictureviewer.base.BdPictureRootView;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.sailor.core.event.BdSailorMsgCenter;
import com.baidu.browser.sailor.feature.errorpage.BdErrorPageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The radar on the home: hint, scan, address line, results page, nearby places and back. */
public class RadarJobTest extends MidNightTestBase {
    private static final String BEIJING = "116.404,39.915,Beijing,Dongcheng,Chang'an Avenue,131";
    private static final String SHANGHAI = "121.47,31.23,Shanghai,Huangpu,Nanjing Road,289";
    private static final String SHANGHAI_LINE = "ShanghaiHuangpuNanjing Road and around";

    @Test
    public void radarJob() {
        BdBrowserStatistics stats = BdBrowserStatistics.getInstance();
        int enter = stats.getCount("enterMidnightRadar");
        int exit = stats.getCount("exitMidnightRadar");
        assertEquals("Tap the radar to see what is hot nearby", popText());
        assertEquals("BeijingDongchengChang'an Avenue", field(radar().getChildAt(1), "mAddress"));

        openResults();
        assertEquals("BeijingDongchengChang'an Avenue and around", text(results().getChildAt(0)));
        assertEquals("7 results nearby", text(results().getChildAt(1)));
        ListView list = first(results(), ListView.class);
        tap(list.getChildAt(0), 50, 50);
        frames(() -> top() instanceof BdBaseContentView, 3000);
        assertEquals("Haidian tonight: three streets that never sleep", text(top()));
        back(() -> top() == radarPage());

        tap(nearbyButton(), 5, 5);
        assertTrue(frames(() -> places().getChildCount() == 4, 3000));
        ListView places = places();
        assertEquals("Entertainment nearby", text(places.getChildAt(1)));
        tap(places.getChildAt(1), 50, 30);
        assertTrue(frames(() -> "2 results nearby".equals(text(results().getChildAt(1))), 3000));
        assertEquals("Entertainment and around", text(results().getChildAt(0)));

        back(() -> first(radarPage(), BdRadarNearby.class) != null);
        back(() -> first(radarPage(), BdRadarNearby.class) == null);
        back(() -> top() instanceof BdMidNightHomeView);
        assertEquals(enter + 1, stats.getCount("enterMidnightRadar"));
        assertEquals(exit + 1, stats.getCount("exitMidnightRadar"));

        // The first-use hint is remembered: the next start shows no pop.
        mController.pause().stop().destroy();
        startActivity();
        idle(300);
        assertNull(popText());
    }

    @Test
    public void categoryEightAndTheRowButtonsGoThroughTheHost() {
        openResults();
        ListView list = first(results(), ListView.class);
        // Category 8 opens the source page, its keyword moved behind "&word=" and encoded.
        tap(list.getChildAt(3), 50, 50);
        idle(300);
        assertEquals(sServer.getUrl() + "/article/radar/90004.html?&word=late+night+cinema", openedUrl());
        assertSame(radarPage(), top());
        // Only category 7 can be downloaded: the category 8 row's download button is disabled.
        tap(first(list.getChildAt(3), BdRadarResultsButton.class), 5, 5);
        idle(200);
        tap(find(first(list.getChildAt(3), BdRadarResultsMore.class), BdRadarResultsButton.class).get(1), 5, 5);
        DownloadManager dm = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(dm).getRequestCount());

        // The video row (category 7): download, related, source and open ("Play").
        list.setSelection(4);
        idle(200);
        View row = list.getChildAt(4 - list.getFirstVisiblePosition());
        assertEquals("Film: The Night Train", text(row));
        tap(first(row, BdRadarResultsButton.class), 5, 5);
        idle(200);
        View more = first(row, BdRadarResultsMore.class);
        assertEquals(View.VISIBLE, more.getVisibility());
        List<BdRadarResultsButton> buttons = find(more, BdRadarResultsButton.class);
        String video = sServer.getUrl() + "/article/radar/90005.html";
        tap(buttons.get(1), 5, 5);
        assertEquals(1, shadowOf(dm).getRequestCount());
        tap(buttons.get(2), 5, 5);
        assertEquals(video + "?related=1&&word=The+Night+Train", openedUrl());
        tap(buttons.get(3), 5, 5);
        assertEquals(video + "?source=1&&word=Radar+Video", openedUrl());
        tap(buttons.get(0), 5, 5);
        frames(() -> top() instanceof BdBaseContentView, 3000);
        assertEquals("Film: The Night Train", text(top()));
    }

    @Test
    public void encryptedItemsAreListedAndOpen() {
        openResults();
        ListView list = first(results(), ListView.class);
        assertEquals("Night bus routes change this weekend", ((BdRssListItemData) list.getItemAtPosition(5)).getTitle());
        list.setSelection(6);
        idle(200);
        View row = list.getChildAt(6 - list.getFirstVisiblePosition());
        assertEquals("Summer palace by moonlight", text(row));
        tap(row, 50, 50);
        frames(() -> top() instanceof BdBaseContentView, 3000);
        assertEquals(View.VISIBLE, first(top(), BdPictureRootView.class).getVisibility());
    }

    @Test
    public void emptyOrFailedReplyAndNoNetwork() {
        try {
            BdGlobalSettings.getInstance().setNetMode("no_net");
            tapRadar();
            assertEquals("No network. Check your connection and try again", popText());
            BdGlobalSettings.getInstance().setNetMode("wifi");

            // An empty reply (no results in this city) is dropped: the scan runs out after 60 s.
            System.setProperty("midnight.location", "113.26,23.13,Guangzhou,Yuexiu,Beijing Road,257");
            tapRadar();
            allowLocation();
            assertTrue(frames(() -> "Nothing found nearby. Try again later".equals(popText()), 65000));

            // A failed nearby reply shows the error page; tapping it asks again.
            System.setProperty("midnight.location", BEIJING);
            mView.showRadarListView();
            frames(() -> top() == radarPage(), 2000);
            System.setProperty("midnight.server", sServer.getUrl() + "/down");
            tap(nearbyButton(), 5, 5);
            BdErrorPageView error = first(first(mView, BdRadarNearby.class), BdErrorPageView.class);
            assertTrue(frames(() -> error.getVisibility() == View.VISIBLE, 3000));
            System.setProperty("midnight.server", sServer.getUrl());
            error.performClick();
            assertTrue(frames(() -> places().getChildCount() == 4, 3000));

            // A place's page that failed and was left takes no later retry.
            System.setProperty("midnight.server", sServer.getUrl() + "/down");
            tap(places().getChildAt(1), 50, 30);
            BdRadarResultsView place = results();
            assertTrue(frames(() -> first(place, BdErrorPageView.class).getVisibility() == View.VISIBLE, 3000));
            System.setProperty("midnight.server", sServer.getUrl());
            back(() -> results() == null);
            BdSailorMsgCenter.getInstance().postEvent(3201, null);
            idle(300);
            assertEquals(View.VISIBLE, first(place, BdErrorPageView.class).getVisibility());
        } finally {
            BdGlobalSettings.getInstance().setNetMode("wifi");
            System.setProperty("midnight.location", BEIJING);
            System.setProperty("midnight.server", sServer.getUrl());
        }
    }

    @Test
    public void locationChangedUnchangedOrFailed() {
        try {
            scan();
            View line = radar().getChildAt(1);
            BdRadarDisplayView display = (BdRadarDisplayView) radar().getChildAt(0);
            // The same place: the home's address line stays and the radar keeps its count.
            line.performClick();
            idle(200);
            assertEquals("BeijingDongchengChang'an Avenue", field(line, "mAddress"));
            assertTrue(display.isAfterScan());
            // A new place: the line shows it and the radar is ready to scan again.
            System.setProperty("midnight.location", SHANGHAI);
            line.performClick();
            idle(200);
            assertEquals("ShanghaiHuangpuNanjing Road", field(line, "mAddress"));
            assertTrue(display.isBeforeScan());

            // On the results page, locating again fetches the place's results again.
            mView.showRadarListView();
            frames(() -> top() == radarPage(), 2000);
            View bar = ((ViewGroup) results().getChildAt(0)).getChildAt(0);
            ListView list = first(results(), ListView.class);
            assertEquals(7, list.getCount());
            bar.performClick();
            assertTrue(frames(() -> list.getCount() == 3, 3000));
            assertEquals(SHANGHAI_LINE, text(bar));

            // A fix without an address fails at once; no answer fails after 15 s.
            System.setProperty("midnight.location", "121.47,31.23");
            bar.performClick();
            idle(200);
            assertEquals(SHANGHAI_LINE, text(bar));
            System.setProperty("midnight.location", "none");
            bar.performClick();
            idle(200);
            assertEquals("Locating...", text(bar));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals(SHANGHAI_LINE, text(bar));

            // Once a place is found no failure follows 15 s later (it retitled a place's page).
            System.setProperty("midnight.location", SHANGHAI);
            bar.performClick();
            idle(200);
            tap(nearbyButton(), 5, 5);
            frames(() -> places().getChildCount() == 2, 3000);
            tap(places().getChildAt(0), 50, 30);
            frames(() -> "1 results nearby".equals(text(results().getChildAt(1))), 3000);
            assertEquals("Restaurants and around", text(results().getChildAt(0)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            assertEquals("Restaurants and around", text(results().getChildAt(0)));
        } finally {
            System.setProperty("midnight.location", BEIJING);
        }
    }

    @Test
    public void newPlaceAndFetchesAtOnceOnTheResultsPage() throws InterruptedException {
        BdRadarManager manager = mView.getMidNightHomeManager().getRadarManager();
        try {
            openResults();
            ListView list = first(results(), ListView.class);
            // Locating anew on the results page fetches for the new place.
            System.setProperty("midnight.location", SHANGHAI);
            ((ViewGroup) results().getChildAt(0)).getChildAt(0).performClick();
            assertTrue(frames(() -> list.getCount() == 3, 3000));
            Object task = field(field(manager, "mModel"), "mHttpTask");
            assertTrue(((BdMidNightGetRadarData) field(task, "mGetData")).mServerUrl.contains("city=Shanghai"));

            // A results fetch and a nearby fetch at once each get their own reply.
            System.setProperty("midnight.location", BEIJING);
            manager.updateResultsView(true);
            manager.getRadarNearbyData();
            assertTrue(frames(() -> list.getCount() == 7, 3000));

            // New places reach the nearby list on the UI thread only: once the reply is in, the
            // adapter still holds the rows the list shows until the UI thread takes them.
            tap(nearbyButton(), 5, 5);
            assertTrue(frames(() -> places().getChildCount() == 4, 3000));
            ListView places = places();
            System.setProperty("midnight.location", SHANGHAI);
            manager.getRadarNearbyData();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("BdNet".equals(t.getName())) {
                    t.join(5000);
                }
            }
            assertEquals(places.getCount(), places.getAdapter().getCount());
            assertTrue(frames(() -> places.getChildCount() == 2, 3000));
        } finally {
            System.setProperty("midnight.location", BEIJING);
        }
    }

    @Test
    public void aReleasedRadarBuildsANewNearbyPage() {
        BdRadarManager manager = mView.getMidNightHomeManager().getRadarManager();
        manager.getRadarNearbyView(mActivity);
        manager.release();
        BdRadarNearby nearby = manager.getRadarNearbyView(mActivity);
        mView.addView(nearby);
        // Its fetch goes to the radar's new model, not to the released one's task.
        nearby.onRefresh();
        idle(300);
    }

    // ---- driving the radar ----

    private BdRadarView radar() { return mView.getMidNightHomeManager().getRadarManager().getView(mActivity, null); }

    private void tapRadar() {
        View display = radar().getChildAt(0);
        tap(display, display.getWidth() / 2f, display.getHeight() / 2f);
        idle(100);
    }

    /** Confirms the location warning dialog of the first scan (its box stays checked). */
    private static void allowLocation() {
        for (View b : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class)) {
            if (!(b instanceof CheckBox)) {
                b.performClick();
            }
        }
        idle(100);
    }

    private void scan() {
        tapRadar();
        allowLocation();
        assertTrue(frames(() -> "Found 7 results nearby. Tap to view".equals(popText()), 10000));
    }

    /** Scans and taps the pop to open the results page. */
    private void openResults() {
        scan();
        radar().getChildAt(3).performClick();
        assertTrue(frames(() -> top() == radarPage(), 3000));
    }

    /** The radar's pop text, or null while the pop is hidden. */
    private String popText() {
        View pop = radar().getChildAt(3);
        return pop.getVisibility() == View.VISIBLE ? (String) field(pop, "mInfoString") : null;
    }

    /** Runs the looper, drawing the radar as the screen would (its scan runs in onDraw), until aDone holds. */
    private boolean frames(BooleanSupplier aDone, long aMillis) {
        Bitmap shot = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (long t = 0; t < aMillis && !aDone.getAsBoolean(); t += 50) {
            idle(50);
            radar().draw(new Canvas(shot));
        }
        return aDone.getAsBoolean();
    }

    private void back(BooleanSupplier aDone) {
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(frames(aDone, 3000));
        idle(600);
    }

    /** The page on top (a covered page is removed once the switch is over). */
    private View top() { return mView.getChildAt(0); }

    private View radarPage() { return first(mView, BdRadarContentView.class); }

    private BdRadarResultsView results() { return first(mView, BdRadarResultsView.class); }

    /** The nearby page's list (a new page slides in above the one it covers). */
    private ListView places() { return first(first(radarPage(), BdRadarNearby.class), ListView.class); }

    private View nearbyButton() { return first(results().getChildAt(0), BdRadarResultsButton.class); }

    private String openedUrl() {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    private static void tap(View aView, float aX, float aY) {
        long t = SystemClock.uptimeMillis();
        aView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, aX, aY, 0));
        aView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, aX, aY, 0));
    }

    /** The first text under aRoot. */
    private static String text(View aRoot) {
        TextView view = aRoot == null ? null : first(aRoot, TextView.class);
        return view == null ? null : view.getText().toString();
    }

    /** A private field of a radar view that draws its own text (address line, pop). */
    private static Object field(Object aObject, String aName) {
        try {
            Field f = aObject.getClass().getDeclaredField(aName);
            f.setAccessible(true);
            return f.get(aObject);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
