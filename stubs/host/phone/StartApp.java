// The start example (the README's start command): it does what a phone does when the user taps
// the app's icon, and no more. It sets up the phone with the audio files of the folder named by
// -Dmusic.dir (default stubs/media), starts the online catalogue stand-in on loopback and points the
// app's catalogue setting at it, launches the manifest's launcher activity, waits until the first
// tab shows rows, prints the title, the tabs and those rows, and saves the screen as a PNG at -Dpng
// (default target/main-screen.png).
//   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic.dir=/some/folder
package phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import catalogue.CatalogueServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches the app's launcher activity against a Phone and a loopback CatalogueServer. It waits
 * through Phone.waitFor until the largest visible RecyclerView has rows. It then walks the view
 * tree to print the toolbar title, tab labels and row texts, and draws the decor view into a PNG.
 * The catalogue server is stopped in finally even when a step throws, but the activity and
 * services are torn down only when every step succeeds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String basedir = System.getProperty("basedir", ".");
        File folder = new File(System.getProperty("music.dir", basedir + "/stubs/media")).getAbsoluteFile();
        File png = new File(System.getProperty("png", basedir + "/target/main-screen.png")).getAbsoluteFile();

        Phone phone = Phone.withMusic(folder);
        CatalogueServer catalogue = CatalogueServer.start(0, null);
        try {
            PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
                    .putString("catalogue_url", catalogue.getBaseUrl()).commit();

            Intent launch = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
            View screen = controller.get().getWindow().getDecorView();
            phone.waitFor(() -> shownList(screen) != null && shownList(screen).getChildCount() > 0, 15000);
            // let the rows' pictures and the layout settle
            phone.pass(500);

            System.out.println("Music folder: " + folder + " (" + phone.audioFiles + " audio files)");
            Toolbar toolbar = find(screen, Toolbar.class);
            System.out.println("Title: " + (toolbar != null && toolbar.getTitle() != null ? toolbar.getTitle() : controller.get().getTitle()));
            TabLayout tabs = find(screen, TabLayout.class);
            List<String> tabTitles = new ArrayList<>();
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                tabTitles.add(tab.getText() != null ? tab.getText().toString() : texts(tab.view));
            }
            System.out.println("Tabs: " + String.join(" | ", tabTitles));
            RecyclerView list = shownList(screen);
            int rows = list != null ? list.getChildCount() : 0;
            System.out.println("Rows of the first tab (" + rows + " shown):");
            for (int i = 0; i < rows; i++) {
                System.out.println("  " + texts(list.getChildAt(i)));
            }

            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            png.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Picture: " + png);

            controller.pause().stop().destroy();
            phone.services.stopAll();
        } finally {
            catalogue.stop();
        }
    }

    /**
     * The list on screen: of the RecyclerViews shown, the one with the largest visible area.
     */
    private static RecyclerView shownList(View root) {
        List<RecyclerView> lists = new ArrayList<>();
        findAll(root, RecyclerView.class, lists);
        RecyclerView shown = null;
        int shownArea = 0;
        Rect rect = new Rect();
        for (RecyclerView list : lists) {
            if (list.isShown() && list.getGlobalVisibleRect(rect) && rect.width() * rect.height() > shownArea) {
                shown = list;
                shownArea = rect.width() * rect.height();
            }
        }
        return shown;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        findAll(root, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findAll(group.getChildAt(i), type, found);
            }
        }
    }

    /**
     * The texts shown in a row, in layout order, joined with " | ".
     */
    private static String texts(View row) {
        List<TextView> views = new ArrayList<>();
        findAll(row, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            if (view.isShown() && view.getText() != null && view.getText().toString().trim().length() > 0) {
                texts.add(view.getText().toString().trim());
            }
        }
        return String.join(" | ", texts);
    }
}
