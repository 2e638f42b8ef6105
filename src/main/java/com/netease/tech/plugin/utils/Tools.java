/*
 * Static helpers with no shared state: dip to pixel conversion, reading a stream into a string, a
 * connectivity check and float formatting.
 */
package com.netease.tech.plugin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Tools {

    private Tools() {
    }

    public static int getPixelByDip(Context context, int dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to nearest, e.g. 3 dip at density
        // 1.5 gives (int)5.0 = 5 and 1 dip at 0.75 gives (int)1.25 = 1.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Reads the whole stream as UTF-8 text; the caller closes it.
     */
    public static String readJsonFile(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until -1, so the whole stream is held in memory and a stream that never ends
        // blocks here.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Needs the ACCESS_NETWORK_STATE permission; a missing service or no active network gives
        // false.
        return info != null && info.isConnected();
    }

    /**
     * At most three decimals, e.g. 3.14159f gives "3.142" and 3.0f gives "3".
     */
    public static String formatFloat3(float value) {
        // Locale.US symbols keep a dot as the separator in any device locale, and the optional "#"
        // digits drop trailing zeros.
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
