/*
 * Sends push lifecycle events to Athena under the SDK's id: arrival with result and code,
 * uninstall, show and click. Every numeric value is turned into a string parameter. One eagerly
 * created instance is shared, and each public method builds its parameters and hands them to
 * track.
 */
package com.transsion.push.tracker;

import com.transsion.athena.Athena;
import com.transsion.event.ParamsBuilder;

/**
 * Tracks what becomes of push messages, as Athena events of the push SDK's id.
 */
public final class Tracker {
    /** The id that Athena.init registers for the SDK. */
    static final int TID = 1041;
    private static final Tracker instance = new Tracker();

    public static Tracker getInstance() {
        return instance;
    }

    public void trackMessage(long messageId, int type, long timeStamp, String result, int code) {
        track("push_arrive", new ParamsBuilder().addParam("msg_id", String.valueOf(messageId))
                .addParam("type", String.valueOf(type)).addParam("ts", String.valueOf(timeStamp))
                .addParam("result", result).addParam("code", String.valueOf(code)));
    }

    public void trackUninstall(long messageId, String packageName) {
        track("push_uninstall", new ParamsBuilder().addParam("msg_id", String.valueOf(messageId)).addParam("pkg", packageName));
    }

    public void trackShow(long messageId) {
        track("push_show", new ParamsBuilder().addParam("msg_id", String.valueOf(messageId)));
    }

    public void trackClick(long messageId) {
        track("push_click", new ParamsBuilder().addParam("msg_id", String.valueOf(messageId)));
    }

    private void track(String event, ParamsBuilder params) {
        // The same id both selects the Athena instance and tags the event.
        Athena.getInstance(TID).track(event, params, TID);
    }
}
