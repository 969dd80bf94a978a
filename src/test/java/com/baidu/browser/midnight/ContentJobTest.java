/*
 * Tests of item pages in the midnight view, using the activity, the view, the local server and the
 * idle helpers of MidNightTestBase. A page is reached in one of two ways: by tapping a home grid
 * cell and then the first list row (openListItem), or by the host calling the content API directly
 * (openAlone). Toolbar and menu actions are driven by tapping the first TextView whose text
 * matches. The back key goes through the activity's onKeyDown. Each share is read from the chooser
 * intent the activity started. Every step idles the main looper so posted work runs before the
 * assertions.
 */
package com.baidu.browser.midnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.browser.home.homerss.BdHomeRssItemData;
import com.baidu.browser.midnight.base.BdBaseContentView;
import com.baidu.browser.midnight.base.BdBaseListView;
import com.baidu.browser.midnight.base.BdBasePopLayout;
import com.baidu.browser.pictureviewer.base.BdPictureCacheManager;
import com.baidu.browser.pictureviewer.base.BdPictureManager;
import com.baidu.browser.pictureviewer.base.BdPictureRootView;
import com.baidu.browser.pictureviewer.base.BdPictureSet;
import com.baidu.browser.pictureviewer.toolbar.BdPictureToolBar;
import com.baidu.browser.rss.BdRssListItem;
import com.baidu.browser.rss.BdRssListItemData;
import com.baidu.browser.rss.BdRssWebView;
import com.baidu.browser.rss.core.BdRssToolbarPopMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** An item's page, article or pictures, opened from a channel list or by the host. */
public class ContentJobTest extends MidNightTestBase {

    @Test
    public void articlePageFromTheList() {
        BdRssListItemData item = openListItem("Night News");
        // The page under test is whatever sits on top of the midnight view's stack.
        BdBaseContentView page = (BdBaseContentView) mView.getViewStack().peek();
        BdRssWebView web = find(page, BdRssWebView.class).get(0);
        // The web view loads asynchronously, so this polls for up to 5 s until its shadow reports
        // the item's URL.
        assertTrue(idleUntil(() -> item.getUrl().equals(shadowOf(web).getLastLoadedUrl()), 5000));
        assertEquals(101, mView.getToolBar().getToolBarType());
        assertEquals(View.VISIBLE, mView.getToolBar().getVisibility());
        // The first row was tapped, so the toolbar shows position 1 out of the parent list's item
        // count.
        assertEquals(1, mView.getToolBar().getmCurrentNum());
        assertEquals(item.getParentListNum(), mView.getToolBar().getmTotalNum());

        // share: a screenshot of the page, with the title and the URL
        tap(mView.getToolBar(), "Share");
        Intent send = sharedIntent();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(item.getTitle() + " " + item.getUrl()));
        // An article share attaches a screenshot: the stream URI must point to an existing file.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        // menu, then its refresh loads the item again after a link was followed
        web.loadUrl(sServer.getUrl() + "/article/b_news/10095.html");
        tap(mView.getToolBar(), "Menu");
        tap(popLayout(), "Refresh");
        assertEquals(item.getUrl(), shadowOf(web).getLastLoadedUrl());
        // Choosing a menu entry must also remove the pop layout from the view tree.
        assertTrue(find(mView, BdBasePopLayout.class).isEmpty());

