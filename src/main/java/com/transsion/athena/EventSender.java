/*
 * Turns an event into a record and posts it as message 302 to the front of the worker's queue. The
 * sender adds a timestamp and the event name, plus an scode field when isSampled and isInternal
 * both return false.
 */
package com.transsion.athena;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.transsion.event.EventConfig;

class EventSender {
    static {
        EventSender.class.getName();
    }

    EventWorker worker;

    public EventSender(EventWorker worker) {
        if (worker != null) {
            this.worker = worker;
        }
    }

    public final void enqueue(String name, JSONObject json, int appId) {
        if (worker != null) {
            com.transsion.net.model.EventConfig record = new com.transsion.net.model.EventConfig();
            record.key = name;
            try {
                json.put("ts", System.currentTimeMillis());
                json.put("event", name);
                // A JSON error here is ignored, and the record is still posted with whatever
                // fields were written.
                if (!EventConfig.isSampled(appId) && !EventConfig.isInternal())
                    json.put("scode", EventConfig.getScode());
            } catch (JSONException e) {
            }
            record.value = json.toString();
            // The record's timestamp field carries the appId, not a time.
            record.timestamp = appId;
            EventWorker worker = this.worker;
            long l;
            // pendingCount rises here and falls in the worker's 302 handler; once 5000 records are
            // in flight, further events are dropped.
            if ((l = worker.pendingCount) < 5000L) {
                l += 1L;
                worker.pendingCount = (int) l;
                Message message = worker.handler.obtainMessage();
                message.what = 302;
                message.obj = record;
                worker.handler.sendMessageAtFrontOfQueue(message);
            }
        } else {
            EventConfig.getCallback();
        }
    }
}
