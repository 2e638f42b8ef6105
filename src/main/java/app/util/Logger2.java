/*
 * Logs under one fixed tag and answers device questions: ids, time zone, device bucket, network
 * state and whether this is the main process. instance, log and logger are the same object, and
 * the debug-level names all end in d(). Errors go to a separate logger factory with the throwable
 * attached. The static checks fall back to a default instead of failing: no network when none is
 * connected, and main process when the process list can't be read.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.util.Log;

import com.transsion.base.AppContextProvider;
import com.transsion.base.device.DeviceIds;

import org.alvanex.LoggerFactory;

import java.util.TimeZone;
import java.util.UUID;

/**
 * The SDK's logger and the device checks its callers ask of it; errors go through org.alvanex.
 */
public final class Logger2 {
    public static final Logger2 instance = new Logger2("Athena");
    public static final Logger2 log = instance;
    public static final Logger2 logger = instance;

    private final String tag;

    public Logger2(String tag) {
        this.tag = tag;
    }

    public void d(Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void debug(Object msg) {
        d(msg);
    }

    public void log(Object msg) {
        d(msg);
    }

    public void dump(Object msg) {
        d(msg);
    }

    public void info(Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void warn(Object msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void error(Object msg) {
        // A Throwable message is passed both as text and as the cause, so its stack trace is
        // logged too; other objects get no cause.
        LoggerFactory.getLogger(tag).error(String.valueOf(msg), msg instanceof Throwable ? (Throwable) msg : null);
    }

    public void exception(Object msg) {
        error(msg);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String newSessionId() {
        return generateUuid();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The device's place from 0 to 99, fixed per device, that the upload config's hash limits.
     */
    public static long localHash() {
        // The hash is widened to long before abs, so even Integer.MIN_VALUE gives a non-negative
        // value; a hash of -1234 gives 1234 % 100 = 34.
        return Math.abs((long) DeviceIds.getAndroidId().hashCode()) % 100;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is present but not connected counts as none for all three network checks.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return activeNetwork(context) != null;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isMainProcess() {
        Context context = AppContextProvider.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // Main means the process name equals the package name; any other process of the
                // app gives false.
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