        tap(mView.getToolBar(), "Back");
        // Leaving the page is not immediate, so this waits until the list is back on top and the
        // page is detached.
        assertTrue(idleUntil(() -> mView.getViewStack().peek() instanceof BdBaseListView && page.getParent() == null, 3000));
        assertEquals(100, mView.getToolBar().getToolBarType());
    }

    @Test
    public void picturePageAgainstArticlePage() {
        BdRssListItemData item = openListItem("Night Pictures");
        BdPictureRootView root = BdPictureManager.getInstance().getRootView(mActivity);
        // The picture set arrives asynchronously; the gallery has none until it loads.
        assertTrue(idleUntil(() -> root.getPicGallery().getPicSet() != null, 5000));
        BdPictureSet set = root.getPicGallery().getPicSet();
        assertEquals(item.getUrl(), set.getCuItemData().getUrl());
        assertEquals(102, mView.getToolBar().getToolBarType());
        assertEquals(View.INVISIBLE, mView.getToolBar().getVisibility());
        assertEquals(View.VISIBLE, root.getVisibility());
        // The picture root view is hosted inside the content view on top of the stack, not added
        // as a stack entry of its own.
        assertSame(mView.getViewStack().peek(), root.getParent());

        // share: the picture's URL, no screenshot
        tap(find(root, BdPictureToolBar.class).get(0), "Share");
        Intent send = sharedIntent();
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(item.getTitle() + " " + set.getCurrent().getUrl()));
        // Unlike the article share, a picture share carries only text and no stream.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // save the picture from the menu
        File saved = new File(BdPictureCacheManager.getInstance().getSavePath(),
                Uri.parse(set.getCurrent().getUrl()).getLastPathSegment());
        saved.delete();
        tap(find(root, BdPictureToolBar.class).get(0), "Menu");
        tap(popLayout(), "Save picture");
        assertTrue(ShadowToast.showedToast(mActivity.getString(R.string.midnight_saving_picture)));
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith(
                mActivity.getString(R.string.midnight_picture_saved)), 5000));
        assertTrue(saved.length() > 0);

        // refresh loads the set again
        tap(find(root, BdPictureToolBar.class).get(0), "Menu");
        tap(popLayout(), "Refresh");
        // A reload must produce a different set object, so an identity check against the old set
        // is the proof.
        assertTrue(idleUntil(() -> root.getPicGallery().getPicSet() != null && root.getPicGallery().getPicSet() != set, 5000));

        tap(find(root, BdPictureToolBar.class).get(0), "Back");
        assertTrue(idleUntil(() -> mView.getViewStack().peek() instanceof BdBaseListView, 3000));
        assertEquals(View.VISIBLE, mView.getToolBar().getVisibility());
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    public void textSizeStopsAtTenAndThirty() {
        openListItem("Night News");
        // Twelve taps of A- must bring the size down to its floor of 10, whatever it started at;
        // extra taps must not go below it.
        for (int i = 0; i < 12; i++) {
            tap(mView.getToolBar(), "A-");
        }
        assertEquals(10, BdRssWebView.getsTextSize());
        tap(mView.getToolBar(), "Aa");
        BdRssToolbarPopMenu menu = find(popLayout(), BdRssToolbarPopMenu.class).get(0);
        int taps = 0;
        // The 20-tap cap stops the loop if the item never disables. Each pass clicks once, so taps
        // ends equal to the number of clicks: 10 clicks from 10 to 30, which means steps of 2.
        while (!menu.getTextSizeIncItem().isDisable() && taps++ < 20) {
            menu.getTextSizeIncItem().performClick();
            // While the size rises, the decrease item must stay enabled, and the reverse holds on
            // the way down.
            assertFalse(menu.getTextSizeDecItem().isDisable());
        }
        assertEquals(30, BdRssWebView.getsTextSize());
        assertEquals(10, taps);
        taps = 0;
        while (!menu.getTextSizeDecItem().isDisable() && taps++ < 20) {
            menu.getTextSizeDecItem().performClick();
            assertFalse(menu.getTextSizeIncItem().isDisable());
        }
        assertEquals(10, BdRssWebView.getsTextSize());
        assertEquals(10, taps);
        back(); // closes the menu
    }

    @Test
    public void shareTitleIsCutPastSixtyCharacters() {
        String title59 = "A long night out in the city, from dusk to the early hours.";
        assertEquals(59, title59.length());
        openAlone("b_news", "news", title59);
        tap(mView.getToolBar(), "Share");
        // A 59-character title is kept whole with a trailing space.
        assertEquals(title59 + " ", sharedIntent().getStringExtra(Intent.EXTRA_SUBJECT));

        openAlone("b_news", "news", title59 + "!");
        tap(mView.getToolBar(), "Share");
        // A 60-character title is cut to its first 50 characters followed by six dots.
        assertEquals(title59.substring(0, 50) + "......", sharedIntent().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pageOpenedAloneGoesBackToItsChannelThenHome() {
        // Clearing first leaves an empty stack, so the lone content page counts as one entry.
        mActivity.getMidNightApi().clearBdMidNightManager();
        openAlone("g_pic", "pic", "Her pictures tonight");
        assertEquals(1, mView.getViewStack().size());
        // A picture page hides the midnight toolbar, as the list-opened picture test also shows.
        assertEquals(View.INVISIBLE, mView.getToolBar().getVisibility());
        back();
        assertTrue(idleUntil(() -> mView.getViewStack().peek() instanceof BdBaseListView, 3000));
        // Going back from a lone page builds the list of the item's channel sid.
        assertEquals("g_pic", ((BdBaseListView) mView.getViewStack().peek()).getListManager().getChannel());
        assertEquals(View.VISIBLE, mView.getToolBar().getVisibility());
        back();
        assertTrue(idleUntil(() -> mView.getViewStack().peek() instanceof BdMidNightHomeView, 3000));
        assertEquals(View.VISIBLE, mView.getToolBar().getVisibility());
    }

    /** Opens the channel from the home grid and taps its first list item; returns the item once its page is up. */
    private BdRssListItemData openListItem(String aChannel) {
        // Grid cells are filled from data loaded in the background, so this waits up to 10 s for
        // the named cell.
        assertTrue(idleUntil(() -> grid(aChannel) != null, 10000));
        grid(aChannel).performClick();
        assertTrue(idleUntil(() -> !find(mView, BdRssListItem.class).isEmpty(), 10000));
        BdRssListItem item = find(mView, BdRssListItem.class).get(0);
        item.performClick();
        // This waits until the page is on top and laid out with a nonzero width.
        assertTrue(idleUntil(() -> mView.getViewStack().peek() instanceof BdBaseContentView
                && ((View) mView.getViewStack().peek()).getWidth() > 0, 3000));
        return item.getItemData();
    }

    /** The host opens an item of the channel on its own (as a feed card does). */
    private void openAlone(String aSid, String aType, String aTitle) {
        BdHomeRssItemData channel = new BdHomeRssItemData();
        channel.setSid(aSid);
        channel.setName(aSid);
        channel.setRssType(aType);
        BdRssListItemData item = new BdRssListItemData();
        item.setTitle(aTitle);
        item.setChannelSId(aSid);
        // The test server serves pictures under /pics/<sid>/20001 and articles under
        // /article/<sid>/10001.html, chosen by the channel type.
        item.setUrl(sServer.getUrl() + ("pic".equals(aType) ? "/pics/" + aSid + "/20001" : "/article/" + aSid + "/10001.html"));
        mActivity.getMidNightApi().showBdMidNightViewMidNightContentView(mView, channel, item);
        idle(300);
    }

    private void back() {
        mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    private Intent sharedIntent() {
        idle(100);
        // A share starts a chooser whose EXTRA_INTENT is the real send intent.
        // getNextStartedActivity consumes the entry, so each share can be read only once.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertNotNull("nothing shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private BdBasePopLayout popLayout() {
        return find(mView, BdBasePopLayout.class).get(0);
    }

    private static void tap(View aRoot, String aText) {
        for (TextView v : find(aRoot, TextView.class)) {
            // contentEquals compares against any CharSequence, spans included. The first match in
            // traversal order is tapped, and no match fails the test.
            if (aText.contentEquals(v.getText())) {
                v.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no " + aText);
    }

    private BdMidNightGridItemView grid(String aName) {
        try {
            // A cell's name is read from its private mModel field by reflection. Cells with no
            // model yet are skipped, and null is returned until the named cell exists, which is
            // what idleUntil polls for.
            Field model = BdMidNightGridItemView.class.getDeclaredField("mModel");
            model.setAccessible(true);
            for (BdMidNightGridItemView v : find(mView, BdMidNightGridItemView.class)) {
                if (model.get(v) != null && aName.equals(((BdMidNightGridItemModel) model.get(v)).getName())) {
                    return v;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
