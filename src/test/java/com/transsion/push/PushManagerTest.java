/*
 * Runs the push SDK against a local HTTP server whose URL goes in the push.server.url property.
 * setUp serves a register reply with client id c-1 and a config whose whitelist maps ids to
 * packages, then inits PushManager and registers a receiver that appends whatever it is told to
 * told. Robolectric does not run the services the SDK starts, so runServicesUntil builds each one
 * and delivers its start command. The tests cover registration at init, the alarm-driven config
 * sync with token refresh on connectivity, and message handling by package.
 */
package com.transsion.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.transsion.push.bean.PushMessage;
import com.transsion.push.bean.PushMessageKey;
import com.transsion.push.broadcast.ConnectivityChangeReceiver;
import com.transsion.push.broadcast.IPushBroadcastReceiver;
import com.transsion.push.broadcast.TimerBroadcastReceiver;
import com.transsion.push.config.PushRepository;
import com.transsion.push.service.PushIntentService;
import com.transsion.push.utils.PushConfigUtils;
import com.transsion.push.utils.PushMessageHandler;
import com.transsion.push.utils.PushStateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private StubServer server;
    private Application app;
    /**
     * Receiver callbacks land here: "<msgId>:<msg>" for messages, and the client id plus "+token"
     * when init success came with a non-empty token.
     */
    private final StringBuilder told = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        System.setProperty("push.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        server.put("/register", "{\"client_id\":\"c-1\"}");
        // The whitelist maps id "news" to this app's package and id "other" to com.other.app; the
        // messages below carry these ids in their package extra.
        server.put("/config", "{\"config\":{\"version\":3,\"uploadInterval\":600,\"alarmCheckInterval\":60},"
                + "\"whitelist\":{\"apps\":[{\"id\":\"news\",\"pkg\":\"" + app.getPackageName() + "\"},{\"id\":\"other\",\"pkg\":\"com.other.app\"}]}}");
        PushManager.getInstance().init(app);
        PushManager.getInstance().registerReceiver(app, new IPushBroadcastReceiver() {
            @Override
            public void onMessageReceive(Context context, long msgId, String msg) {
                told.append(msgId).append(':').append(msg);
            }

            @Override
            public void onSdkInitSuccess(Context context, String clientId, String token) {
                told.append(clientId).append(token.isEmpty() ? "" : "+token");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("push.server.url");
        server.stop();
    }

    /** Runs the service jobs that were started, until the condition holds. */
    private void runServicesUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 100 rounds: advance the main looper 100 ms, run the next started service intent
        // (if any) through create and startCommand, then sleep 30 ms so background work can go on;
        // at most one service runs per round.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                Robolectric.buildService(PushIntentService.class, started).create().startCommand(0, 1);
            }
            Thread.sleep(30);
        }
    }

    /** J102: init registers the Firebase token for a client id, which the app's receiver is told. */
    @Test
    public void initRegistersTokenAndTellsTheApp() throws Exception {
        runServicesUntil(() -> told.length() > 0);
        // "c-1" came from the /register reply, and "+token" shows the token was not empty.
        assertEquals("c-1+token", told.toString());
        PushManager.getInstance().getClientId(new IClientIdListener() {
            @Override
            public void onSuccess(String clientId) {
                told.append(" got ").append(clientId);
            }

            @Override
            public void onFail(String errMsg) {
            }
        });
        // This check runs with no looper idling, so the id must reach onSuccess during the
        // getClientId call.
        assertTrue(told.toString().endsWith(" got c-1"));
    }

    /** J102: the alarm syncs the config, whose intervals then rule; a fresh token is not asked again. */
    @Test
    public void alarmSyncsConfigAndConnectivityKeepsFreshToken() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Init scheduled an alarm; the intent saved in its PendingIntent is delivered here by
        // hand, as the alarm would deliver it.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new TimerBroadcastReceiver().onReceive(app, alarm);
        runServicesUntil(() -> !server.received("/config").isEmpty() && PushRepository.getInstance().getConfig() != null && told.length() > 0);
        // alarmCheckInterval 60 from the served config comes back as 60 000 ms.
        assertEquals(60000L, PushConfigUtils.getAlarmCheckIntervalMillis());

        SharedPreferences sp = PushRepository.getInstance().getSp();
        long fresh = System.currentTimeMillis() - 3600000L;
        sp.edit().putLong("update_token_time", fresh).commit();
        // With a token only one hour old, the connectivity change leaves update_token_time alone
        // and starts no service.
        new ConnectivityChangeReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(fresh, sp.getLong("update_token_time", 0));
        assertTrue(shadowOf(app).getNextStartedService() == null);

        // Moving the token time 12 hours further back (13 hours old) and clearing sync_time makes
        // the next connectivity change renew the token time and start a sync_config service.
        sp.edit().putLong("update_token_time", fresh - 12 * 3600000L).putLong("sync_time", 0).commit();
        new ConnectivityChangeReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(app.getMainLooper()).idle();
        assertTrue(sp.getLong("update_token_time", 0) > fresh);
        assertEquals("sync_config", shadowOf(app).getNextStartedService().getStringExtra("service_type"));
    }

    /** J102: a message for this app goes to its receiver, one with a title becomes a notification; one for another app is kept from repeating. */
    @Test
    public void messagesAreHandedOnShownAndNotRepeated() throws Exception {
        // Here the alarm action string is given directly instead of being read from the scheduled
        // alarm.
        new TimerBroadcastReceiver().onReceive(app, new Intent("tpush.intent.action.PUSH_ALARM"));
        runServicesUntil(() -> !server.received("/config").isEmpty() && PushRepository.getInstance().getWhiteList() != null);

        // The KEY_TRANS_DATA payload reaches onMessageReceive unchanged, after the message id.
        PushMessageHandler.handleIntent(message(5, "news").putExtra(PushMessageKey.KEY_TRANS_DATA, "{\"url\":\"x\"}"));
        shadowOf(app.getMainLooper()).idle();
        // the token callback of the alarm's sync may come in before or after the message
        assertTrue(told.toString(), told.toString().contains("5:{\"url\":\"x\"}"));

        // A title turns message 6 into a notification with id 6; with this type and an icon served
        // locally, it carries a custom contentView.
        PushMessageHandler.handleIntent(message(6, "news").putExtra(PushMessageKey.KEY_NOTI_TITLE, "Title")
                .putExtra(PushMessageKey.KEY_NOTI_TYPE, "3").putExtra(PushMessageKey.KEY_NOTI_ICON, server.url() + "icon.png"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears off the test thread, so this waits up to 100 × 30 ms for it.
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(30);
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNotNull(shadowOf(nm).getNotification(6).contentView);

        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        PushMessage seen = new PushMessage();
        seen.messageId = 7;
        // filterMessage passes id 7 before the message is handled and refuses it afterwards, so
        // handling records the id even for a message addressed to the other app.
        assertTrue(PushStateUtils.filterMessage(seen, 0));
        PushMessageHandler.handleIntent(message(7, "other"));
        assertFalse(PushStateUtils.filterMessage(seen, 0));
    }

    /**
     * All extras are strings: the id as decimal text, and the package extra holds a whitelist id,
     * not a package name.
     */
    private static Intent message(long id, String pkg) {
        return new Intent().putExtra(PushMessageKey.KEY_TCM_MSG_ID, String.valueOf(id))
                .putExtra(PushMessageKey.KEY_TCM_MSG_PKG, pkg);
    }
}
