package com.baidu.browser.midnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.browser.framework.BdAbsFeature;
import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.framework.BdBrowserStatistics;
import com.baidu.browser.midnight.base.BdBaseContentView;
import com.baidu.browser.midnight.base.BdBaseListView;
import com.baidu.browser.midnight.radar.BdRadarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Opening the midnight pages from a link: the host's BdMidNightFeature, through the "Home" bridge. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureJobTest extends MidNightTestBase {
    private static final String LINK = "midnight://open?";

    /** The host is launched with a link of that query, as the start is with midnight.link. */
    private BdAbsFeature launch(String aQuery) {
        // launch replaces mController, mActivity and mView, so the running activity is torn down
        // first.
        mController.pause().stop().destroy();
        mController = Robolectric.buildActivity(BdBrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + aQuery))).setup();
        mActivity = mController.get();
        mView = (BdMidNightView) mActivity.getMidNightView();
        idle(300);
        // The link in the launch intent alone must already have shown the feature.
        assertTrue(mActivity.getMidNightFeature().isShown());
        return mActivity.getMidNightFeature();
    }

    /** The host opens the feature with a link of that query (or no URI) and the key_from bundle. */
    private BdAbsFeature open(String aQuery, boolean aExpectShown) {
        BdAbsFeature feature = mActivity.getMidNightApi().getBdMidNightFeature();
        if (aQuery != null) {
            feature.setUri(Uri.parse(LINK + aQuery));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("key_from", 1);
        feature.setBundle(bundle);
        // onShow's return value and isShown must agree; with no URI set, both are expected false.
        assertEquals(aExpectShown, feature.onShow());
        assertEquals(aExpectShown, feature.isShown());
        idle(300);
        return feature;
    }

    /** The host leaves the midnight view (not going home). */
    private void closeView() {
        mActivity.getMidNightApi().closeBdMidNightViewCurrentView(mView, false);
        idle(100);
        assertNull(mView.getParent());
    }

    private View top() {
        assertTrue(mView.getParent() != null);
        return mView.getViewStack().peek();
    }

    private void back() {
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full second lets view transitions finish before the next check.
        idle(1000);
    }

    private static int entries(String aSid) {
        // The trailing bar keeps a sid from also matching longer sids that start with it, such as
        // g_news and g_news2.
        return events("enterMidnightChannel|" + aSid + "|");
    }

    private static int events(String aPrefix) {
        int n = 0;
        for (String event : BdBrowserStatistics.getInstance().getEvents()) {
            // Events accumulate over the whole run, so callers compare against a count taken
            // before acting.
            n += event.startsWith(aPrefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void linkOpensChannelListAndClosingDestroysFeature() {
        // The %20 in the title must come back as a space, and style=girl gives the list style
        // value 1.
        String link = "level=list&sid=g_news&title=Her%20News&type=news&style=girl";
        int before = entries("g_news");
        BdAbsFeature feature = launch(link);

        BdBaseListView list = (BdBaseListView) top();
        assertEquals("g_news", mView.getBaseListMgr().getChannel());
        assertEquals("Her News", mView.getBaseListMgr().getTitle());
        assertEquals(1, list.getCurStyle());
        assertTrue(idleUntil(() -> mView.getListItems() != null && mView.getListItems().size() > 0, 5000));
        // Opening the list from the link records exactly one channel entry.
        assertEquals(before + 1, entries("g_news"));

        back();
        assertTrue(top() instanceof BdMidNightHomeView);
        assertTrue(feature.isShown());
        back();
        assertNull(mView.getParent());
        assertFalse(feature.isShown());
        // The second back leaves the home of an activity launched by a link, so the view detaches,
        // the feature hides and the activity finishes.
        assertTrue(mActivity.isFinishing());
        // Opened again, the home takes a tap on its grid.
        open("level=home&style=boy", true);
        first(mView, BdMidNightGridItemView.class).performClick();
        idle(1000);
        assertTrue(top() instanceof BdBaseListView);

        // Finishing the activity on a list page counts one exit for its one entry.
        launch(link);
        int entries = entries("g_news");
        int exits = events("exitMidnightChannel|g_news|");
        mActivity.finish();
        mController.pause().stop().destroy();
        // Two link launches of g_news give two entries; finishing and destroying on the list page
        // adds exactly one exit.
        assertEquals(before + 2, entries);
        assertEquals(exits + 1, events("exitMidnightChannel|g_news|"));
        // Ends with a running activity again, as a test gets at its start.
        startActivity();
    }

    @Test
    public void homeLevelOpensTheSideOfTheStyle() {
        closeView();
        open("level=home&style=girl", true);
        BdMidNightHomeView home = (BdMidNightHomeView) top();
        assertEquals("girls", home.getSextype());
        // The link's girls' side looks as the girls' tab chosen by hand: the tab bar and the radar's background.
        View tab = home.getInnertabview();
        View radar = first(home, BdRadarView.class);
        Bitmap linkedTab = draw(tab);
        // The pixel at (1, 1) of the radar stands for its background colour.
        int linkedRadar = draw(radar).getPixel(1, 1);
        home.getInnertabview().getBoyTab().performClick();
        idle(300);
        assertFalse(linkedTab.sameAs(draw(tab)));
        assertNotEquals(linkedRadar, draw(radar).getPixel(1, 1));
        home.getInnertabview().getGirlTab().performClick();
        idle(300);
        // The girls' side opened by the link must draw exactly like the girls' tab chosen by hand:
        // same tab bar bitmap and same radar pixel, while the boys' tab differs in both.
        assertTrue(linkedTab.sameAs(draw(tab)));
        assertEquals(linkedRadar, draw(radar).getPixel(1, 1));

        closeView();
        open("style=boy", true);
        // A link with a style but no level reuses the same home view and switches it to the boys'
        // side.
        assertSame(home, top());
        assertEquals("boys", home.getSextype());
    }

    private static Bitmap draw(View aView) {
        // The bitmap takes the view's current size, so the view must already be laid out.
        Bitmap shot = Bitmap.createBitmap(aView.getWidth(), aView.getHeight(), Bitmap.Config.ARGB_8888);
        aView.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void contentLevelDecodesItsFieldsAndUrlTwice() {
        closeView();
        int before = entries("b_news");
        String url = sServer.getUrl() + "/article/b_news/1.html?from=link&word=night%20news";
        // Counting the link's own query decoding, the URL takes one layer more than the other
        // fields. Three layers give back the URL with its own %20 intact, and two give back the
        // plain title "Late & hot".
        open("level=content&sid=b_news&title=Night%20News&type=news"
                + "&content_title=" + Uri.encode(Uri.encode("Late & hot"))
                + "&content_url=" + Uri.encode(Uri.encode(Uri.encode(url)))
                + "&content_source=" + Uri.encode(Uri.encode("Night Desk"))
                + "&content_date=" + Uri.encode(Uri.encode("2024-05-01 23:30")), true);

        BdBaseContentView content = (BdBaseContentView) top();
        assertEquals(url, shadowOf(first(content, WebView.class)).getLastLoadedUrl());
        assertEquals("Late & hot", first(content, TextView.class).getText().toString());
        assertEquals(before + 1, entries("b_news"));

        // A title encoded only once, with a bare '%' in it, is shown as it is; the other fields still decode.
        closeView();
        // A title encoded once arrives as "100% night" after the query decoding. Its bare '%'
        // cannot be decoded again, so the text is shown as it is while the URL still decodes.
        open("level=content&sid=b_news&title=Night%20News&type=news&content_title=" + Uri.encode("100% night")
                + "&content_url=" + Uri.encode(Uri.encode(Uri.encode(url))), true);
        assertEquals(url, shadowOf(first(top(), WebView.class)).getLastLoadedUrl());
        assertEquals("100% night", first(top(), TextView.class).getText().toString());
    }

    @Test
    public void unknownLevelOpensNothingAndNoUriIsNotShown() {
        closeView();
        // Without a URI the feature is not shown and the view is never attached.
        open(null, false);
        assertNull(mView.getParent());

        // An unknown level still counts as shown, yet nothing is attached and the stack stays
        // empty.
        open("level=radar&style=girl", true);
        assertNull(mView.getParent());
        assertTrue(mView.getViewStack().isEmpty());
    }
}
