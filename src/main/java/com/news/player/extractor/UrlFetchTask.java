package com.news.player.extractor;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.exoplayer2.Format;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a video id (items of type "202") to its streams off the main thread. It reads the
 * video's player response and lists each format of its streamingData (formats, then
 * adaptiveFormats) that carries a plain url, keyed by itag; null when the id can't be resolved.
 * The JVM property "video.info.url" points the video site's host elsewhere.
 */
public abstract class UrlFetchTask extends AsyncTask<String, Void, SparseArray<VideoStream>> {

    /**
     * The default host; the "video.info.url" property replaces it.
     */
    private static final String INFO_URL = "https://www.youtube.com/get_video_info";

    protected final Application app;
    /** The id this task resolves, set once it runs. */
    protected String vid;
    /** Streams whose url is signed (signatureCipher) need a deciphered signature; they are left out. */
    public boolean decryptSignature;
    public boolean loadComments;

    public UrlFetchTask(Application app) {
        this.app = app;
    }

    protected abstract void onStreamsLoaded(SparseArray<VideoStream> streams);

    @Override
    protected SparseArray<VideoStream> doInBackground(String... ids) {
        // Only the first id is resolved. A call with no ids throws here, before the try.
        vid = ids[0];
        try {
            // The id goes in as a query parameter, so it is URL-encoded.
            String url = Uri.parse(System.getProperty("video.info.url", INFO_URL)).buildUpon()
                    .appendQueryParameter("video_id", vid).build().toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Decoded only once all bytes are in, so multi-byte characters split across reads
                // stay whole. A body that is not JSON throws, and the task gives null.
                return parse(new JSONObject(out.toString("UTF-8")));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static SparseArray<VideoStream> parse(JSONObject playerResponse) {
        JSONObject streamingData = playerResponse.optJSONObject("streamingData");
        if (streamingData == null) {
            return null;
        }
        SparseArray<VideoStream> streams = new SparseArray<>();
        // formats are read first, so an itag that is also in adaptiveFormats ends up with the
        // adaptive entry.
        for (String key : new String[]{"formats", "adaptiveFormats"}) {
            JSONArray formats = streamingData.optJSONArray(key);
            for (int i = 0; formats != null && i < formats.length(); i++) {
                JSONObject format = formats.optJSONObject(i);
                // Entries without a plain url, such as signed ones, are skipped.
                if (format == null || !format.has("url")) {
                    continue;
                }
                // A format without an itag is keyed 0, and each later one without an itag replaces
                // it. A missing height or bitrate stays Format.NO_VALUE rather than 0.
                Format streamFormat = new Format.Builder()
                        .setId(format.optInt("itag"))
                        .setHeight(format.optInt("height", Format.NO_VALUE))
                        .setAverageBitrate(format.optInt("bitrate", Format.NO_VALUE))
                        .build();
                streams.put(format.optInt("itag"), new VideoStream(streamFormat, format.optString("url")));
            }
        }
        // An empty list becomes null, so callers get a single result for "nothing playable".
        return streams.size() == 0 ? null : streams;
    }

    @Override
    protected void onPostExecute(SparseArray<VideoStream> streams) {
        // Runs on the main thread with whatever doInBackground returned, null included.
        onStreamsLoaded(streams);
    }
}
