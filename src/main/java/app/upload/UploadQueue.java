package app.upload;

import android.os.Handler;

import app.crypto.EventCache2;
import app.net.ssl.SslUtils;
import app.util.Logger2;

import com.transsion.event.EventConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * The network side of the event worker: fetches the upload config and the global config from the
 * config server and posts the cached event files to the collector. Answers go back to the
 * worker's handler (304 for a task's config, 305 for the global config).
 */
public final class UploadQueue {
    /**
     * Set for as long as either task runs on the executor.
     */
    public volatile boolean busy;
    /**
     * running and flushing are cleared when the matching task ends, even on error.
     */
    public volatile boolean running;
    public volatile boolean flushing;
    /**
     * A single thread, so tasks run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler;

    public UploadQueue(Handler handler) {
        this.handler = handler;
    }

    /**
     * With an id, asks the config server for that task's upload config; without one, posts every
     * cache file that CacheManager marked for upload, deleting each once the collector took it.
     */
    public final class UploadTask implements Runnable {
        private final int id;

        public UploadTask() {
            // -1 means no task id: this run is the upload pass.
            this(-1);
        }

        public UploadTask(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            busy = true;
            try {
                if (id != -1) {
                    String body = request(EventConfig.getConfigUrl() + "?tid=" + id, null);
                    if (body != null) {
                        // A failed request sends nothing, so the handler never gets a 304 with a
                        // null body.
                        handler.obtainMessage(304, body).sendToTarget();
                    }
                    // The finally block still runs, clearing busy and running.
                    return;
                }
                for (File file : FileUtils.listFiles(CacheManager.getCacheDir())) {
                    String name = file.getName();
                    if (!name.contains("upload")) {
                        continue;
                    }
                    // Expects "<two chars><tid>-…". A name without a dash or with a non-numeric id
                    // throws, which ends the whole pass, and the remaining files wait for the next
                    // run.
                    long tid = Long.parseLong(name.substring(2, name.indexOf('-')));
                    String events = new EventCache2(file.getPath()).readEvents();
                    // An empty file is deleted without a request. Otherwise the file goes only
                    // once the collector answers below 400, so a failed post keeps it for the next
                    // pass.
                    if (events.length() == 0 || request(EventConfig.getEventUrl(tid), events) != null) {
                        FileUtils.deleteFile(file);
                    }
                }
            } catch (Exception e) {
                Logger2.log.error(e);
            } finally {
                busy = false;
                running = false;
            }
        }
    }

    /**
     * Asks the config server for the global config.
     */
    public static final class FlushTask implements Runnable {
        private final UploadQueue queue;

        public FlushTask(UploadQueue queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            queue.busy = true;
            try {
                String body = request(EventConfig.getUploadUrl(), null);
                if (body != null) {
                    queue.handler.obtainMessage(305, body).sendToTarget();
                }
            } finally {
                queue.busy = false;
                queue.flushing = false;
            }
        }
    }

    /**
     * A GET, or a POST of the given body; the answer's text, or null for an error or a code of
     * 400 and above.
     */
    static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(SslUtils.createSslContext().getSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(SslUtils.hostnameVerifier);
            }
            // 15 s for the connect and 15 s for each read, separately.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // With no body the method stays GET, the default.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any code under 400, including 3xx, counts as success and its body is read.
            if (conn.getResponseCode() >= 400) {
                Logger2.log.info("response code " + conn.getResponseCode() + " from " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                text.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return text.toString("UTF-8");
        } catch (Exception e) {
            Logger2.log.info("request failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
