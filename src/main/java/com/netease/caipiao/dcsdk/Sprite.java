/*
 * A single process-wide object holds the SDK's running state. startWithConfiguration copies the
 * Configuration's settings, creates a session id and an HTTP client, builds the EventReporter,
 * starts the report strategies with it, installs an uncaught-exception handler, and registers the
 * activity, view, fragment and dialog hooks. stop flushes the reporter, stops the strategies,
 * unregisters the activity callbacks and quits the reporter. The stoped flag gates both calls:
 * each one runs only from the opposite state, and EventCache.add drops events while it is set.
 * Other classes read ids, page lists and modes through the getters, and pageNames and pageAliases
 * are reached from several threads through synchronized wrappers.
 */
package com.netease.caipiao.dcsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.netease.caipiao.dcsdk.appstate.StrategyDispatcher;
import com.netease.caipiao.dcsdk.constants.Constants;
import com.netease.caipiao.dcsdk.crash.SafeUncaughtExceptionHandler;
import com.netease.caipiao.dcsdk.report.EventReporter;
import com.netease.lede.bytecode.monitor.Monitor;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;

/**
 * The data collection SDK: started once with a Configuration, it follows the app's activities,
 * fragments, views and dialogs, caches what they record, and reports it in batches by the
 * report strategies.
 */
public class Sprite {
    /**
     * Created eagerly, so getInstance returns the same object from any thread with no further
     * locking.
     */
    private static final Sprite instance = new Sprite();

    private Configuration config;
    private Application application;
    /**
     * Starts with a null referent, so callers get a non-null reference before start and must still
     * check what get() returns.
     */
    private WeakReference<Context> resContext = new WeakReference<Context>(null);
    private String sessionId;
    private OkHttpClient okHttpClient;
    private EventReporter reporter;
    private ActivityLifecycleTracker lifecycleTracker;
    /**
     * Held weakly, so the last clicked view, and through it its activity, can still be garbage
     * collected.
     */
    private WeakReference<View> clickingView = new WeakReference<View>(null);
    /**
     * The synchronized wrapper guards single calls such as PageListCallback's addAll; iterating
     * over the set still needs a lock on the set itself.
     */
    private final Set<String> pageNames = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Keys are held weakly, so an alias entry goes away once its page object is collected, even if
     * removePageAlias is never called.
     */
    private final Map<Object, String> pageAliases = Collections.synchronizedMap(new WeakHashMap<Object, String>());
    /**
     * Filled only through the list getCustomViews returns; while it is empty, isWatchCustomViews
     * is false.
     */
    private final List<String> customViews = new ArrayList<String>();
    /**
     * Volatile because PageListCallback switches it on from the HTTP response callback, while
     * other threads read it.
     */
    private volatile boolean enablePageConfig;
    private volatile boolean enableCircle;
    private volatile int snapshotMode = Constants.SNAPSHOT_MODE_DISABLE;
    /**
     * Starts true so that the first startWithConfiguration passes its guard.
     */
    private volatile boolean stoped = true;

    public static Sprite getInstance() {
        return instance;
    }

