/*
 * Adds device identification fields to an outgoing event JSON object. The tid and time zone are
 * always written. gaid and vid, plus the Android ID when gaid is empty, are written only when
 * isSampled(tid) is false. vid and the time zone are captured once, when the object is
 * constructed.
 */
package com.transsion.net.event;

import android.text.TextUtils;
import android.util.Log;

import app.util.Logger2;

import com.transsion.base.device.DeviceIds;
import com.transsion.base.info.VidProvider;
import com.transsion.event.EventConfig;

import org.json.JSONObject;

/**
 * Model of the device events.
 */

public final class DeviceIdentity implements JsonFiller {
    public String gaid;
    public long tid;
    private String vid = "";
    private String tz = "";

    public DeviceIdentity() {
        this.vid = VidProvider.getVid();
        this.tz = Logger2.getTimeZone();
    }

    @Override
    public void fillJson(JSONObject data) {
        try {
            data.put("tid", tid);
            data.put("tz", tz);
            // A sampled TID gets no device identifiers, only tid and tz.
            if (!EventConfig.isSampled(tid)) {
                data.put("gaid", gaid);
                if (TextUtils.isEmpty(gaid)) {
                    data.put("aid", DeviceIds.getAndroidId());
                }
                data.put("vid", vid);
            }
        } catch (Exception e) {
            Logger2.logger.d(Log.getStackTraceString(e));
        }
    }
}
