/*
 * Built from a type index, an optional header map and an optional body, and performed by execute
 * over HttpURLConnection with a 10-second connect timeout and a 10-second read timeout. The
 * headers are copied onto the connection and, when the agent config holds a secret, signed into
 * X-NAPM-SIGN. A 200 response body is read in full and decoded as UTF-8, and the connection is
 * disconnected once sending starts, even when sending fails.
 */
package com.netease.mam.agent.net;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.util.DeviceInfo;
import com.netease.mam.agent.util.SignatureUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to the agent's server: a GET without a body, else a POST. The type picks the path under
 * the server's URL, read from the system property "mam.collector.url"; execute returns the answer,
 * or null when the server does not answer 200.
 */
public class HttpRequest {
    /**
     * Each constant is an index into PATHS, so TYPE_ANR (6) selects "anr"; index 0 holds an empty
     * path that no constant uses.
     */
    public static final int TYPE_TRANSACTION = 1;
    public static final int TYPE_TRACE = 2;
    public static final int TYPE_DIAGNOSE = 3;
    public static final int TYPE_CONFIG = 4;
    public static final int TYPE_CLIENT_IP = 5;
    public static final int TYPE_ANR = 6;
    public static final int TYPE_DEBUG = 7;
    public static final int TYPE_USER_INFO = 8;

    private static final String[] PATHS = {"", "transaction", "trace", "diagnose", "config", "clientip", "anr", "debug", "userinfo"};
    /**
     * In milliseconds; used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    private final int type;
    private final Map<String, String> headers;
    private final byte[] body;

    public HttpRequest(int type, Map<String, String> headers, byte[] body) {
        this.type = type;
        this.headers = headers;
        this.body = body;
    }

    public static Map<String, String> defaultHeaders() {
        AgentConfig config = MamAgent.get().getConfig();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-NAPM-PRODUCT", String.valueOf(config.getProductKey()));
        headers.put("X-NAPM-DEVICE", String.valueOf(config.getDeviceId()));
        headers.put("X-NAPM-SDK", AgentConfig.getSdkVersion());
        headers.put("X-NAPM-PLATFORM", DeviceInfo.getPlatform());
        // Stamped when the map is built, not when the request is sent.
        headers.put("X-NAPM-TIME", String.valueOf(System.currentTimeMillis()));
        return headers;
    }

    /**
     * Returns the same content as defaultHeaders, built anew on each call.
     */
    public static Map<String, String> getDefaultHeaders() {
        return defaultHeaders();
    }

    public String execute() throws IOException {
        String base = System.getProperty("mam.collector.url");
        if (base == null) {
            throw new IOException("no collector url");
        }
        // The path is appended to the base as it stands, so the property must end in a separator
        // for the path to form its own segment; a type outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException here.
        HttpURLConnection conn = (HttpURLConnection) new URL(base + PATHS[type]).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            String secret = MamAgent.get().getConfig().getSecret();
            if (secret != null) {
                // The signature covers only the caller's headers; with no header map, no signature
                // is sent even when a secret exists.
                conn.setRequestProperty("X-NAPM-SIGN", SignatureUtil.sign(headers, secret, null));
            }
        }
        try {
            // doOutput and POST are set only when there is a body, so a request without a body
            // stays HttpURLConnection's default GET.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            // Any status other than 200, including other 2xx codes, yields null rather than an
            // exception.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            is.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
