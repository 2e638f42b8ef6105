package com.fentedex.news.util2;

import android.os.StatFs;

import java.io.File;
import java.util.Locale;

public final class CacheUtils {
    static final long MIN_CACHE_SIZE = 5L * 1024 * 1024;
    static final long MAX_CACHE_SIZE = 50L * 1024 * 1024;

    private CacheUtils() {
    }

    /**
     * Two percent of the disk that holds dir, kept between 5 and 50 MB.
     */
    public static long calculateCacheSize(File dir) {
        long size = MIN_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException ignored) {
            // a missing directory keeps the minimum
        }
        return Math.max(Math.min(size, MAX_CACHE_SIZE), MIN_CACHE_SIZE);
    }

    /** Bytes as B, KB or MB with up to one decimal. */
    public static String formatFileSize(double bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%.0fB", bytes);
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024);
        }
        return String.format(Locale.US, "%.1fMB", bytes / (1024 * 1024));
    }
}
