/*
 * Static file logger. log writes at message level 5, and only when enabled. writeLog prefixes the
 * message with the calling class, method, file and line, then hands it with the date and tag to
 * LogFileWriter if the logger level admits it. The file path is built once, on the first write,
 * from logDir, filePrefix, the current day and fileExtension.
 */
package com.fentedex.news.util2.log;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger2 {

    /**
     * level 0 and enabled false are the defaults, so nothing is written until both are set.
     */
    protected static int level;
    public static String tag = "MORE";
    protected static boolean enabled;
    protected static String logDir = "/mnt/sdcard/afnews/log";
    protected static String filePrefix = "more";
    protected static String fileExtension = "log";
    protected static String currentFilePath = "";

    public static void log(String msg) {
        if (enabled) {
            int level = LogLevel.LEVEL_5;
            writeLog(level, tag, msg);
        }
    }

    private static void writeLog(int msgLevel, String tag, String msg) {
        // Once set, the path is not recomputed in this class, so a process running past midnight
        // keeps writing to its first day's file.
        if (TextUtils.isEmpty(currentFilePath)) {
            updateLogFileName(logDir, filePrefix, fileExtension);
        }

        // index 3 skips writeLog and log, pointing at the caller's caller
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[3];
        boolean isPrint = false;

        // Level 1 admits only level-4 messages, level 2 only level-5, level 3 everything, and any
        // other value, including 0, nothing. log always sends level 5, so it writes only at levels
        // 2 and 3.
        switch (level) {
            case LogLevel.LEVEL_1:
                if (msgLevel == LogLevel.LEVEL_4) isPrint = true;
                break;
            case LogLevel.LEVEL_2:
                if (msgLevel == LogLevel.LEVEL_5) isPrint = true;
                break;
            case LogLevel.LEVEL_3:
                isPrint = true;
                break;
        }

        // Produces text like a.b.Foo.bar( Foo.java: 42) : msg, which is later prefixed with the
        // date and tag, each followed by four spaces.
        StringBuffer sb = new StringBuffer();
        sb.append(caller.getClassName());
        sb.append(".").append(caller.getMethodName());
        sb.append("( ").append(caller.getFileName());
        sb.append(": ").append(caller.getLineNumber()).append(")");
        sb.append(" : ").append(msg);

        if (isPrint) {
            StringBuffer sb1 = new StringBuffer();
            sb1.append(new Date().toString());
            sb1.append("    ").append(tag);
            sb1.append("    ").append(sb);
            LogFileWriter.writeLine(currentFilePath, sb1.toString());
        }
    }

    private static final class LogLevel {
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;
        public static final int LEVEL_5 = 5;
        private static final int[] LEVELS = {LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5};

        protected LogLevel() {
        }
    }

    private static void updateLogFileName(String newDir, String newPrefix, String newExtension) {
        if (!TextUtils.isEmpty(newDir)) {
            logDir = newDir;
        }
        if (!TextUtils.isEmpty(newPrefix)) {
            filePrefix = newPrefix;
        }
        if (!TextUtils.isEmpty(newExtension)) {
            fileExtension = newExtension;
        }

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(date);
        StringBuffer sb = new StringBuffer();
        sb.append(logDir);
        if (!logDir.endsWith("/")) {
            sb.append("/");
        }
        // With the defaults this gives /mnt/sdcard/afnews/log/more-yyyy-MM-dd.log; empty arguments
        // keep the current values.
        sb.append(filePrefix).append("-").append(strDate).append(".").append(fileExtension);
        currentFilePath = sb.toString();

        if (!TextUtils.isEmpty(currentFilePath)) {
            File file = new File(currentFilePath);
            if (!file.getParentFile().exists()) {
                // If mkdirs fails the method returns, but currentFilePath is already set, so later
                // writes still target that path.
                if (file.getParentFile().mkdirs()) {
                    StringBuilder msg = new StringBuilder("The Log Dir was successfully created! -");
                    msg.append(file.getParent());
                } else {
                    return;
                }
            }
        }
    }

    /**
     * 0 matches no case in writeLog, so no lines are written until level is set again.
     */
    public static void resetLevel() {
        level = 0;
    }
}
