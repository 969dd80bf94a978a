package com.baidu.browser.midnight;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.browser.framework.BdBrowserActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.MidNightServer;

/**
 * Starts the server replacement for each test class and the host activity, as the start does, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MidNightTestBase {
    protected static MidNightServer sServer;

    protected ActivityController<BdBrowserActivity> mController;
    protected BdBrowserActivity mActivity;
    protected BdMidNightView mView;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = MidNightServer.start(0);
        System.setProperty("midnight.server", sServer.getUrl());
        System.setProperty("midnight.location", "116.404,39.915,Beijing,Dongcheng,Chang'an Avenue,131");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void startActivity() {
        mController = Robolectric.buildActivity(BdBrowserActivity.class).setup();
        mActivity = mController.get();
        mView = (BdMidNightView) mActivity.getMidNightView();
    }

    @After
    public void stopActivity() {
        mController.pause().stop().destroy();
    }

    /** Runs the main looper while background work goes on, for about aMillis of real and looper time. */
    protected static void idle(long aMillis) {
        for (long t = 0; t < aMillis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Every view of aType in the tree under aRoot, aRoot included. */
    protected static <T extends View> List<T> find(View aRoot, Class<T> aType) {
        List<T> out = new ArrayList<T>();
        if (aType.isInstance(aRoot)) {
            out.add(aType.cast(aRoot));
        }
        for (int i = 0; aRoot instanceof ViewGroup && i < ((ViewGroup) aRoot).getChildCount(); i++) {
            out.addAll(find(((ViewGroup) aRoot).getChildAt(i), aType));
        }
        return out;
    }

    /** The first view of aType in the tree under aRoot, or null. */
    protected static <T extends View> T first(View aRoot, Class<T> aType) {
        List<T> found = find(aRoot, aType);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Runs the main looper until aDone holds or aMillis have passed; returns whether it holds. */
    protected static boolean idleUntil(BooleanSupplier aDone, long aMillis) {
        for (long t = 0; t < aMillis && !aDone.getAsBoolean(); t += 50) {
            idle(50);
        }
        return aDone.getAsBoolean();
    }
}
