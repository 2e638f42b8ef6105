/*
 * Small static helpers that list, count, copy, delete and size files of a cache folder. listFiles
 * is the base for deleteOldest and getSize. Its empty list for a null or unreadable folder lets
 * both of them finish with nothing deleted or with a size of 0. The other helpers report failure
 * as false or as a partial count.
 */
package app.upload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers of the event cache; each returns an empty or zero result rather than throwing.
 */
public final class FileUtils {

    /**
     * Returns a new mutable list, so deleteOldest can sort it in place.
     */
    public static List<File> listFiles(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    public static int countLines(File file) {
        int lines = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while (reader.readLine() != null) {
                lines++;
            }
        } catch (Exception ignored) {
        }
        // Lines read before any read error are still counted, and a file that cannot be opened
        // gives 0.
        return lines;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /**
     * Returns true once every byte was written; any exception gives false.
     */
    public static boolean copyFile(String from, String to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the oldest files of the folder until at least the given number of bytes is freed.
     */
    public static void deleteOldest(String dir, long bytes) {
        List<File> files = listFiles(dir);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (bytes <= 0) {
                break;
            }
            // The size is read before the delete, since length() of a deleted file is 0. For
            // example, asking for 100 bytes with files of 60 and 50 deletes both and stops at -10.
            long size = file.length();
            if (file.isFile() && file.delete()) {
                bytes -= size;
            }
        }
    }

    public static long getSize(String dir) {
        long size = 0;
        for (File file : listFiles(dir)) {
            // Subfolders are summed recursively; the folder entries themselves add nothing.
            size += file.isFile() ? file.length() : getSize(file.getPath());
        }
        return size;
    }
}
