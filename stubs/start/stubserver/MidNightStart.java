// The start: runs the stand-in host activity under Robolectric against the server replacement, saves a PNG of the
// whole window (target/midnight-home.png) and prints the tab names and the grid's channel names. Run: mvn -Pstart test
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.midnight.BdMidNightGridItemModel;
import com.baidu.browser.midnight.BdMidNightHomeManager;
import com.baidu.browser.midnight.BdMidNightView;
import com.baidu.browser.midnight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MidNightStart {

    @Test
    public void start() throws Exception {
        MidNightServer server = MidNightServer.start(Integer.getInteger("midnight.port", 8930));
        System.setProperty("midnight.server", server.getUrl());
        if (System.getProperty("midnight.location") == null) {
            System.setProperty("midnight.location", "116.404,39.915,Beijing,Dongcheng,Chang'an Avenue,131");
        }
        System.out.println("server replacement on " + server.getUrl());

        BdBrowserActivity activity = Robolectric.buildActivity(BdBrowserActivity.class).setup().get();
        BdMidNightView view = (BdMidNightView) activity.getMidNightView();
        BdMidNightHomeManager home = view.getMidNightHomeManager();
        print("bundled data", activity, home);

        // Let the grid update from the server replacement and the cells' images arrive, drawing a frame each time.
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            decor.draw(new Canvas(shot));
        }
        print("after the server's update", activity, home);

        shot.eraseColor(0);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/midnight-home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved to target/midnight-home.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        server.stop();
    }

    private static void print(String aWhen, BdBrowserActivity aActivity, BdMidNightHomeManager aHome) {
        System.out.println("== home, " + aWhen + ": grid version " + aHome.getModel().getChannelVersion());
        System.out.println("tabs: " + aActivity.getString(R.string.mid_night_home_tab_names) + " | "
                + aActivity.getString(R.string.mid_night_home_tab_nameg));
        printList(aActivity.getString(R.string.mid_night_home_tab_names), aHome.getModel().getBoysList());
        printList(aActivity.getString(R.string.mid_night_home_tab_nameg), aHome.getModel().getGirlsList());
    }

    private static void printList(String aTab, List<BdMidNightGridItemModel> aList) {
        StringBuilder names = new StringBuilder();
        for (BdMidNightGridItemModel model : aList) {
            names.append(names.length() > 0 ? ", " : "").append(model.getName())
                    .append(" (").append(model.getReNew()).append(" new)");
        }
        System.out.println("grid " + aTab + ": " + names);
    }
}
