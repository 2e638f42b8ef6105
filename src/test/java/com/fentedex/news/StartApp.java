package com.fentedex.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.fentedex.news.activity.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests): starts the stand-in servers with the data file
 * (start.data), launches the app as its host does, picks the country (start.country) when the
 * first-run list shows, and prints MainActivity's texts and writes target/start.png. With a
 * morebuzz:// link (start.link) the app's router opens that screen, printed and written too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The defaults apply when the properties are not given.
        AppStart.servers(System.getProperty("start.data", "stubs/news-api-sample.json"));
        String link = System.getProperty("start.link", "");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        SplashActivity splash = AppStart.splash(intent);
        // The pick runs only if the first-run list shows within 10 s. With an IP country the list
        // never shows, and no pick is made.
        if (AppStart.idleUntil(10, () -> splash.selectRegionView != null && splash.selectRegionView.isShown())) {
            AppStart.pickCountry(splash, System.getProperty("start.country", "Nigeria - English"));
        }
        show(AppStart.main(), "start");
        Intent next = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            next = i; // the latest comes first: the router's start is the oldest
        }
        // A screen is built only for a given link whose router start names an explicit component.
        if (!link.isEmpty() && next != null && next.getComponent() != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            // The condition never holds, so this idles 5 s for the screen's data.
            AppStart.idleUntil(5, () -> false);
            show(opened, "start-link");
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/" + name + ".png)\n" + AppStart.texts(root));
        // The size is the laid-out decor view. With the qualifiers, 360 x 640 dp at xhdpi (2x)
        // gives 720 x 1280 px. An unlaid view (0 size) makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target/ must already exist. PNG is lossless,
        // so the quality 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
