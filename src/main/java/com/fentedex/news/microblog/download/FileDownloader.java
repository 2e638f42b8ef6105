/*
 * Saves the file at one URL into a directory when run as a Runnable, then calls the listener and
 * asks the media scanner to index the file. The file name is a random UUID plus the extension
 * taken from the URL, so repeated downloads of the same URL get distinct names. The directory is
 * created if needed, and both streams are closed at the end of every run.
 */
package com.fentedex.news.microblog.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public final class FileDownloader implements Runnable {

    private final String dirPath;
    private final DownloadCallbacks.Listener listener;
    private final String url;
    private final Context context;

    public FileDownloader(String dirPath, DownloadCallbacks.Listener listener, String url, Context context) {
        this.dirPath = dirPath;
        this.listener = listener;
        this.url = url;
        this.context = context;
    }

    @Override
    public void run() {
        // targetPath starts as the directory, and the file name is appended directly to it, so
        // dirPath must end with a path separator for the file to land inside that directory.
        String targetPath = dirPath;
        DownloadCallbacks.Listener listener = this.listener;
        String url = this.url;
        Context context = this.context;
        OutputStream out = null;
        InputStream input = null;
        try {
            File file = new File(targetPath);
            if (!file.exists()) {
                // If the directory is missing and cannot be created, nothing is downloaded and the
                // listener is not called.
                if (!file.mkdirs()) {
                    return;
                }
            }
            String suffix;
            // The suffix is everything from the last dot in the whole URL when no slash follows it,
            // so a query string can end up in it; otherwise the file has no extension.
            int pointIndex = url.lastIndexOf(".");
            // For example, .../img/photo.jpg gives ".jpg", while .../v1.2/photo has its last dot
            // before the last slash, so its suffix is empty.
            if (pointIndex >= 0 && pointIndex > url.lastIndexOf("/")) {
                suffix = url.substring(pointIndex);
            } else {
                suffix = "";
            }
            //绝对路径+随机生成名并加上图片的后缀名
            targetPath += UUID.randomUUID().toString() + suffix;

            /*URL -> InputStream */
            URL source_url = new URL(url);
            URLConnection urlCon = HttpInstrumentation.openConnection((URL) source_url);
            input = urlCon.getInputStream();

            // Copies in 1 KB chunks; read returns -1 only at end of stream and may fill less than
            // the buffer, so exactly len bytes are written each pass.
            byte[] buf = new byte[1024];
            out = new FileOutputStream(targetPath);
            while (true) {
                int len = input.read(buf);
                if (len == -1) {
                    break;
                }
                out.write(buf, 0, len);
            }
            // onFinished runs after the last byte is written, but before the stream is closed in
            // finally and before the scan broadcast is sent.
            if (listener != null) {
                listener.onFinished();
            }
            /*  保存文件后通知图库重新扫描 */
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Uri.fromFile builds a file URI of the exact saved path, which the scan intent takes
            // as its data.
            Uri uri = Uri.fromFile(new File(targetPath));
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (IOException e) {
            // Any IOException, from opening the connection through the last write, skips both
            // onFinished and the scan broadcast.
            if (listener != null) {
                e.getMessage();
            }
        } finally {
            // The null checks cover failures that happen before either stream was opened.
            try {
                if (out != null) {
                    out.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e1) {

            }
        }
    }
}
