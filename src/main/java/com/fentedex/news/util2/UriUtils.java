package com.fentedex.news.util2;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class UriUtils {

    private UriUtils() {
    }

    /** The query parameters of uri, the first value of each name. */
    public static Map<String, String> parseQueryParams(Uri uri) {
        Map<String, String> params = new HashMap<>();
        if (uri == null || uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    public static boolean isValidEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * The signature of a request's parameters: the SHA-256 of "name=value" pairs joined with "&"
     * in name order, empty values left out.
     */
    public static String signParams(TreeMap<String, String> params) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return PasswordEncoder.encode(joined.toString());
    }
}
