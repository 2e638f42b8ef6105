/*
 * Keeps an offset between the local clock and a server clock read from an HTTP response's Date
 * header, and adds it in currentTimeMillis. Calibration is one-shot: setCheckSwitchOn(true) arms
 * it, and the next checkClock call with a non-null response disarms it. A null delta means no
 * correction is applied.
 */
package com.netease.caipiao.dcsdk.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Response;

/**
 * 本地时间校准
 */
public class TimeUtils {

    private static final long THRESHODE = 1000 * 60 * 60;

    private static final long dayMills = 24 * 60 * 60 * 1000;

    /**
     * Server time minus local time in milliseconds; volatile so readers on other threads see an
     * update.
     */
    private static volatile Long delta;

    private static volatile boolean checkSwitchOn;

    /**
     * English locale lets day and month names in the header parse whatever the device locale is.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z",
            Locale.ENGLISH);

    private TimeUtils() {

    }


    public static void checkClock(Response response) {
        if (!checkSwitchOn) {
            return;
        }
        if (response != null && checkSwitchOn) {
            String serverTime = response.header("Date");
            if (!TextUtils.isEmpty(serverTime)) {
                long current = System.currentTimeMillis();
                long now = current;
                if (delta != null) {
                    now += delta;
                }
                try {
                    Date date = format.parse(serverTime);
                    //when parse success
                    if (date != null) {
                        long server = date.getTime();
                        // Only corrects when the gap exceeds five minutes and the two times fall
                        // on different epoch days. For example, local 23:58 and server 00:04 the
                        // next day corrects, while a server ten minutes ahead on the same day does
                        // not.
                        if (Math.abs(server - now) > 5 * 60 * 1000L && server / dayMills != now / dayMills) {
                            // Measured from the raw clock, so it replaces any earlier offset
                            // instead of adding to it.
                            delta = server - current;
                        }
                    }
                } catch (ParseException e) {
                    //ignore
                }
            }
            // Disarms even when the header is missing or fails to parse.
            setCheckSwitchOn(false);
        }
    }

    public static long currentTimeMillis() {
        if (delta == null) {
            return System.currentTimeMillis();
        } else {
            return System.currentTimeMillis() + delta;
        }
    }


    public static void setCheckSwitchOn(boolean checkSwitchOn) {
        TimeUtils.checkSwitchOn = checkSwitchOn;
    }
}
