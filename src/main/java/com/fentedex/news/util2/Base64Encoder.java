package com.fentedex.news.util2;

import android.util.Base64;

public final class Base64Encoder {

    private Base64Encoder() {
    }

    /** Base64 on one line, as a header or query value carries it. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
