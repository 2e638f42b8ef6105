/*
 * Records analytics events through a single shared instance. init sets up the context and app id,
 * then calls getInstance, which creates the instance with its EventSender, registers a
 * connectivity receiver and, when an app id is set, posts a device report 8 seconds later. track
 * checks the id and name and buffers events in pendingEvents while configuration has not loaded in
 * the main process. Otherwise it rotates the session on timeout, hands the event to the sender and
 * then drains the buffer. flushEvents and an idle handler post message 300 to the worker thread,
 * and LOCK guards creation and the buffer.
 */
package com.transsion.athena;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger2;
import app.strings.StringBuilders;
import com.transsion.base.AppContextProvider;
import com.transsion.base.device.DeviceIds;
import com.transsion.net.config.GlobalConfig;
import com.transsion.event.EventConfig;
import com.transsion.event.ParamsBuilder;
import com.transsion.event.SampleIds;

@RequiresApi(api = 3)
public class Athena {

    public interface EventListener2 {

    }

    public interface Transformer {
        String transform(String content);
    }

    /**
     * Created lazily under LOCK by getInstance and never replaced afterwards.
     */
    private static Athena instance = null;
    private static boolean firstLaunch = true;
    private static boolean manualMode = true;
    private static EventListener2 listener = null;
    private static boolean workEnabled = true;
    private static String userAgent = "";
    private static final Object LOCK = new Object();
    private ArrayList<PendingEvent> pendingEvents = new ArrayList<PendingEvent>();
    private EventSender eventSender = null;
    /**
     * Identity transformer returned by getTransformer; content passes through unchanged.
     */
    private static Transformer defaultTransformer = new Transformer() {
        @Override
        public final String transform(String content) {
            return content;
        }
    };
    private static int launchCount = 0;

