/*
 * Starts up the news app process. attachBaseContext installs multidex and gives the keep-alive SDK
 * its config and context, and every process of the app goes through it. onCreate records the first
 * install time and then stops unless it is running in the main process. In the main process,
 * onCreate starts push, analytics and attribution, and calls initSdks only when an installation id
 * is saved or the phone-state permission is granted. initSdks sets up crash handling, the plugin
 * framework and its services, UI routing, keep-alive receivers and jobs, and schedules delayed
 * notification pulls and permission hints. appStartTime is set in attachBaseContext and instance
 * and preferenceStore in onCreate, so code that reads them earlier sees zero or null.
 */
package com.fentedex.news;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.fentedex.news.adapter.ResultListener;
import com.fentedex.news.analytics.AnalyticsReporter;
import com.fentedex.news.analytics.ReportEvent;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.auth.StubProvider;
import com.fentedex.news.channel.AnalyticsManager;
import com.fentedex.news.config.AppConfig;
import com.fentedex.news.country.CountryManager;
import com.fentedex.news.crash.CrashCounter;
import com.fentedex.news.crash.CrashHandler;
import com.fentedex.news.data.PreferenceStore;
import com.fentedex.news.data.impl.PreferenceStoreImpl;
import com.fentedex.news.db.DbManager;
import com.fentedex.news.fcm.DataFlattener;
import com.fentedex.news.fcm.NotificationListConsumer;
import com.fentedex.news.fcm.NotificationPermissionHelper;
import com.fentedex.news.fcm.PullDataMapper;
import com.fentedex.news.fcm.PushHandler;
import com.fentedex.news.fcm.PushReceiver;
import com.fentedex.news.fcm.PushTurnOnHintActivity;
import com.fentedex.news.fcm.ResponseCodeChecker;
import com.fentedex.news.fcm.appops.AppOpsUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.notification.KeepAliveService;
import com.fentedex.news.routing.ActivityForegroundTracker;
import com.fentedex.news.routing.AppUriRouter;
import com.fentedex.news.service.AppInfoServiceImpl;
import com.fentedex.news.service.GlideImageLoader;
import com.fentedex.news.service.GlobalCacheServiceImpl;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.service.SourceProvider;
import com.fentedex.news.util.DeviceIds;
import com.fentedex.news.util.NotificationPrefs;
import com.fentedex.news.util2.DeviceUtils;
import com.fentedex.news.util2.IoIoTransformer;
import com.fentedex.news.util2.LocationUtils2;
import com.fentedex.news.util2.ThreadUtils;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.crashlytics.android.Crashlytics;
import com.daemon.sdk.config.AppGlobals;
import com.daemon.sdk.config.SdkConfig;
import com.daemon.sdk.core.KeepLiveManager;
import com.daemon.sdk.core.SdkFlags;
import com.daemon.sdk.core.provider.DataSyncProvider;
import com.daemon.sdk.core.receiver.KeepLiveReceiverImpl;
import com.daemon.sdk.core.service.KLJobService;
import com.daemon.sdk.core.service.SyncAccountHelper;
import com.daemon.sdk.core.service.job.JobScheduleHelper;
import com.daemon.sdk.util.SystemUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.netease.mam.agent.MamAgent;
import com.netease.ntespm.datacollection.bootstrap.DataCollectionStarter;
import com.netease.plugin.ContextHolder;
import com.netease.plugin.datacollection.service.DataCollectionCustomService;
import com.netease.plugin.datacollection.service.EventRecordService;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.netease.plugin.datacollection.service.impl.DataCollectionConfigServiceImpl;
import com.netease.plugin.datacollection.service.impl.EventRecordServiceImpl;
import com.netease.plugin.datacollection.service.impl.NewsDataServiceImpl;
import com.netease.ntespm.socket.Foreground;
import com.netease.plugin.webcontainer.BundleContextFactory;
import com.netease.plugin.webcontainer.JSPluginServiceImpl;
import com.netease.plugin.webcontainer.MyActivator;
import com.netease.plugin.webcontainer.WebContainerUIRouter;
import com.netease.plugin.webcontainer.jsbridge.service.JSPluginService;
import com.netease.plugin.webcontainer.utils.Tools;
import com.netease.tech.baseservice.AppInfoService;
import com.netease.tech.baseservice.GlobalCacheService;
import com.netease.tech.plugin.utils.PluginUtils;
import com.netease.tech.uibus.UIBusService;
import com.netease.tech.uibusimpl.UIBus;
import com.news.player.util.NetworkUtils;
import com.transsion.push.PushManager;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.elteria.apkplug.framework.FrameworkFactory;
import org.elteria.apkplug.framework.PropertyInstance;
import org.elteria.apkplug.service.AsyncEventListener;

