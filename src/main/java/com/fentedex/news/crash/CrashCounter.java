package com.fentedex.news.crash;

import android.content.SharedPreferences;
import android.os.Handler;

import java.io.File;

/**
 * Shared state for CrashHandler: the crash count is stored in prefs, and a main-thread runnable
 * resets it to -1.
 */
public final class CrashCounter {
    public SharedPreferences prefs;
    public long lastCrashTime = 0;

    private static CrashCounter instance = new CrashCounter();

    /**
     * Created when the class loads, so it binds to the looper of the thread that first touches
     * CrashCounter.
     */
    public static Handler handler = new Handler();

    public static CrashCounter getInstance() {
        return instance;
    }

    /**
     * Deletes files directly. A directory that is empty or unlistable is deleted; otherwise its
     * children are deleted first and it is then deleted. All errors are swallowed.
     */
    public final void deleteRecursively(File file) {
        try {
            if (!file.isFile()) {
                if (file.isDirectory()&&(file.listFiles()==null||file.listFiles().length==0)) {
                    file.delete();
                    return;
                }
                for (File file2 : file.listFiles()) {
                    deleteRecursively(file2);
                }
                file.delete();
                return;
            }
            file.delete();
        } catch (Exception ex) {
            // Do nothing.
        }
    }

    public static Runnable resetRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                // Writes -1, which CrashHandler reads as "no recent crashes".
                CrashCounter.getInstance().prefs.edit().putInt("count", -1).apply();
            } catch (Exception ex) {
            }
        }
    };
}