    /**
     * Ids whose decimal form has fewer than 4 digits, e.g. 123, are rejected; every accepted id is
     * added to SampleIds even when the instance already exists, so track can later match its first
     * four digits.
     */
    public static Athena getInstance(final int appId) {
        String str = String.valueOf(appId);
        if (str.length() < 4)
            throw new IllegalArgumentException("Length of appId must be large than 4");
        SampleIds.addSample(appId);
        // Only the first caller creates the instance, registers the receiver and schedules the
        // device report; later calls just return it.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new Athena();
                instance.getSender();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                NetworkReceiver receiver = new NetworkReceiver();
                AppContextProvider.getContext().registerReceiver(receiver, filter);
                if (!TextUtils.isEmpty(EventConfig.getAppId())) {
                    // Runs on the main thread after 8000 ms; reportDevice re-checks readiness
                    // itself, so a run before configuration loads sends nothing.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            Athena.reportDevice();
                        }
                    }, 8000L);
                }
            }
        }
        return instance;
    }

    public static void sync() {
        EventConfig.disableTestMode();
    }

    public static void init(Context context, String str) {
        // Installed only when no app id is set yet and the calling thread has a looper; returning
        // true keeps the handler installed, so every idle moment after config loads reschedules a
        // flush.
        if (TextUtils.isEmpty(EventConfig.getAppId()) && Looper.myLooper() != null) {
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public final boolean queueIdle() {
                    if (EventConfig.configLoaded && instance != null) {
                        instance.scheduleFlush();
                    }
                    return true;
                }
            });
        }
        // A null or empty name falls back to the placeholder "un set", so EventConfig never
        // receives an empty app id from here.
        if (TextUtils.isEmpty(str)) {
            str = "un set";
        }
        AppContextProvider.init(context);
        EventConfig.setAppId(str);
        EventConfig.testMode = false;
        SampleIds.addSample(1041);
        // The fixed id 1041 has four digits, so it passes the length check in getInstance.
        getInstance(1041);
        manualMode = false;
        firstLaunch = false;
        // Marked initialized last, so isReady stays false until every step above has run.
        EventConfig.markInitialized();
    }

    /**
     * Does nothing before getInstance has run; NetworkReceiver calls this when connectivity
     * returns.
     */
    public static void flushEvents() {
        if (instance != null) {
            instance.scheduleFlush();
        }

    }

    public static Transformer getTransformer() {
        return defaultTransformer;
    }

    public static EventListener2 getListener() {
        return listener;
    }

    /**
     * Sends one "device" event only when ready, pushIds is non-empty and debug and once are not
     * both set; enableDebug is called after enqueueing, and a JSON error drops the report
     * silently.
     */
    static void reportDevice() {
        if (isReady()) {
            GlobalConfig policy = GlobalConfig.getInstance();
            List rules = policy.pushIds;
            if ((rules != null && rules.size() != 0) && (!policy.debug || !policy.once)) {
                try {
                    JSONObject json = new JSONObject();

                    json.put("mcc", DeviceInfo.getMcc());
                    json.put("cl", DeviceInfo.getCountryLanguage());
                    json.put("cn", EventConfig.getAppId());
                    json.put("aver", Build.VERSION.RELEASE);
                    json.put("model", Build.MODEL);
                    json.put("brand", Build.BRAND);
                    json.put("aid", DeviceIds.getAndroidId());
                    // "iid" is added only when an instance id is available; the other fields are
                    // put unconditionally.
                    if (!TextUtils.isEmpty(DeviceIds.getInstanceId()))
                        json.put("iid", DeviceIds.getInstanceId());
                    // Scheduled from getInstance after instance is assigned, so instance is
                    // non-null here.
                    instance.getSender().enqueue("device", json, 2);
                    GlobalConfig.getInstance().enableDebug();
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Built lazily on the worker singleton, whose constructor starts the worker thread.
     */
    private EventSender getSender() {
        if (eventSender == null)
            eventSender = new EventSender(EventWorker.getInstance());
        return eventSender;
    }

    /**
     * Removing earlier 300 messages first collapses repeated calls into one flush that fires
     * flushDelayMs (1000 by default) after the last call.
     */
    private void scheduleFlush() {
        if (!isReady())
            return;
        if (!Logger2.isMainProcess())
            return;
        if (getSender() == null)
            return;
        if (getSender().worker == null)
            return;
        EventWorker worker = getSender().worker;
        worker.handler.removeMessages(300);
        Message msg = worker.handler.obtainMessage();
        msg.what = 300;
        worker.handler.sendMessageDelayed(msg, worker.flushDelayMs);
    }

    private static boolean isReady() {
        return EventConfig.isInitialized() && EventConfig.configLoaded;
    }

    /**
     * The first four digits of appId must be a registered sample id, e.g. 104100 checks "1041"; a
     * null or empty event name is rejected.
     */
    public final void track(String str, ParamsBuilder paramsBuilder, int appId) {
        if (!SampleIds.containsId(String.valueOf(appId).substring(0, 4)))
            throw new IllegalArgumentException("the appId is not belong the app");
        if (TextUtils.isEmpty(str))
            throw new IllegalArgumentException("event name is null.");
        // Before config loads, main-process events are buffered for a later track call to replay;
        // in other processes the isReady check below drops them.
        if (!EventConfig.configLoaded) {
            if (Logger2.isMainProcess()) {
                synchronized (LOCK) {
                    pendingEvents.add(new PendingEvent(str, paramsBuilder, appId));
                    return;
                }
            }
        }
        if (!isReady())
            return;
        if (!EventConfig.isNotSampled(appId))
            return;
        if (!AppContextProvider.isEnabled())
            return;
        // When extras exist and more than the session timeout has passed since the last event, the
        // timestamp is reset, a new session id is set and a "session" event is tracked recursively
        // with the stored version code as its id. That nested call sees the fresh timestamp, so it
        // does not rotate again.
        if (EventConfig.getExtras() != null && System.currentTimeMillis() - EventConfig.getLastTimestamp() > EventConfig.getSessionTimeout()) {
            EventConfig.setLastTimestamp(System.currentTimeMillis());
            Logger2.log.debug(StringBuilders.newBuilder("changeSession:").append(EventConfig.getSessionTimeout()).toString());
            int appId1 = EventConfig.getVersionCode();
            Bundle bundle = EventConfig.getExtras();
            if (EventConfig.isNotSampled(appId1) && isReady()) {
                String sessionId = Logger2.newSessionId();
                EventConfig.setSessionId(sessionId);
                Logger2.log.debug("new session is " + sessionId);
                Logger2.log.debug(StringBuilders.newBuilder("changeSession:").append(EventConfig.getSessionTimeout()).toString());
                ParamsBuilder p = new ParamsBuilder(bundle);
                getInstance(appId1).track("session", p, appId1);
                EventConfig.setVersionCode(appId1);
                EventConfig.setExtras(bundle);
            }
        } else {
            // Each event refreshes the timestamp, so the timeout measures idle time between
            // events.
            EventConfig.setLastTimestamp(System.currentTimeMillis());
        }
        // A null builder becomes an empty JSON object because the sender writes fields into it.
        getSender().enqueue(str, paramsBuilder != null ? paramsBuilder.json : new JSONObject(), appId);
        // The size is read outside the lock; buffered events are enqueued after the current one,
        // then the list is cleared under LOCK.
        if (pendingEvents.size() > 0) {
            synchronized (LOCK) {
                for (final PendingEvent pendingEvent : pendingEvents) {
                    if (pendingEvent != null)
                        if (pendingEvent.params != null)
                            getSender().enqueue(pendingEvent.name, pendingEvent.params.json, pendingEvent.appId);
                        else
                            getSender().enqueue(pendingEvent.name, new JSONObject(), pendingEvent.appId);
                }
                pendingEvents.clear();
            }
        }
    }
}