public class App extends Application {

    /**
     * Created in onCreate only in the main process, so it stays null in every other process.
     */
    public static PreferenceStore preferenceStore;
    /**
     * Wall-clock time captured in attachBaseContext, before onCreate runs; onCreate uses it as the
     * candidate first-install time.
     */
    public static long appStartTime;
    /**
     * Set true in onCreate when a saved installation id exists or phone-state permission is
     * granted; it gates the initSdks call and the AppsFlyer user id.
     */
    public volatile boolean hasInstallation;
    /**
     * Assigned at the start of onCreate, so it is null while attachBaseContext runs.
     */
    public static volatile App instance;

    /**
     * Returns the application as a plain Context; it is null until onCreate has started.
     */
    public static Context getInstance() {
        return instance;
    }

    /**
     * Runs in every process of the app, before onCreate and before the process check there.
     * MultiDex.install comes first so classes in secondary dex files can load for the rest of
     * startup. The keep-alive SDK then gets a config naming the ":core" process, the
     * KeepAliveService class name and a receiver callback, plus the context and start time.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
        ThreadUtils.init();

        SdkConfig.ConfigHolder ch = new SdkConfig.ConfigHolder();
        ch.config.processName = ":core";
        String appName = KeepAliveService.class.getName();
        ch.config.appName = appName;
        ch.config.receiverCallback = new KeepLiveReceiverImpl();
        SdkConfig config = ch.config;

        AppGlobals.context = this;
        AppGlobals.startTime = System.currentTimeMillis();
        // initSdks later reads config.processName back from here to recognize the ":core" process.
        KeepLiveManager.getInstance().config = config;

        appStartTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Keeps the earliest start time seen. With nothing stored (0), the current start is saved.
        // With 1000 stored and a start of 900, it becomes 900, while a start of 1200 leaves 1000.
        // This runs in every process, before the main-process check.
        long installTime = SharedPrefsProvider.getBadgePrefs().getLong("sp_key_first_install_time", 0);
        if (installTime == 0 || appStartTime < installTime) {
            SharedPrefsProvider.getBadgePrefs().edit().putLong("sp_key_first_install_time", appStartTime).apply();
        }

        String currentProcessName = SystemUtils.getCurrentProcessName();
        // Any process whose name differs from the package name stops here, so the rest of startup
        // and the initSdks call run only in the main process.
        if (!(getPackageName().equals(currentProcessName))) {
            return;
        }

        StubProvider.loadAuthority(this);
        DataSyncProvider.initAuthority(this);

        // Push is initialized with the application context before the receiver is registered on
        // the same manager.
        PushManager.getInstance().init(getApplicationContext());
        PushManager.getInstance().registerReceiver(App.instance, new PushReceiver());

        DeviceIds.getPushClientId();

        SharedPreferences defShared = getSharedPreferences("com.afircanews.prefs", MODE_PRIVATE);
        // Only its presence matters here: a non-null value counts as an existing installation.
        String installationId = defShared.getString("installation.id", null);

        preferenceStore = new PreferenceStoreImpl(this, "africanews", 0);

        // Either condition is enough: an earlier run left an installation id, or READ_PHONE_STATE
        // is granted now. Otherwise initSdks is not called from here and the AppsFlyer user id
        // below is not set.
        if (installationId != null || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            hasInstallation = true;

            initSdks();
        }

        // Maps the code from NetworkUtils to a label for the boot event, e.g. 3 becomes "3G"; any
        // code outside 1 to 5, including 0, keeps the default label.
        String networkType = "UNKOWN";
        switch (NetworkUtils.getNetworkType(this)) {
            case 1:
                networkType = "WIFI";
                break;
            case 2:
                networkType = "2G";
                break;
            case 3:
                networkType = "3G";
                break;
            case 4:
                networkType = "4G";
                break;
            case 5:
                networkType = "MOBILE";
                break;
        }
        AnalyticsReporter.logEvent("app_boot", "id", networkType);

        // All four attribution callbacks have empty bodies, so conversion and open-attribution
        // results are received but not used here.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        }, this);


        // Properties are set before startTracking, so the channel is in place when tracking
        // begins, and so is the user id when hasInstallation is true.
        AppsFlyerProperties.getInstance().set("channel", AppConfig.getChannel());
        if (hasInstallation) {
            AppsFlyerProperties.getInstance().set("AppUserId", DeviceIds.getInstallationId());
        }
        AppsFlyerLib.getInstance().startTracking(this);
    }

    /**
     * False until the first initSdks call gets through its one-time block; a repeat call skips the
     * boot event and referrer report but redoes the other steps.
     */
    boolean initDone = false;

