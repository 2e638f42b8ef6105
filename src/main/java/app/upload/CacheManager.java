/*
 * Writes event content into per-tid cache files and later hands those files on. saveData trims the
 * cache to its size limit, then either appends straight to a file chosen by buildFileName or
 * buffers entries in memory until flushPendingEntries groups them by file path and writes each
 * group. uploadFiles selects files by prefix ("f_" when forced, "r_" otherwise) and by tid. When
 * EventConfig.isNetworkAvailable() returns false, it renames them with an "upload" suffix and
 * starts the upload worker; otherwise it moves them into the channel directory. The buffer, its
 * count and the cached size are static and shared, guarded by the class lock of the synchronized
 * methods.
 */
package app.upload;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.strings.StringBuilders;
import app.crypto.EventCache2;
import app.util.Logger2;

import com.transsion.base.AppContextProvider;
import com.transsion.event.EventConfig;
import com.transsion.net.control.AbstractNetworkGate;
import com.transsion.net.event.EventRecord;
import com.transsion.net.config.NetworkConfigManager;
import com.transsion.net.config.TidConfig;
import com.transsion.athena.EventWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public final class CacheManager {
    /**
     * Cached total of both cache directories; getCacheSize recomputes it when it is zero or after
     * 100 cached reads, and saveData lowers it after trimming.
     */
    private static long cacheSize;
    private static int cacheSizeCheckCount;
    private static String cacheDir;
    /**
     * Holds events only while EventConfig.batchSize is above 1; pendingCount counts additions
     * since the last flush.
     */
    private static ArrayList<CacheEntry> pendingEntries = new ArrayList<>();
    private static int pendingCount;
    private static long maxCacheSize;

    static {
        new HashMap<>();
    }

    private static final class CacheEntry {
        String content;
        String filePath;
        long tid;

        CacheEntry(long tid, String filePath, String content) {
            this.tid = tid;
            this.filePath = filePath;
            this.content = content;
        }
    }

    public interface UploadCallback {
    }

    /**
     * maxCacheSize becomes the larger of 10240000 and EventConfig.maxCacheBytes, e.g. 5000000
     * gives 10240000.
     */
    public static void init(Context context) {
        maxCacheSize = 10240000;
        if (10240000 < EventConfig.maxCacheBytes) {
            maxCacheSize = EventConfig.maxCacheBytes;
        }
        cacheDir = new StringBuilder(String.valueOf(context.getFilesDir())).append(File.separator).append(EventConfig.cacheDirName).toString();
        // getCacheDir may return the channel path instead of cacheDir, so the directory created is
        // whichever one it selects.
        File file = new File(getCacheDir());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * A non-null callback must be an AbstractNetworkGate; any other implementation throws
     * ClassCastException, which the catch below absorbs.
     */
    public static synchronized boolean uploadFiles(long tid, boolean force, UploadCallback callback) {
        boolean result = false;
        List<File> files = FileUtils.listFiles(getCacheDir());
        Logger2.log.debug(new StringBuilder("TEST: upload tid ").append(tid).toString());
        if (files.size() == 0) {
            Logger2.log.debug("TEST: no file to upload");
            return false;
        }
        try {
            for (File file : files) {
                if (file.isFile()) {
                    String name = file.getName();
                    // getName holds no "/", so lastIndexOf gives -1 and the whole name is kept.
                    String fileName = name.substring(name.lastIndexOf("/") + 1);
                    if ((force && fileName.startsWith("f_")) || (!force && fileName.startsWith("r_"))) {
                        long fileSize = file.length();
                        // 45 is the character code of '-', so "r_123-" yields "123". A name
                        // without '-' or with a non-numeric tid throws, and the catch ends the
                        // whole scan.
                        String fileTid = fileName.substring(2, fileName.indexOf(45));
                        if (Integer.parseInt(fileTid) != tid) {
                            continue;
                        }
                        EventConfig.getCallback();
                        new StringBuilder("size:").append(fileSize);
                        Logger2.log.debug(new StringBuilder("TEST: file size ").append(fileSize).toString());
                        if (!EventConfig.isNetworkAvailable()) {
                            // Files below 1843200 bytes are offered for upload; larger ones are
                            // deleted.
                            if (fileSize < 1843200L) {
                                int lineCount = FileUtils.countLines(file);
                                // When the gate refuses, the file stays untouched for a later
                                // call.
                                if (callback != null && !((AbstractNetworkGate) callback).checkTidNetwork(fileTid, lineCount)) {
                                    continue;
                                }
                                EventConfig.getCallback();
                                new StringBuilder("file:").append(fileName).append(" Line:").append(lineCount);
                                // The suffix turns ".../r_12-" into ".../r_12-upload" followed by
                                // the millisecond time, and buildFileName skips any name
                                // containing "upload", so a renamed file no longer receives
                                // appends.
                                if (!fileName.contains("upload") && file.renameTo(new File(new StringBuilder(String.valueOf(file.getPath())).append("upload").append(System.currentTimeMillis()).toString()))) {
                                    result = true;
                                }
                            } else {
                                EventConfig.getCallback();
                                new StringBuilder("file:").append(fileName).append(" size:").append(file.length());
                                FileUtils.deleteFile(file);
                                result = true;
                            }
                            // Start the upload worker unless it is already running
                            UploadQueue queue = EventWorker.getInstance().queue;
                            if (!queue.running) {
                                queue.running = true;
                                queue.executor.execute(queue.new UploadTask());
                            }
                            continue;
                        }
                        // Reached when isNetworkAvailable returns true; the file is copied under
                        // its own name into the channel directory and then deleted, or left alone
                        // when no channel is set.
                        Logger2.log.info("Forbid upload data by app.");
                        if (TextUtils.isEmpty(EventConfig.getChannel())) {
                            continue;
                        }
                        File channel = new File(EventConfig.getChannel());
                        if (!channel.exists()) {
                            channel.mkdirs();
                        }
                        Logger2.log.info(new StringBuilder("move file ").append(file.getPath()).append("to ").append(EventConfig.getChannel()).toString());
                        FileUtils.copyFile(file.getPath(), new StringBuilder(String.valueOf(EventConfig.getChannel())).append(File.separator).append(fileName).toString());
                        FileUtils.deleteFile(file);
                    }
                    // Set for every regular file that no continue skipped, including names with
                    // neither prefix, so true can come back without any matching file.
                    result = true;
                }
            }
            return result;
        } catch (Exception ex) {
            // An exception stops the loop; the result gathered so far is returned.
            Logger2.log.error(Log.getStackTraceString(ex));
            EventConfig.getCallback();
            StringBuilders.newBuilder("SubmitError:").append(ex.getMessage());
            return result;
        }
    }

    /**
     * Always returns false.
     */
    public static synchronized boolean saveData(boolean force, long tid, String content) {
        String prefix;
        File file = new File(getCacheDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        long cacheSize = getCacheSize();
        // Example: a size of 10300000 against a limit of 10240000 asks deleteOldest for 60000
        // bytes and lowers the cached static size by that excess.
        if (cacheSize > maxCacheSize) {
            FileUtils.deleteOldest(getCacheDir(), cacheSize - maxCacheSize);
            CacheManager.cacheSize -= cacheSize - maxCacheSize;
        }
        if (force) {
            prefix = "f_";
        } else {
            prefix = "r_";
        }
        if (EventConfig.batchSize <= 1) {
            String filePath = new StringBuilder(String.valueOf(getCacheDir())).append(File.separator).append(buildFileName(prefix, new StringBuilder().append(tid).toString())).toString();
            new EventCache2(filePath).appendEvent(content);
        } else {
            String filePath = null;
            // Matching is by tid only, without a break, so an event with the other force flag
            // joins the path already chosen for its tid.
            Iterator<CacheEntry> it = pendingEntries.iterator();
            while (it.hasNext()) {
                CacheEntry entry = it.next();
                if (entry.tid == tid) {
                    filePath = entry.filePath;
                }
            }
            if (TextUtils.isEmpty(filePath)) {
                filePath = new StringBuilder(String.valueOf(getCacheDir())).append(File.separator).append(buildFileName(prefix, "" + tid)).toString();
            }
            pendingEntries.add(new CacheEntry(tid, filePath, content));
            pendingCount++;
            // With batchSize 5, the fifth buffered event triggers the flush.
            if (pendingCount >= EventConfig.batchSize) {
                flushPendingEntries();
            }
        }
        return false;
    }

    /**
     * Each outer pass writes one file. saveData calls it while holding the class lock.
     */
    public static void flushPendingEntries() {
        pendingCount = 0;
        StringBuilder sb = new StringBuilder();
        StringBuilder stringBuilder = new StringBuilder();
        while (pendingEntries.size() > 0) {
            sb.setLength(0);
            stringBuilder.setLength(0);
            long t = 0;
            // Walking from the end keeps remove(i) from shifting entries not yet visited. The
            // last-added entry fixes the path, so entries A(p1), B(p2), C(p1) write "C\nA" to p1,
            // then B to p2.
            int i = pendingEntries.size() - 1;
            while (i >= 0) {
                if (sb.length() == 0) {
                    sb.append(pendingEntries.get(i).filePath);
                    stringBuilder.append(pendingEntries.get(i).content);
                    t = pendingEntries.get(i).tid;
                    pendingEntries.remove(i);
                } else if (sb.toString().equals(pendingEntries.get(i).filePath)) {
                    stringBuilder.append("\n");
                    stringBuilder.append(pendingEntries.get(i).content);
                    pendingEntries.remove(i);
                }
                i--;
            }
            // An empty first content ends the flush and leaves any remaining entries buffered.
            if (stringBuilder.length() <= 0) {
                break;
            }
            // Sets changeInterval to 0 for the tracker of the tid of this group before the group
            // is written.
            TidConfig tracker = NetworkConfigManager.getInstance().findTid(t);
            if (tracker != null) {
                tracker.config.changeInterval = 0;
            }
            new EventCache2(sb.toString()).appendEvent(stringBuilder.toString());
            Logger2.log.debug("Store cache");
        }
    }

    public static long getCacheSize() {
        // After a recompute, the next 100 calls return the cached value and the 101st recomputes.
        if (cacheSize != 0 && cacheSizeCheckCount < 100) {
            cacheSizeCheckCount++;
        } else {
            cacheSizeCheckCount = 0;
            cacheSize = FileUtils.getSize(getCacheDir()) + FileUtils.getSize(EventRecord.cacheDir);
        }
        return cacheSize;
    }

    public static String getCacheDir() {
        if (EventConfig.isNetworkAvailable() || TextUtils.isEmpty(EventConfig.getChannel())) {
            // Builds the path lazily when init has not run yet.
            if (cacheDir == null) {
                cacheDir = new StringBuilder(String.valueOf(AppContextProvider.getContext().getFilesDir())).append(File.separator).append(EventConfig.cacheDirName).toString();
            }
            return cacheDir;
        }
        return EventConfig.getChannel();
    }

    private static synchronized String buildFileName(String prefix, String tid) {
        List<File> files = FileUtils.listFiles(getCacheDir());
        String newName = new StringBuilder(String.valueOf(prefix)).append(tid).append("-").toString();
        // A one-character tid such as "7" returns "r_7-" at once, without scanning for a reusable
        // file.
        if (tid.length() < 2) {
            return newName;
        }
        for (File file : files) {
            String name = file.getName();
            // Only names that start with prefix, tid and "-" match, so tid "12" does not match
            // "r_123-". Files already renamed for upload are never reused.
            if (name.startsWith(new StringBuilder(String.valueOf(prefix)).append(tid).append("-").toString()) && !name.contains("upload")) {
                // An existing file under 921600 bytes is reused when hasRoom returns true.
                if (file.length() < 921600 && new EventCache2(file.getPath()).hasRoom()) {
                    return name;
                }
                // When no file is reused, the name grows by one "-" past a longer matching name,
                // so "r_12-" becomes "r_12--"; past 128 characters it falls back to the base name.
                if (newName.length() <= name.length()) {
                    newName = new StringBuilder(String.valueOf(name)).append("-").toString();
                    if (newName.length() > 128) {
                        newName = new StringBuilder(String.valueOf(prefix)).append(tid).append("-").toString();
                    }
                }
            }
        }
        return newName;
    }
}
