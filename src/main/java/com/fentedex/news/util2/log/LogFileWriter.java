/*
 * Appends single lines to a log file from one background thread, created on first use. Writes
 * leave the caller's thread and land in the order they were submitted. Each task makes sure the
 * file exists, opens it for appending, writes the line with a line separator, flushes and closes
 * it.
 */
package com.fentedex.news.util2.log;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogFileWriter {

    private static ExecutorService executor;

    protected static void writeLine(final String filePath, final String line) {
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        if (executor == null) return;

        executor.execute(() -> {
            File file = createLogFile(filePath);
            PrintWriter pw = null;
            try {
                // An IOException while opening or writing is printed and that line is dropped; the
                // finally block closes the writer either way.
                pw = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
                pw.println(line);
                pw.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        });
    }

    /**
     * Returns null for an empty path. Otherwise it creates the file if absent. When the parent
     * directory is missing, createNewFile throws, the error is printed, and the File is still
     * returned.
     */
    private static File createLogFile(String logFilePath) {
        if (TextUtils.isEmpty(logFilePath)) {
            return null;
        }
        boolean success;
        File file = new File(logFilePath);
        boolean isExist = file.exists();
        boolean isCanWrite = file.canWrite();
        if (!isExist) {
            try {
                success = file.createNewFile();
                if (success) {
                    StringBuilder sb = new StringBuilder("The Log file was successfully created! -");
                    sb.append(file.getAbsolutePath());
                } else {
                    StringBuilder sb = new StringBuilder("The Log file exist! -");
                    sb.append(file.getAbsolutePath());
                }
                isCanWrite = file.canWrite();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