    /**
     * Called from onCreate only after the installation check passes, and public so it can be
     * called again. Most steps run on every call, while the block guarded by initDone runs once
     * per process.
     */
    public final void initSdks() {
        MamAgent.setProductKey("YOUR_MAM_PRODUCT_KEY")
                .withUserId(DeviceIds.getInstallationId()).start(this);


        // DbManager's static context and name are set before construction; the constructed object
        // is not kept.
        DbManager.context = this;
        DbManager.dbName = "africa_news";
        new DbManager(this, DbManager.dbName);

        // AppConfig is initialized before its channel is read for the Firebase user property.
        AppConfig.initialize(this);
        FirebaseAnalytics.getInstance(this).setUserProperty("channel", AppConfig.getChannel());

        CrashCounter crashCounter = CrashCounter.getInstance();
        // Records now as the last crash time, binds the counter's preferences and re-posts the
        // reset runnable 5 s ahead. Removing the runnable first leaves a single pending reset. Any
        // exception is swallowed so crash counting cannot stop startup.
        try {
            crashCounter.lastCrashTime = System.currentTimeMillis();
            crashCounter.prefs = getSharedPreferences("crash_counter", MODE_PRIVATE);
            CrashCounter.handler.removeCallbacks(CrashCounter.resetRunnable);
            CrashCounter.handler.postDelayed(CrashCounter.resetRunnable, 5000L);
        } catch (Exception e) {
        }
        // Installed after the counter is prepared; it replaces the process's default
        // uncaught-exception handler, and Fabric is set up right after.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        Fabric.with(this, new Crashlytics());
        Crashlytics.setUserIdentifier(DeviceIds.getInstallationId());

        Twitter.initialize(
                new TwitterConfig.Builder(this)
                        .logger(new DefaultLogger())
                        .twitterAuthConfig(new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"))
                        .debug(true)
                        .build()
        );

        // Starts the plugin framework with debug off, no auto-start or auto-install bundle lists,
        // and no properties: getProperty returns null and setProperty ignores values.
        FrameworkFactory.getInstance().start(getApplicationContext(), new PropertyInstance() {
            @Override
            public boolean Debug() {
                return false;
            }

            @Override
            public String[] AutoStart() {
                return null;
            }

            @Override
            public String[] AutoInstall() {
                return null;
            }

            @Override
            public String getProperty(String key) {
                return null;
            }

            @Override
            public void setProperty(String key, String value) {
            }
        });
        FrameworkFactory.getInstance().getFramework().setLogEnabled(true);
        // The system bundle context can be null. Services are registered only when it exists, but
        // the factory and routers below are set up either way.
        BundleContext apkplug = FrameworkFactory.getInstance().getFramework().getSystemBundleContext();
        if (apkplug != null) {
            UIBusService uiBus = UIBus.init(this);
            apkplug.registerService(UIBusService.class.getName(), uiBus, null);

            // AppInfoServiceImpl is registered under two interface names, as two separate
            // instances.
            apkplug.registerService(SourceProvider.class.getName(), new AppInfoServiceImpl(), null);
            apkplug.registerService(AppInfoService.class.getName(), new AppInfoServiceImpl(), null);
            apkplug.registerService(GlobalCacheService.class.getName(), new GlobalCacheServiceImpl(), null);
        }

        // Stored as is, including when the bundle context is null.
        BundleContextFactory.getInstance().setBundleContext(apkplug);
        ContextHolder.getInstance().context = this;
        Foreground.init(this);
        // Routers are registered on the bus returned by UIBus.init whether or not the plugin
        // framework gave a context; the app URI router gets -1000 as its second argument.
        UIBusService uiBus = UIBus.init(this);
        uiBus.register(new WebContainerUIRouter());
        uiBus.register(new AppUriRouter(), -1000);

        if (apkplug != null) {
            apkplug.registerService(JSPluginService.class.getName(), new JSPluginServiceImpl(), null);
            apkplug.registerService(ImageLoader.class.getName(), new GlideImageLoader(), null);
            apkplug.registerService(NewsDataService.class.getName(), new NewsDataServiceImpl(), null);
            apkplug.registerService(EventRecordService.class.getName(), new EventRecordServiceImpl(), null);
            apkplug.registerService(DataCollectionCustomService.class.getName(), new DataCollectionConfigServiceImpl(), null);
            // The plugin services are registered before MyActivator starts with the same context,
            // so they are present when it runs.
            new MyActivator().onStart(apkplug);
        }

        ActivityForegroundTracker.init(this);
        // Runs only on the first initSdks call in this process, because initDone is set right
        // after the block.
        if (!initDone) {
            AnalyticsReporter.logEvent("app_boot_2");

            DataCollectionStarter.getInstance();
            DataCollectionStarter.start(FrameworkFactory.getInstance()
                    .getFramework().getSystemBundleContext());

            // A saved referrer is reported once. Its lowercased digest becomes the item id, the
            // text itself the action parameter, and the stored value is cleared after reporting.
            String refer = SharedPrefsProvider.getMainPrefs().getString("receiver_refer", null);
            if (!TextUtils.isEmpty(refer)) {
                String id = Tools.getMD5(refer).toLowerCase(Locale.CHINA);
                String key = refer;
                // Long referrers are cut to at most 2048 characters. For example, a 3000-character
                // ASCII value is 3000 bytes, over the limit, so it is cut to its first 2048
                // characters. The id is still computed from the full value.
                if (key.getBytes().length > 2 * 1024) {
                    key = key.substring(0, key.length() <= 2 * 1024 ? key.length() : 2 * 1024);
                }
                ReportEvent.ReportEventBuilder builder = new ReportEvent.ReportEventBuilder();
                builder.actionParam = key;
                builder.itemId = id;
                builder.referrer = "receiver_refer";
                AnalyticsReporter.reportEvent(builder.build());
                SharedPrefsProvider.getMainPrefs().edit().putString("receiver_refer", null).apply();
            }

        }
        initDone = true;
        // Start mark for the plugin cold-start timing reported in onFinish.
        long pluginInit = SystemClock.elapsedRealtime();
        PluginUtils.getBundleManagerService().init(this, new AsyncEventListener() {
            @Override
            public void onProgress(int step, int total) {

            }

            @Override
            public void onFinish(int result) {
                // Reports the time from pluginInit to finish only once. For example, a start at
                // 10000 ms and a finish at 12500 ms log a time of 2500. Then "first" is set false
                // so later launches skip the report.
                SharedPreferences preferences = getSharedPreferences("plugin_cold_start", MODE_PRIVATE);
                boolean isFirstColdStart = preferences.getBoolean("first", true);
                if (isFirstColdStart) {
                    Bundle params = new Bundle();
                    params.putLong("time", SystemClock.elapsedRealtime() - pluginInit);
                    FirebaseAnalytics.getInstance(App.this).logEvent("Plugin_Cold_Start", params);
                    preferences.edit().putBoolean("first", false).apply();
                }
            }
        });

        // A saved country code of "none" skips channel setup here, as well as the notification
        // pull, local config fetch and hint prompts below.
        if (!"none".equals(CountryManager.getSavedCountryCode())) {
            AnalyticsManager.initChannels();
            AnalyticsManager.getInstance().fetchChannels();
        }
        // 系统服务
        // Mark which process is running: the main one, the ":core" one, or another
        Context context = AppGlobals.context;
        // When reached from onCreate this is the main process, so the package-name branch applies.
        // The ":core" suffix comes from the config set in attachBaseContext, and any other process
        // name sets serviceEnabled.
        String foregroundProcess = SystemUtils.getCurrentProcessName();
        if (!TextUtils.isEmpty(foregroundProcess)) {
            String appFullName = context.getPackageName();
            if (foregroundProcess.equalsIgnoreCase(appFullName)) {
                SdkFlags.receiverEnabled = true;
            } else {
                String configProcessName = KeepLiveManager.getInstance().config.processName;
                if (foregroundProcess.endsWith(configProcessName)) {
                    SdkFlags.debugEnabled = true;
                } else {
                    SdkFlags.serviceEnabled = true;
                }
            }
        }

        KeepLiveManager manager = KeepLiveManager.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts go to the keep-alive manager's receiver; a registration
        // failure is caught so startup continues.
        try {
            AppGlobals.context.registerReceiver(manager.screenReceiver, filter);
        } catch (Exception e) {
            new StringBuilder("ERROR: ").append(e.getMessage());
        }
        KeepLiveManager.getInstance().startService(0);
        context = AppGlobals.context;
        // Job scheduling runs only on Lollipop or later. The job service component is enabled with
        // DONT_KILL_APP so the running app is not stopped, then four jobs are scheduled under
        // distinct ids. Any Throwable is swallowed.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager pkgMgr = context.getPackageManager();
                if (pkgMgr != null) {
                    pkgMgr.setComponentEnabledSetting(
                            new ComponentName(context, KLJobService.class),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                        JobScheduleHelper.scheduleJob(context, 1234);
                        JobScheduleHelper.scheduleJob(context, 4569);
                        JobScheduleHelper.scheduleJob(context, 8983);
                        JobScheduleHelper.scheduleJob(context, 9992);
                    }
                }
            } catch (Throwable t) {
            }
        }
        // A sync account is set up only when AccountHelper finds none, so no second account is
        // added.
        if (AccountHelper.getInstance().getAccount() == null) {
            SyncAccountHelper.setupSyncAccount(this);
        }

