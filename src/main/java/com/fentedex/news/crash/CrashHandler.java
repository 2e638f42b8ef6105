/*
 * Handles uncaught exceptions. In test mode it first appends the stack trace to a crash.log file.
 * Unless the throw is a TimeoutException on the thread named FinalizerWatchdogDaemon, it then
 * counts crashes that fall within 5000 ms of CrashCounter.lastCrashTime, keeping the count under
 * "count" in CrashCounter.prefs. On the third counted crash it opens CrashActivity and ends the
 * process; otherwise it passes the exception on to the previously captured handler.
 */
package com.fentedex.news.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import com.fentedex.news.activity.CrashActivity;
import com.fentedex.news.config.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeoutException;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    /**
     * Whatever handler was the thread default when this object was constructed; every exception
     * that does not end the process here is forwarded to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 测试模式下将崩溃堆栈写入日志文件；短时间内连续崩溃时计数，达到三次后打开崩溃页面并结束进程。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        PrintWriter fileWriter;
        if (AppConfig.isTestMode()) {
            File file = null;
            // 如果是测试模式，且版本号在6.0以下，使用位于sd卡上的缓存目录
            if (AppConfig.isTestMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                String sdCardPath = Environment.getExternalStorageDirectory()+File.separator+"netease_ntespm"+File.separator;
                File file1 = new File(sdCardPath);
                if (!file1.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be made, opening the
                    // stream below throws FileNotFoundException, which is swallowed.
                    file1.mkdirs();
                }
                file = new File(sdCardPath, "crash.log");
            }
            else
            {
                // 其他模式，使用内置缓存目录
                file = new File(context.getCacheDir(), "crash.log");
            }

            try {
                // Opened in append mode, so each crash adds its trace after the earlier ones
                // instead of replacing the file.
                fileWriter = new PrintWriter(new FileOutputStream(file, true));
                th.printStackTrace(fileWriter);
                fileWriter.close();
            } catch (FileNotFoundException e) {
            }
        }

        // A TimeoutException on the FinalizerWatchdogDaemon thread skips both the counting and the
        // forwarding, so that crash is neither counted nor passed on.
        if (!("FinalizerWatchdogDaemon".equals(thread.getName())&&th instanceof TimeoutException)) {
            CrashCounter counter = CrashCounter.getInstance();
            Context context1 = this.context;
            try {
                // Only a crash within 5000 ms of lastCrashTime is counted: lastCrashTime 10000 and
                // now 14000 gives 4000, which counts. This file never writes lastCrashTime, and
                // while it is 0 the difference is the whole epoch time, so nothing is counted.
                if (System.currentTimeMillis()-counter.lastCrashTime <= 5000) {
                    // Cancels any pending reset that would set the stored count back to -1 before
                    // it can wipe this crash.
                    CrashCounter.handler.removeCallbacks(CrashCounter.resetRunnable);
                    int i = counter.prefs.getInt("count", -1);
                    // -1 is the stored reset value and is treated as zero before incrementing.
                    if (i==-1) {
                        i = 0;
                    }
                    i++;
                    // commit() writes synchronously, so the new count is stored before the process
                    // may be killed just below.
                    counter.prefs.edit().putInt("count", i).commit();
                    // Stored -1 or 0 becomes 1, 1 becomes 2, and 2 becomes 3, which opens the
                    // crash page.
                    if (i>=3) {
                        Intent intent = new Intent(context1, CrashActivity.class);
                        // NEW_TASK is required to start an activity from a context that may not be
                        // an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context1.startActivity(intent);
                        Process.killProcess(Process.myPid());
                        System.exit(1);
                    }
                }
            } catch (Exception ex) {
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, th);
            }
        }
    }

    public CrashHandler(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
}
