/*
 * One shared instance holds a single background thread and a main-thread Handler. Topic calls run
 * their network request on that thread and report back through the Handler, so listeners hear
 * results on the main thread in call order. init stores the context in AppContextProvider, which
 * the other helpers read, schedules a repeating broadcast to TimerBroadcastReceiver, and requests
 * a token. getClientId and the track methods only read the stored client id or pass the message id
 * on to Tracker.
 */
package com.transsion.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.transsion.athena.Athena;
import com.transsion.base.AppContextProvider;
import com.transsion.push.broadcast.IPushBroadcastReceiver;
import com.transsion.push.broadcast.TimerBroadcastReceiver;
import com.transsion.push.config.PushRepository;
import com.transsion.push.tracker.Tracker;
import com.transsion.push.utils.FirebaseTokenHelper;
import com.transsion.push.utils.PushConfigUtils;
import com.transsion.push.utils.PushLogUtils;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push SDK's entry: init sets up its tracker, its alarm and its token; the app registers its
 * receiver, reads the client id, subscribes to topics and reports shown and clicked messages.
 */
public final class PushManager {
    private static final PushManager instance = new PushManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Once per application; later calls, such as the alarm's, find it done.
     */
    public synchronized void init(Context context) {
        // AppContextProvider keeps the application context, so a later call from any component of
        // the same app matches it and returns here. The first call finds null and goes on.
        if (AppContextProvider.getContext() == context.getApplicationContext()) {
            return;
        }
        AppContextProvider.init(context);
        Athena.init(context, context.getPackageName());
        long interval = PushConfigUtils.getAlarmCheckIntervalMillis();
        // The explicit class means the broadcast is delivered only to TimerBroadcastReceiver.
        Intent alarm = new Intent("tpush.intent.action.PUSH_ALARM").setClass(context, TimerBroadcastReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm first fires one interval from now and then about once per interval. Inexact
        // timing lets the system batch it, and RTC_WAKEUP wakes the device for it.
        // FLAG_UPDATE_CURRENT with request code 0 gives a matching PendingIntent each time, so a
        // repeated init replaces the alarm instead of adding another.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval,
                PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        FirebaseTokenHelper.requestToken();
    }

    public void registerReceiver(Context context, IPushBroadcastReceiver receiver) {
        // Both actions reach one receiver through LocalBroadcastManager, so it gets only
        // broadcasts sent inside this process.
        IntentFilter filter = new IntentFilter(IPushBroadcastReceiver.ACTION_MESSAGE);
        filter.addAction(IPushBroadcastReceiver.ACTION_INIT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void getClientId(IClientIdListener listener) {
        String clientId = PushRepository.getInstance().getClientId();
        // An empty id counts as unregistered, the same as null. The listener is called right away
        // on the caller's thread.
        if (TextUtils.isEmpty(clientId)) {
            listener.onFail("client id not registered yet");
        } else {
            listener.onSuccess(clientId);
        }
    }

    /**
     * Asks the push server to send this client the topic's messages; the listener is told on the
     * main thread.
     */
    public void subscribeToTopic(final String topic, final ITopicListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    PushRepository.post("topic", new JSONObject().put("client_id", PushRepository.getInstance().getClientId()).put("topic", topic));
                } catch (Exception e) {
                    PushLogUtils.LOG.error(e);
                    // String.valueOf turns a null message into "null", so failure is non-null
                    // whenever an exception was caught and is never taken for success.
                    error = String.valueOf(e.getMessage());
                }
                // A final copy for the inner Runnable, because error is reassigned above.
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess();
                        } else {
                            listener.onFail(failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both track methods only pass the message id on to Tracker, on the caller's thread.
     */
    public void trackShow(long messageId) {
        Tracker.getInstance().trackShow(messageId);
    }

    public void trackClick(long messageId) {
        Tracker.getInstance().trackClick(messageId);
    }
}