    public synchronized void startWithConfiguration(Configuration config) {
        // A second start while running is ignored and the first Configuration stays in force; stop
        // must run before new settings can take effect.
        if (!stoped) {
            return;
        }
        this.config = config;
        // The application context lives as long as the process, while the context passed in is
        // held only weakly in resContext.
        application = (Application) config.context.getApplicationContext();
        resContext = new WeakReference<Context>(config.context);
        // A new id is made on each start, so a stop followed by a start begins a new session.
        sessionId = UUID.randomUUID().toString();
        snapshotMode = config.snapshotMode;
        enablePageConfig = config.enablePageConfig;
        okHttpClient = OkHttp3Instrumentation.build(new OkHttpClient.Builder());
        stoped = false;
        reporter = new EventReporter(application);
        StrategyDispatcher.initAll(reporter);
        Thread.setDefaultUncaughtExceptionHandler(new SafeUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), reporter));
        lifecycleTracker = new ActivityLifecycleTracker();
        application.registerActivityLifecycleCallbacks(lifecycleTracker);
        Monitor.setViewCallbacks(new ViewEventListener());
        Monitor.setFragmentLifecycleCallbacks(new FragmentLifecycleListener());
        Monitor.setWrapMethodCallbacks(new DialogHookCallbacks());
    }

    /**
     * Stops recording and reporting; what waits is written to disk for the next start.
     */
    public synchronized void stop() {
        if (stoped) {
            return;
        }
        // Cached events are flushed while the SDK still counts as running; once stoped is set,
        // EventCache.add drops anything new.
        reporter.flushEvents();
        stoped = true;
        StrategyDispatcher.stopAll();
        application.unregisterActivityLifecycleCallbacks(lifecycleTracker);
        reporter.quit();
    }

    public boolean isStoped() {
        return stoped;
    }

    public Application getApplicationContext() {
        return application;
    }

    public WeakReference<Context> getResContext() {
        return resContext;
    }

    public String getAppKey() {
        // Returns "" rather than null before start, because Event.toMessage passes this value to a
        // protobuf setter, which throws on null.
        return config == null ? "" : config.appKey;
    }

    public String getDeviceId() {
        return config == null ? "" : config.deviceId;
    }

    public String getChannel() {
        return config == null ? "" : config.channel;
    }

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    /**
     * The app's version name, or "" when it can't be read.
     */
    public String getVersion() {
        try {
            // versionName is null when the manifest declares none, and that case is turned into ""
            // as well.
            String version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /**
     * Where batches are posted: the configured URL, unless the system property
     * "dcsdk.collector.url" points elsewhere.
     */
    public String getEventReportUrl() {
        // The system property wins whenever it is set; with it unset, the value from
        // setCustomEventReportUrl, or the default URL, is used.
        return System.getProperty("dcsdk.collector.url", config.eventReportUrl);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Activity getCurrentActivity() {
        // Returns null before start, when no tracker exists yet, and also once the tracked
        // activity has been collected.
        WeakReference<Activity> current = lifecycleTracker == null ? null : lifecycleTracker.getCurrentActivity();
        return current == null ? null : current.get();
    }

    public View getClickingView() {
        return clickingView.get();
    }

    public void setClickingView(View view) {
        // Each call replaces the reference; passing null clears it.
        clickingView = new WeakReference<View>(view);
    }

    public List<String> getFragmentPages() {
        // Before start, each call returns a new empty list, so anything added to it is lost.
        return config == null ? new ArrayList<String>() : config.fragmentPages;
    }

    public boolean isEnableReportLocation() {
        return config != null && config.enableReportLocation;
    }

    public boolean isCheckNavigationBar() {
        return config != null && config.checkNavigationBar;
    }

    public boolean isWatchCustomViews() {
        return !customViews.isEmpty();
    }

    public List<String> getCustomViews() {
        return customViews;
    }

    public boolean isEnablePageConfig() {
        return enablePageConfig;
    }

    public void setEnablePageConfig(boolean enable) {
        this.enablePageConfig = enable;
    }

    public void setSnapshotMode(int snapshotMode) {
        this.snapshotMode = snapshotMode;
    }

    public boolean isEnableCircle() {
        return enableCircle;
    }

    public void setEnableCircle(boolean enable) {
        this.enableCircle = enable;
    }

    /**
     * A page's screenshot is taken on its own only in auto snapshot mode and while the list of
     * known pages is in use.
     */
    public boolean configPageOrNot(Object page) {
        // All three conditions must hold: with snapshot mode disabled this is false even when page
        // config is on, and enablePageConfig only becomes true again once PageListCallback has
        // received the page list.
        return page != null && enablePageConfig && snapshotMode == Constants.SNAPSHOT_MODE_AUTO;
    }

    /**
     * The pages the collector already has a screenshot of.
     */
    public Set<String> getPageNames() {
        // Returns the live set rather than a copy; PageListCallback adds the collector's page
        // names to it directly.
        return pageNames;
    }

    public void addPageName(String pageName) {
        pageNames.add(pageName);
    }

    public void setPageAlias(Object page, String alias) {
        pageAliases.put(page, alias);
    }

    public String getPageAlias(Object page) {
        // A null page returns null without touching the map.
        return page == null ? null : pageAliases.get(page);
    }

    public void removePageAlias(Object page) {
        pageAliases.remove(page);
    }
}