        if (!"none".equals(CountryManager.getSavedCountryCode())) {
            // Three seconds after startup, if notifications are on, pulls pending notification
            // messages. Each response passes ResponseCodeChecker, is flattened into items and
            // mapped, then all are gathered into one list and handed to NotificationListConsumer
            // with the PushHandler.
            ThreadUtils.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    final PushHandler manager = PushHandler.InstanceHolder.getInstance();
                    if (NotificationPrefs.isNotificationOn()) {
                        ApiFactory.createService(ApiService.class)
                                .pullNotificationMessage()
                                .compose(IoIoTransformer.INSTANCE)
                                .doOnNext(ResponseCodeChecker.INSTANCE)
                                .flatMap(DataFlattener.INSTANCE)
                                .map(PullDataMapper.INSTANCE)
                                .toList()
                                .subscribe(new NotificationListConsumer(manager));
                    }
                    // The runnable asks ThreadUtils to remove it after its single run.
                    ThreadUtils.removeFromMain(this);
                }
            }, 3000L);
        }

        if (!"none".equals(CountryManager.getSavedCountryCode())) {
            LocationUtils2.fetchLocalConfig((ResultListener) null);
        }

        // The two hints exclude each other. The push hint applies when system notifications are
        // off and the user has not opted out. Otherwise the background-start hint applies on
        // devices matched by DeviceUtils where background start is not allowed and not opted out.
        if (NotificationPrefs.isNotificationOn() && !"none".equals(CountryManager.getSavedCountryCode())) {
            if (!SharedPrefsProvider.getBadgePrefs().getBoolean("open_push_not_show", false) && !NotificationPermissionHelper.isNotificationEnabled(instance)) {
                // Waits 15 s and shows the hint only if the app is in the foreground then.
                // CHECK_PUSH_EXTRA true marks the notification case, unlike the false passed by
                // showPushTurnOnHint.
                ThreadUtils.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityForegroundTracker tracker = ActivityForegroundTracker.getOrInit(App.this);
                        if (tracker.isForeground) {
                            Intent intent = new Intent(App.getInstance(), PushTurnOnHintActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(PushTurnOnHintActivity.CHECK_PUSH_EXTRA, true);
                            App.getInstance().startActivity(intent);
                        }
                        ThreadUtils.removeFromMain(this);
                    }
                }, 15000L);
            } else if (!SharedPrefsProvider.getBadgePrefs().getBoolean("open_bg_start_not_show", false) && DeviceUtils.isXiaomi() && !AppOpsUtils.isBackgroundStartAllowed(instance)) {
                ThreadUtils.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityForegroundTracker tracker = ActivityForegroundTracker.getOrInit(App.this);
                        if (tracker.isForeground) {
                            showPushTurnOnHint();
                        }
                        ThreadUtils.removeFromMain(this);
                    }
                }, 15000L);
            }
        }
    }

    /**
     * Opens the hint screen from the application context, which needs FLAG_ACTIVITY_NEW_TASK
     * because there is no calling activity; the extra is false for the background-start case.
     */
    static void showPushTurnOnHint() {
        Intent intent = new Intent(App.getInstance(), PushTurnOnHintActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PushTurnOnHintActivity.CHECK_PUSH_EXTRA, false);
        App.getInstance().startActivity(intent);
    }
}
