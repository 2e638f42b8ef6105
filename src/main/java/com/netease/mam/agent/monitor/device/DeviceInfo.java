/*
 * Static helpers that read the device's state each time they are called, with nothing cached.
 * Sizes are whole megabytes from integer division, and ratios are the used fraction of the total,
 * printed with two decimals in the US locale so the decimal separator is always a dot.
 */
package com.netease.mam.agent.monitor.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.netease.mam.agent.util.FileReadUtil;

import java.io.File;
import java.util.Locale;

/**
 * The device's state when an ANR is reported: memory, disk and SD card as "free/total" in MB, each
 * with the used share as a ratio, and the first line of /proc/stat.
 */
public class DeviceInfo {
    private static final long MB = 1024 * 1024;

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private static String size(long free, long total) {
        // Integer division truncates: 1,572,864 bytes free of 3,145,728 total gives "1/3".
        return free / MB + "/" + total / MB;
    }

    private static String ratio(long free, long total) {
        // Returns "0" when the total is zero or negative, avoiding a division by zero; 1 GB free
        // of 4 GB gives (4 − 1) / 4, printed as "0.75".
        return total <= 0 ? "0" : String.format(Locale.US, "%.2f", (total - free) / (double) total);
    }

    public static String getMemory(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return size(info.availMem, info.totalMem);
    }

    public static String getMemoryRatio(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return ratio(info.availMem, info.totalMem);
    }

    public static String getCpu() {
        // A failed read yields an empty string; otherwise only the text before the first newline
        // is kept, or the whole text when there is no newline.
        StringBuilder stat = FileReadUtil.readFileContent("/proc/stat");
        if (stat == null) {
            return "";
        }
        int end = stat.indexOf("\n");
        return end < 0 ? stat.toString() : stat.substring(0, end);
    }

    /**
     * getDisk measures the app's files directory with File, while getDiskRatio uses StatFs on the
     * data directory, so the two figures can come from different sources.
     */
    public static String getDisk(Context context) {
        File dir = context.getFilesDir();
        return size(dir.getFreeSpace(), dir.getTotalSpace());
    }

    public static String getDiskRatio() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return ratio(stat.getAvailableBytes(), stat.getTotalBytes());
    }

    public static String getSdCard(Context context) {
        File dir = Environment.getExternalStorageDirectory();
        // The context argument is not used; the directory comes from Environment.
        return size(dir.getFreeSpace(), dir.getTotalSpace());
    }

    public static String getSdCardRatio(Context context) {
        File dir = Environment.getExternalStorageDirectory();
        return ratio(dir.getFreeSpace(), dir.getTotalSpace());
    }
}
