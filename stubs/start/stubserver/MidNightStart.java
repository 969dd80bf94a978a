// The start: runs the stand-in host activity under Robolectric against the server replacement, saves a PNG of the
// whole window (target/midnight-home.png) and prints what opened: the home's tab names and grid, or the page of the
// link given as midnight.link. Run: mvn -Pstart test [-Dmidnight.link=midnight://open?level=list&sid=...]
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.baidu.browser.framework.BdBrowserActivity;
import com.baidu.browser.midnight.BdMidNightGridItemModel;
import com.baidu.browser.midnight.BdMidNightHomeManager;
import com.baidu.browser.midnight.BdMidNightHomeView;
import com.baidu.browser.midnight.BdMidNightView;
import com.baidu.browser.midnight.R;
import com.baidu.browser.midnight.base.BdBaseContentView;
import com.baidu.browser.midnight.base.BdBaseListManager;
import com.baidu.browser.midnight.base.BdBaseListView;
import com.baidu.browser.rss.BdRssListItemData;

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

        // An optional link (midnight.link) opens its page instead of the home, as the browser does.
        String link = System.getProperty("midnight.link");
        Intent intent = new Intent(Intent.ACTION_VIEW, link != null ? Uri.parse(link) : null);
        BdBrowserActivity activity = Robolectric.buildActivity(BdBrowserActivity.class, intent).setup().get();
        BdMidNightView view = (BdMidNightView) activity.getMidNightView();
        if (link == null) {
            print("bundled data", activity, view);
        } else {
            System.out.println("link: " + link);
        }

        // Let the grid update from the server replacement and the cells' images arrive, drawing a frame each time.
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            decor.draw(new Canvas(shot));
        }
        View top = view.getViewStack().isEmpty() ? null : view.getViewStack().peek();
        System.out.println("top page: " + (top != null ? top.getClass().getSimpleName() : "none"));
        if (top instanceof BdBaseListView) {
            printItems(view);
        } else if (top instanceof BdBaseContentView) {
            BdBaseContentView content = (BdBaseContentView) top;
            System.out.println("item page: " + content.getShareTitle() + " | " + content.getShareUrl());
        } else if (top instanceof BdMidNightHomeView) {
            System.out.println("home tab: " + ((BdMidNightHomeView) top).getSextype());
            print("after the server's update", activity, view);
        }

        shot.eraseColor(0);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/midnight-home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved to target/midnight-home.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
        server.stop();
    }

    private static void print(String aWhen, BdBrowserActivity aActivity, BdMidNightView aView) {
        BdMidNightHomeManager home = aView.getMidNightHomeManager();
        System.out.println("== home, " + aWhen + ": grid version " + home.getModel().getChannelVersion());
        System.out.println("tabs: " + aActivity.getString(R.string.mid_night_home_tab_names) + " | "
                + aActivity.getString(R.string.mid_night_home_tab_nameg));
        printList(aActivity.getString(R.string.mid_night_home_tab_names), home.getModel().getBoysList());
        printList(aActivity.getString(R.string.mid_night_home_tab_nameg), home.getModel().getGirlsList());
    }

    private static void printItems(BdMidNightView aView) {
        BdBaseListManager list = aView.getBaseListMgr();
        System.out.println("== list of channel " + list.getChannel() + ", " + list.getTitle());
        List<BdRssListItemData> items = aView.getListItems();
        for (int i = 0; i < items.size() && i < 5; i++) {
            System.out.println("  " + items.get(i).getId() + "  " + items.get(i).getTitle());
        }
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
