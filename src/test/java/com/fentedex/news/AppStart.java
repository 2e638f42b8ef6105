package com.fentedex.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.activity.SplashActivity;
import com.fentedex.news.data.ChannelItem;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.server.NewsApiServer;
import stubs.server.StubServer;

/**
 * Starts the app as its host does (App from the manifest, then the launcher SplashActivity) against
 * the stand-in servers on loopback: for the README's start command and the start's tests.
 */
public final class AppStart {
    public static NewsApiServer api;
    public static StubServer hosts;

    /** The news API stand-in with the data file, and the SDKs' hosts; call before App boots (@BeforeClass). */
    public static void servers(String dataFile) throws Exception {
        api = new NewsApiServer(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8")).start();
        hosts = new StubServer().start();
        System.setProperty("portal.api.url", api.url());
        System.setProperty("newsapp.url", api.url());
        // All the SDK hosts share one stub server. They must be set before App boots, since the
        // code reads them through System.getProperty, push.server.url with an empty default.
        for (String host : new String[]{"uibus.config.url", "firebase.remoteconfig.url", "push.server.url",
                "mam.collector.url", "dcsdk.collector.url", "dcsdk.circle.url", "video.info.url"}) {
            System.setProperty(host, hosts.url());
        }
        // Athena takes its base URL without the trailing slash (README)
        System.setProperty("athena.collector.url", hosts.url().replaceAll("/$", ""));
    }

    /** Runs the main looper and lets the network threads answer, until done or the seconds pass. */
    public static boolean idleUntil(int seconds, BooleanSupplier done) throws InterruptedException {
        // There are ten steps a second: each step advances the main looper by 100 ms of looper
        // time and sleeps 10 ms of real time. Thirty seconds make 300 steps, about 3 s of real
        // sleep.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The condition is checked once more, so a condition met on the last step still counts.
        return done.getAsBoolean();
    }

    /** What Android does at a process start and Robolectric leaves out: the main process's providers of the manifest are created. */
    public static void providers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // A null processName means the app's default process. Providers that run in other
            // processes are skipped.
            if (info.processName == null || info.processName.equals(app.getPackageName())) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        }
    }

    /** The launcher with the intent (READ_PHONE_STATE granted), as the user opens the app. */
    public static SplashActivity splash(Intent intent) throws Exception {
        providers();
        // The permission is granted before the activity is built, so a check made in onCreate
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Picks the country row that reads label in the first-run list (J03). */
    public static void pickCountry(SplashActivity splash, String label) {
        RecyclerView list = splash.findViewById(R.id.country_list);
        // The list is measured 1080 wide with up to 100000 px of height, so every row is laid out.
        // Only the child views that exist are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no country " + label);
    }

    /** The launcher with the intent, then MainActivity with the intent the launcher gave it. */
    public static MainActivity start(Intent intent) throws Exception {
        splash(intent);
        return main();
    }

    /** Waits for the splash to open MainActivity, and opens it with the splash's intent. */
    public static MainActivity main() throws InterruptedException {
        Intent[] main = new Intent[1];
        // main[0] keeps the first MainActivity intent, and started() is not asked again once it is
        // set, because each call forgets what it has read.
        idleUntil(30, () -> main[0] != null || (main[0] = started("MainActivity")) != null);
        // the server's channels come while the splash shows (NewsFragment reads them once)
        idleUntil(20, () -> ChannelItem.getChannelItems().size() > 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        // The condition never holds, so this always idles the full five seconds for the work
        // MainActivity starts.
        idleUntil(5, () -> false);
        return activity;
    }

    /** The latest start of the screen ("": of any) since the last look, or null; all are then forgotten. */
    public static Intent started(String screen) {
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // found keeps the first match, and the loop goes on to empty the queue. An empty
            // screen name matches any intent, since endsWith("") is true.
            if (found == null && next.getComponent().getClassName().endsWith(screen)) {
                found = next;
            }
        }
        return found;
    }

    /** A runner that gives each test a process (sandbox) of its own, as App's static singletons expect. */
    public static class FreshProcess extends RobolectricTestRunner {
        public FreshProcess(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Leaving out a class named after the test gives each method its own configuration,
            // and so a sandbox of its own with fresh statics.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass("process." + method.getName()).build();
        }
    }

    /** The texts that show on the screen in the view, one per line, in the screen's order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is hidden or off screen adds nothing, and neither do its children.
        if (view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            // A text view with empty text adds no line.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
