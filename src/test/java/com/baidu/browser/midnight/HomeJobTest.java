package com.baidu.browser.midnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.baidu.browser.core.net.BdNetTask;
import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.framework.BdPath;
import com.baidu.browser.framework.util.BdUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The midnight home: its grid from the bundled data, the server and the database, its cells and its tabs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobTest extends MidNightTestBase {
    private static final int BOY_COLOR = 0xFFBB3676;
    private static final int GIRL_COLOR = 0xFFD27829;
    private static final List<String> BOYS_V2 = Arrays.asList("Night News", "18", "Night Pictures", "Night Video",
            "20+", "Night Music", "3", "Eat and Play", "2", "Jokes", "7");

    /** The grid's table outlives a test (the database handle is static): each test starts as a first run. */
    @Before
    @Override
    public void startActivity() {
        if (BdBrowserActivity.getMySelf() != null) {
            BdMidNightSqlDao.delMidNightList();
        }
        super.startActivity();
    }

    @Test
    public void homeShowsTheGridKeepsItUpToDateAndSwitchesTabs() {
        // First run: the bundled grid, then the server's newer one adding up the new counts (Night News 12 + 6).
        assertTrue(idleUntil(() -> texts(homeView().getItemlistview()).equals(BOYS_V2), 5000));
        assertEquals(2, home().getModel().getChannelVersion());
        assertEquals(12, BdMidNightSqlDao.queryMidNightAllItems().size());

        // The girls' tab switches the grid, both tab bars and the radar's skin.
        assertEquals(BOY_COLOR, pixel(homeView().getTabview(), 2, 2));
        homeView().getInnertabview().getGirlTab().performClick();
        assertTrue(idleUntil(() -> texts(homeView().getItemlistview()).contains("Her Pictures"), 5000));
        assertEquals(GIRL_COLOR, pixel(homeView().getInnertabview(), 2, 2));
        assertEquals(GIRL_COLOR, pixel(homeView().getTabview(), 2, 2));
        assertEquals(GIRL_COLOR, pixel(home().getRadarManager().getView(mActivity, null), 2, 2));

        // Each cell's image is downloaded and saved as a cache file.
        File image = new File(BdPath.getDirSdBd() + "/midnight", "girls" + BdUtils.getMd5("g_pic") + "#g_pic");
        assertTrue(idleUntil(image::exists, 5000));
        image.setLastModified(1000);

        // Refresh at most once in 3 s; an update that changes nothing shows the toast.
        View refresh = mView.getToolBar().findViewWithTag(3);
        idle(3000);
        refresh.performClick();
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() == 1, 5000));
        assertEquals(mActivity.getString(R.string.midnight_nocontentupdate), ShadowToast.getTextOfLatestToast());
        refresh.performClick();
        idle(500);
        assertEquals(1, ShadowToast.shownToastCount());

        // Second run: from the database, on the tab last chosen, the images read back from their files.
        mController.pause().stop().destroy();
        super.startActivity();
        assertEquals(2, home().getModel().getChannelVersion());
        assertEquals("girls", homeView().getSextype());
        assertEquals(GIRL_COLOR, pixel(homeView().getInnertabview(), 2, 2));
        assertEquals(GIRL_COLOR, pixel(home().getRadarManager().getView(mActivity, null), 2, 2));
        assertTrue(idleUntil(() -> texts(homeView().getItemlistview()).contains("Her Pictures"), 5000));
        idle(1000);
        assertEquals(1000, image.lastModified());
    }

    @Test
    public void newerVersionReplacesTheGridSameVersionPatchesMatchingChannels() throws Exception {
        BdMidNightHomeModel model = home().getModel();
        assertTrue(idleUntil(() -> model.getChannelVersion() == 2, 5000));
        model.getBoysList().get(0).setLocalIndex(5);
        // Both tabs have been shown, so each has its cells built.
        homeView().getInnertabview().getGirlTab().performClick();
        assertTrue(idleUntil(() -> texts(homeView().getItemlistview()).contains("Her Pictures"), 5000));
        homeView().getInnertabview().getBoyTab().performClick();
        assertTrue(idleUntil(() -> texts(homeView().getItemlistview()).contains("Night Pictures"), 5000));

        assertEquals(Arrays.asList("upgrade", "success"), request(200, "{'data':{'ver':3,'resp':["
                + "{'night_type':'boys','list':[{'sid':'b_news','name':'Night News','img':'b_news.png','new':4,'index':122}]},"
                + "{'night_type':'girls','list':[{'sid':'g_new','name':'New For Her','new':1}]}]}}"));
        BdMidNightGridItemModel news = model.getBoysList().get(0);
        assertEquals(3, model.getChannelVersion());
        assertEquals(1, model.getBoysList().size());
        assertEquals(5, news.getLocalIndex());
        assertEquals(22, news.getReNew());
        assertEquals(2, BdMidNightSqlDao.queryMidNightAllItems().size());
        assertTrue(idleUntil(() -> texts(homeView().getItemlistview()).equals(Arrays.asList("Night News", "20+")), 5000));
        // The other tab shows its grid of the new version too.
        homeView().getInnertabview().getGirlTab().performClick();
        assertTrue(idleUntil(() -> texts(homeView().getItemlistview()).equals(Arrays.asList("New For Her", "1")), 5000));
        homeView().getInnertabview().getBoyTab().performClick();
        idle(300);
        homeView().getInnertabview().getGirlTab().performClick();

        // The same version patches the channels it names that the grid holds, and no others.
        assertEquals(Arrays.asList("update 2", "success"), request(200, "{'data':{'ver':3,'resp':["
                + "{'night_type':'boys','list':[{'sid':'b_news','new':1,'index':123},{'sid':'b_other','new':2}]},"
                + "{'night_type':'girls','list':[{'sid':'g_new','name':'New For Her','new':2}]}]}}"));
        assertTrue(idleUntil(() -> texts(homeView().getItemlistview()).equals(Arrays.asList("New For Her", "3")), 5000));
        assertSame(news, model.getBoysList().get(0));
        assertEquals(1, model.getBoysList().size());
        assertEquals(5, news.getLocalIndex());
        assertEquals(23, news.getReNew());
        assertEquals(123, news.getRemoteIndex());
        assertEquals(1, model.getGirlsList().size());
        for (BdMidNightGridItemModel row : BdMidNightSqlDao.queryMidNightAllItems()) {
            assertEquals(row.getSid().equals("b_news") ? 23 : 3, row.getReNew());
        }

        // Laid out again by the tab switches, a cell fetches its image at its own size, not a square one.
        File image = new File(BdPath.getDirSdBd() + "/midnight", "boys" + BdUtils.getMd5("b_news") + "#b_news");
        assertTrue(image.delete());
        idle(3000);
        mView.getToolBar().findViewWithTag(3).performClick();
        assertTrue(idleUntil(image::exists, 5000));
        Bitmap fetched = BitmapFactory.decodeFile(image.getPath());
        assertTrue(fetched.getWidth() > fetched.getHeight());
    }

    @Test
    public void withoutTheServerTheBundledGridStaysAndBadRepliesChangeNothing() throws Exception {
        assertTrue(idleUntil(() -> home().getModel().getChannelVersion() == 2, 5000));
        mController.pause().stop().destroy();
        String url = System.getProperty("midnight.server");
        System.setProperty("midnight.server", url + "/down");
        try {
            // A first run with every request failing: the bundled grid, stored.
            startActivity();
            idle(500);
            BdMidNightHomeModel model = home().getModel();
            List<BdMidNightGridItemModel> boys = model.getBoysList();
            List<String> shown = texts(homeView().getItemlistview());
            assertEquals(Arrays.asList("Night News", "12", "Night Pictures", "Night Video", "20+", "Night Music", "3",
                    "Eat and Play", "Jokes", "7"), shown);

            // A reply that does not parse, one whose entry lacks night_type, and a failed request change nothing.
            assertEquals(Arrays.asList("fail"), request(200, "<html>busy</html>"));
            assertEquals(Arrays.asList("fail"), request(200, "{'data':{'ver':3,'resp':["
                    + "{'night_type':'boys','list':[{'sid':'b_news','new':4}]},{'list':[]}]}}"));
            assertEquals(Arrays.asList("fail"), request(500, "{}"));
            idle(200);
            assertEquals(1, model.getChannelVersion());
            assertSame(boys, model.getBoysList());
            assertEquals(12, boys.get(0).getReNew());
            assertEquals(shown, texts(homeView().getItemlistview()));
            List<BdMidNightGridItemModel> rows = BdMidNightSqlDao.queryMidNightAllItems();
            assertEquals(12, rows.size());
            for (BdMidNightGridItemModel row : rows) {
                assertEquals(1, row.getChannelVersion());
            }

            // The girls' cells, whose images never came, show the default picture of their tab.
            homeView().getInnertabview().getGirlTab().performClick();
            idle(500);
            View cell = homeView().getItemlistview().getChildAt(0);
            Bitmap girlDefault = home().getMidNightResource().getItemDefaultBitmap(null, mActivity, "girls", 0, 0);
            int expected = girlDefault.getPixel(girlDefault.getWidth() / 2, girlDefault.getHeight() / 2);
            int seen = pixel(cell, cell.getWidth() / 2, cell.getHeight() / 2);
            for (int shift = 0; shift < 24; shift += 8) {
                assertEquals(expected >> shift & 0xff, seen >> shift & 0xff, 8);
            }
        } finally {
            System.setProperty("midnight.server", url);
        }
    }

    /**
     * Runs a grid request of the home's model against a server answering aStatus and aReply (' for ");
     * returns the callbacks it made, which go on to the model.
     */
    private List<String> request(int aStatus, String aReply) throws Exception {
        byte[] reply = aReply.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", aEx -> {
            aEx.sendResponseHeaders(aStatus, reply.length);
            aEx.getResponseBody().write(reply);
            aEx.close();
        });
        server.start();
        String url = System.getProperty("midnight.server");
        System.setProperty("midnight.server", "http://127.0.0.1:" + server.getAddress().getPort());
        List<String> calls = new CopyOnWriteArrayList<String>();
        BdMidNightHomeModel model = home().getModel();
        try {
            BdMidNightHomeHttpTask task = new BdMidNightHomeHttpTask(mActivity, model);
            task.setListener(new BdMidNightDbHttpTask.BdMidNightTaskListener() {
                public void onReqeustSuccess(BdNetTask aTask) {
                    calls.add("success");
                }

                public void onRequestFail(BdNetTask aTask) {
                    calls.add("fail");
                }

                public void onUpdate(List<BdMidNightGridItemModel> aChannels) {
                    calls.add("update " + aChannels.size());
                    model.onUpdate(aChannels);
                }

                public void onUpGrade() {
                    calls.add("upgrade");
                    model.onUpGrade();
                }

                public void onAssetsLoadSuccessed() {
                }

                public void onCacheLoadSuccess() {
                }

                public void onCacheLoadFail() {
                }
            });
            task.forceUpdate(null);
            assertTrue(idleUntil(() -> calls.contains("success") || calls.contains("fail"), 5000));
        } finally {
            System.setProperty("midnight.server", url);
            server.stop(0);
        }
        return calls;
    }

    private BdMidNightHomeManager home() {
        return mView.getMidNightHomeManager();
    }

    private BdMidNightHomeView homeView() {
        return (BdMidNightHomeView) mView.getViewStack().peek();
    }

    /** The texts a view draws, in order. */
    private static List<String> texts(View aView) {
        List<String> texts = new ArrayList<String>();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, aView.getWidth()), Math.max(1, aView.getHeight()),
                Bitmap.Config.ARGB_8888);
        aView.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String aText, float aX, float aY, Paint aPaint) {
                texts.add(aText);
            }
        });
        return texts;
    }

    /** The colour a view draws at (aX, aY), at its measured size. */
    private static int pixel(View aView, int aX, int aY) {
        Bitmap bitmap = Bitmap.createBitmap(aView.getMeasuredWidth(), aView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        aView.draw(new Canvas(bitmap));
        return bitmap.getPixel(aX, aY);
    }
}
