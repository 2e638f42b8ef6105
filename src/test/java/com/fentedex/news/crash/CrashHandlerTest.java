package com.fentedex.news.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.fentedex.news.AppStart;
import com.fentedex.news.R;
import com.fentedex.news.activity.CrashActivity;
import com.fentedex.news.activity.SplashActivity;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowProcess;

/** J104: App.initSdks installs CrashHandler; crashes within 5 s of the start are counted, the third opens CrashActivity. */
@RunWith(RobolectricTestRunner.class)
// App and CrashHandler read System.currentTimeMillis and the reset waits on the main looper: instrumented, both
// go by Robolectric's clock, as on a device they go by one (this test, in that package, stays as it is).
@DoNotInstrument
@Config(instrumentedPackages = {"com.fentedex.news.App", "com.fentedex.news.crash"})
public class CrashHandlerTest {
    // It is static because the security manager records into it while the thread that crashed
    // runs.
    static Integer exitStatus;

    @BeforeClass
    public static void servers() throws Exception {
        AppStart.servers("stubs/news-api-sample.json");
    }

    /** Process.killProcess is harmless under Robolectric's ShadowProcess; the System.exit after it is refused here
     * and noted (a security manager: Java 17 allows one). */
    @DoNotInstrument
    static final class NoExit extends SecurityManager {
        /**
         * Every other permission is allowed, so only exit is refused while the manager is
         * installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            exitStatus = status;
            // Throwing here stops System.exit, so the test JVM keeps running.
            throw new SecurityException("exit " + status);
        }
    }

    // An uncaught exception on a new thread reaches the default handler; join waits until that
    // handler is done.
    static void crash() throws InterruptedException {
        exitStatus = null;
        System.setSecurityManager(new NoExit());
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("crash at start");
            });
            thread.start();
            thread.join();
        } finally {
            // The manager is removed even if the crash path throws, so later code runs without it.
            System.setSecurityManager(null);
        }
    }

    static Intent started(Class<?> activity) {
        // Activities started before the match are drained and dropped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (activity.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    static int count() {
        // A missing count reads as -1.
        return RuntimeEnvironment.getApplication().getSharedPreferences("crash_counter", 0).getInt("count", -1);
    }

    @After
    public void handlerOfThisAppOnly() {
        // This clears the handler App installed, so a stale handler cannot carry into the next
        // test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void theThirdCrashAtTheStartOpensCrashActivityWhichClearsTheDataAndRestarts() throws Exception {
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        // The data-collection SDK (Sprite) installs its handler after it and hands each crash on.
        crash();
        crash();
        // Two crashes are counted but open nothing yet.
        assertEquals(2, count());
        assertNull(started(CrashActivity.class));
        // On the third crash, CrashActivity is started, the process is killed and exit(1) is
        // tried.
        crash();
        Intent intent = started(CrashActivity.class);
        assertNotNull(intent);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Integer.valueOf(1), exitStatus);

        CrashActivity crashActivity = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        assertEquals("The app stopped several times while starting.\nClear data and restart\n",
                AppStart.texts(crashActivity.getWindow().getDecorView()));
        File dataDir = new File(crashActivity.getApplicationInfo().dataDir);
        assertTrue(new File(dataDir, "shared_prefs/crash_counter.xml").exists());
        crashActivity.findViewById(R.id.crash_restart).performClick();
        // A restart empties the data directory completely, crash counter included.
        assertEquals(0, dataDir.list().length);
        assertNotNull(started(SplashActivity.class));
        assertTrue(crashActivity.isFinishing());
    }

    @Test
    public void aStartThatOutlivesTheWindowResetsTheCountAndLaterCrashesAreNotCounted() throws Exception {
        // Two earlier starts crashed within their window.
        RuntimeEnvironment.getApplication().getSharedPreferences("crash_counter", 0).edit().putInt("count", 2).commit();
        AppStart.splash(new Intent(Intent.ACTION_MAIN));
        // Six seconds passes the 5-second window, so the start counts as survived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The reset removes the count, so it reads -1 and not 0.
        assertEquals(-1, count());
        crash();
        assertEquals(-1, count());
        assertNull(started(CrashActivity.class));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
