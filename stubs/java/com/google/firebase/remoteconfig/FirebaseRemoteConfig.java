/*
 * Stand-in for Firebase Remote Config (not served for support-library builds): the members the
 * app calls. fetch() reads a JSON object of key/value pairs from the config server that the
 * firebase.remoteconfig.url setting names (the StubServer in tests and runs); with no setting the
 * fetch fails, as offline. activateFetched() makes the last fetched values the active ones.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, String> fetched;
    private volatile Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches anew on every call; Firebase serves cached values up to 12 hours.
     */
    public Task<Void> fetch() {
        return Tasks.call(Executors.newSingleThreadExecutor(), () -> {
            String url = System.getProperty("firebase.remoteconfig.url");
            if (url == null) {
                throw new IOException("no remote config server");
            }
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONObject json = new JSONObject(out.toString("UTF-8"));
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.getString(key));
                }
                fetched = values;
            }
            return null;
        });
    }

    public boolean activateFetched() {
        Map<String, String> values = fetched;
        if (values == null) {
            return false;
        }
        active = values;
        fetched = null;
        return true;
    }

    public boolean getBoolean(String key) {
        String value = active.get(key);
        // Firebase also reads t, yes, y and on as true.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
