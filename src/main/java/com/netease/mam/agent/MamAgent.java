/*
 * Single entry point of the SDK, kept as a lazily created singleton. Callers chain the with*
 * methods to write settings into its AgentConfig, then call start. start checks the product key
 * and context and records the device id. It installs a default data handler if none was given and
 * may start the ANR monitor. It then reads the stored remote config to decide whether the agent is
 * switched on. Only when on does it start location, the network monitor, the uploader,
 * diagnostics, activity tracing and the database, in that order. stop tears these down, and static
 * diagnose helpers work even when the agent was never started.
 */
package com.netease.mam.agent;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.tracing.ActivityStateListener;
import com.netease.mam.agent.android.tracing.MamSignalStrengthManager;
import com.netease.mam.agent.config.ConfigStore;
import com.netease.mam.agent.config.RemoteConfig;
import com.netease.mam.agent.config.UserInfoReporter;
import com.netease.mam.agent.db.DatabaseManager;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.handler.DefaultDataHandler;
import com.netease.mam.agent.httpdns.Dns;
import com.netease.mam.agent.httpdns.HttpDns;
import com.netease.mam.agent.instrumentation.NetworkLibInit;
import com.netease.mam.agent.netdiagno.DiagnoListenerAdapter;
import com.netease.mam.agent.netdiagno.NetDiagnoHelper;
import com.netease.mam.agent.netdiagno.NetDiagnoseConfig;
import com.netease.mam.agent.netdiagno.OnNetDiagnoListener;
import com.netease.mam.agent.anr.MonitorManager;
import com.netease.mam.agent.upload.DataUploader;
import com.netease.mam.agent.util.DeviceInfo;
import com.netease.mam.agent.util.LocationUtils;
import com.netease.mam.agent.util.Logger2;
import com.netease.mam.agent.util.NetworkInfoUtil;
import com.netease.mam.agent.util.NetworkMonitor;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * MAM SDK初始化入口类
 */
public class MamAgent {

    /**
     * Placeholder key used when get() creates the instance before setProductKey. Because it is
     * non-null, start's product-key check accepts it.
     */
    private static final String EMPTY_KEY = "-1";

    /**
     * Created and read only inside the synchronized static methods setProductKey and get.
     */
    private static MamAgent agent;

    private AgentConfig config;

    private NetworkMonitor monitor;

    private Context context;

    private boolean isStart = false;

    /**
     * Static, and set only by start when tracing is enabled. stop removes it from
     * ApplicationStateMonitor if it exists.
     */
    private static ActivityStateListener listener;

    /**
     * Private, so instances come only from setProductKey or get. The new AgentConfig also resets
     * the static launch time and main-thread id.
     */
    private MamAgent(String productKey) {
        config = new AgentConfig();
        monitor = new NetworkMonitor();
        config.setProductKey(productKey);
    }

    /**
     * 指定产品标识
     *
     * @param productKey 产品key
     * @return MamAgent未启动时的单一实例
     */
    public static synchronized MamAgent setProductKey(String productKey) {
        // Only the first call creates the instance. If get() created it, the placeholder key is
        // replaced; once an earlier call has set a key, the new key is ignored.
        if (agent == null) {
            agent = new MamAgent(productKey);
        } else if (EMPTY_KEY.equals(agent.config.getProductKey())) {
            agent.config.setProductKey(productKey);
        }
        return agent;
    }

    /**
     * 设置secret
     *
     * @param secret 不能为空
     */
    public MamAgent withSecret(String secret) {
        // TextUtils.isEmpty rejects both null and "". The exception reaches the caller directly,
        // since this method has no catch.
        if (TextUtils.isEmpty(secret)) {
            throw new RuntimeException("secret should not be null or empty!");
        }
        config.setSecret(secret);
        return agent;
    }

    /**
     * 获取产品单一实例
     */
    public static synchronized MamAgent get() {
        // An instance made here carries the placeholder key until setProductKey replaces it.
        if (agent == null) {
            agent = new MamAgent(EMPTY_KEY);
        }
        return agent;
    }

    /**
     * 自定义设备id
     *
     * @param deviceId 产品自定义的设备标识
     */
    @SuppressWarnings("SameParameterValue")
    public MamAgent withDeviceId(String deviceId) {
        config.setProductDeviceId(deviceId);
        return this;
    }

    /**
     * 自定义用户id
     *
     * @param userId 自定义用户id
     */
    @SuppressWarnings("SameParameterValue")
    public MamAgent withUserId(String userId) {
        config.setProductUserId(userId);
        return this;
    }

    /**
     * 数据上传的网络类型
     *
     * @param network 网络类型
     */
    public MamAgent withUploadingNetwork(int network) {
        config.setUploadNetwork(network);
        return this;
    }

    /**
     * 设置批量上传队列的大小
     *
     * @param size 队列大小
     */
    @SuppressWarnings("SameParameterValue")
    public MamAgent withUploadBatchSize(int size) {
        config.setUploadBatchSize(size);
        return this;
    }

    /**
     * 设置上传间隔
     *
     * @param interval 上传间隔
     */
    @SuppressWarnings("SameParameterValue")
    public MamAgent withUploadInterval(int interval) {
        config.setUploadInterval(interval);
        return this;
    }

    /**
     * 是否为调试模式
     *
     * @param isDebug 是否开启调试日志
     */
    @SuppressWarnings("SameParameterValue")
    public MamAgent withDebugMode(boolean isDebug) {
        // Sets debug in two places: the config and Logger2's global switch, so logging changes
        // before start too.
        config.setDebug(isDebug);
        Logger2.setDebug(isDebug);
        return this;
    }

    @SuppressWarnings("SameParameterValue")
    public MamAgent withCompressed(boolean isCompressed) {
        config.setCompressed(isCompressed);
        return this;
    }

    /**
     * Must be called before withHeaders, because AgentConfig.withHeaders reads this flag when it
     * builds its tables.
     */
    public MamAgent withHeader(boolean withHeader) {
        config.setWithHeader(withHeader);
        return this;
    }

    /**
     * Only takes effect if called before start; start installs DefaultDataHandler when this is
     * still null.
     */
    public MamAgent withDataHandler(DataHandler dataHandler) {
        config.setDataHandler(dataHandler);
        return this;
    }

    public MamAgent withDns(Dns dns) {
        config.setDns(dns);
        return this;
    }

    public MamAgent withHttpDns(HttpDns httpDns) {
        config.setHttpDns(httpDns);
        return this;
    }

    public MamAgent withTracingEnable(boolean tracingEnable) {
        // Acts on TraceMachine at once. start reads the flag later to decide whether to register
        // the activity listener.
        config.setTracingEnable(tracingEnable);
        return this;
    }

    public MamAgent withSamplingRate(Map<String, Integer> map, int defaultPercent) {
        config.setSamplingRates(map, defaultPercent);
        return this;
    }

    public MamAgent withAppVersion(String version) {
        // Stored in DeviceInfo's static state rather than in the config.
        DeviceInfo.setAppVersion(version);
        return this;
    }

    public MamAgent withUserHttpClient(UserHttpClient userHttpClient) {
        config.setUserHttpClient(userHttpClient);
        return this;
    }

    public MamAgent withChannel(String channel) {
        config.setChannel(channel);
        return this;
    }

    public MamAgent withUserName(String userName) {
        config.setUserName(userName);
        return this;
    }

    public MamAgent withLocationEnable(boolean enable) {
        config.setLocationEnable(enable);
        return this;
    }

    public MamAgent withHookEventListener(boolean isHook) {
        config.setHookEventListener(isHook);
        return this;
    }

    public MamAgent withPerformanceAnalyze(int type) {
        config.setPerformanceType(type);
        return this;
    }

    public Context getAgentContext() {
        return context;
    }

    public AgentConfig getConfig() {
        // Lazily replaces a missing config. The new AgentConfig also overwrites the shared launch
        // time and main-thread id.
        if (config == null) {
            config = new AgentConfig();
        }
        return config;
    }

    private boolean getIsArtInUse() {
        boolean isArtInUse = false;
        String val = System.getProperty("java.vm.version");
        isArtInUse = !TextUtils.isEmpty(val) && val.startsWith("2");
        return isArtInUse;
    }

    /**
     * Decides the started flag from the RemoteConfig that ConfigStore.load returns. The refresh is
     * scheduled after the flag is set, whether the switch is on or off, so the refresh cannot
     * change what this start call decided.
     */
    private void enableConnect(Context context, AgentConfig config) {
        RemoteConfig remoteConfig = ConfigStore.load(context);
        if (remoteConfig.isConnect()) {

            config.setErrorStackSampleRate(remoteConfig.getErrorStackSamplingRate());
            int sdkVersion = DeviceInfo.getSdkVersion();
            // The native hook is attempted only for SDK levels 16 through 25. A result of zero or
            // less is logged as failure but does not stop the agent.
            if (sdkVersion > 15 && sdkVersion < 26) {
                try {
                    NetworkLibInit networkLibInit = new NetworkLibInit();
                    int result = networkLibInit.setHook(sdkVersion);
                    if (result <= 0) {
                        Logger2.logMessage("network lib init failed");
                    } else {
                        Logger2.logDebug("network lib init success");
                    }
                } catch (Exception e) {
                    Logger2.logMessage("load so failed;\t" + e.getMessage());
                }
            }

            AgentConfig.setStarted(true);
        } else {
            AgentConfig.setStarted(false);
        }

        ConfigStore.refreshAsync(context, config);
    }

    /**
     * 启动本SDK的监听机制
     *
     * @param context 上下文对象
     * @see #get()
     */
    public void start(Context context) {
        // Every Throwable is caught and logged. Because isStart is set only as the last step, any
        // failure leaves isStart false and start can be called again.
        try {
            // Null only if setProductKey(null) was called. An instance from get() carries the
            // placeholder key and passes.
            if (config.getProductKey() == null) {
                throw new IllegalStateException("product key required");
            }

            if (context == null) {
                throw new IllegalStateException("context is null");
            }

            // Stored for later use by the deprecated diagnose methods, by initDB's task and by
            // getAgentContext.
            this.context = context;

            String deviceId = DeviceInfo.getDeviceId(context);
            // A null device id leaves any earlier value in place.
            if (deviceId != null) {
                config.setDeviceId(deviceId);
            }

            if (config.getDataHandler() == null) {
                config.setDataHandler(new DefaultDataHandler(config));
            }

            // The ANR monitor and user-info report run before the remote switch is read. They
            // start even when the agent ends up switched off.
            int performanceType = config.getPerformanceType();
            if (performanceType != AgentConfig.PERFORMANCE_NONE) {
                if (performanceType == AgentConfig.PERFORMANCE_ANR) {
                    reportStart();
                    MonitorManager.getInstance().start();
                }
            }
            enableConnect(context, config);

            // Reflects the decision just made in enableConnect, from the stored remote config.
            if (AgentConfig.isStarted()) {
                LocationUtils.init(context, config);
                monitor.start(context);
                DataUploader.init(config).start();

                // The diagnosis helper is given a fresh config that copies only the debug flag and
                // queue size.
                NetDiagnoseConfig diagnoseConfig = new NetDiagnoseConfig();
                diagnoseConfig.setDebug(config.isDebug());
                diagnoseConfig.setQueueSize(config.getQueueSize());
                NetDiagnoHelper.init(diagnoseConfig);
                if (config.isTracingEnable()) {
                    listener = new ActivityStateListener();
                    ApplicationStateMonitor.getInstance().addApplicationStateListener(listener);
                }
                // Runs after the uploader has started, and builds the database on another thread.
                initDB();
                Logger2.logDebug("MAM agent started");
            } else {
                Logger2.logDebug("MAM agent switch is off");
            }
            // Registered whether or not the switch is on, before the agent is marked started.
            MamSignalStrengthManager.getInstance().setPhoneStateListener(context);
            isStart = true;
        } catch (Throwable e) {
            Logger2.logDebug("MAM agent init failed: " + e.getMessage());
        }
    }

    /**
     * A single-thread executor is made per call. shutdown lets the submitted report run to the end
     * and then lets the thread exit, without blocking this caller.
     */
    private void reportStart() {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                UserInfoReporter.report();
            }
        });
        singleThreadExecutor.shutdown();
    }

    /**
     * DatabaseManager is built off the calling thread. getDbManager returns null until that task
     * has run, so code reading it right after start may find none.
     */
    private void initDB() {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                config.setDbManager(new DatabaseManager(context));
            }
        });
        singleThreadExecutor.shutdown();
    }

    /**
     * Closes whichever manager initDB stored. stop calls this inside its try block, so an
     * exception here skips the later teardown steps.
     */
    private void closeDB() {
        DatabaseManager dbManager = config.getDbManager();
        dbManager.closeDB();
    }

    /**
     * 发起网络诊断
     */
    @Deprecated
    public void netDiagno(String productId, String httpAddr) {
        // The deprecated instance forms use the context stored by start. Before start, that
        // context is null.
        diagno(productId, httpAddr, null, context, NetDiagnoHelper.DiagnoType.NETDIAGNO);
    }

    @Deprecated
    public void netDiagno(String productId, String httpAddr, OnNetDiagnoListener listener) {
        diagno(productId, httpAddr, listener, context, NetDiagnoHelper.DiagnoType.NETDIAGNO);
    }

    @Deprecated
    public void ping(String productId, String httpAddr) {
        diagno(productId, httpAddr, null, context, NetDiagnoHelper.DiagnoType.PING);
    }

    @Deprecated
    public void ping(String productId, String httpAddr, OnNetDiagnoListener listener) {
        diagno(productId, httpAddr, listener, context, NetDiagnoHelper.DiagnoType.PING);
    }

    @Deprecated
    public void traceRoute(String productId, String httpAddr) {
        diagno(productId, httpAddr, null, context, NetDiagnoHelper.DiagnoType.TRACEROUTE);
    }

    @Deprecated
    public void traceRoute(String productId, String httpAddr, OnNetDiagnoListener listener) {
        diagno(productId, httpAddr, listener, context, NetDiagnoHelper.DiagnoType.TRACEROUTE);
    }

    @Deprecated
    public void nsInfo(String httpAddr) {
        diagno(null, httpAddr, null, context, NetDiagnoHelper.DiagnoType.NSINFO);
    }

    @Deprecated
    public void nsInfo(String httpAddr, OnNetDiagnoListener listener) {
        diagno(null, httpAddr, listener, context, NetDiagnoHelper.DiagnoType.NSINFO);
    }

    /**
     * The static forms take an explicit context, so they work without start.
     */
    public static void netDiagno(String productId, String httpAddr, OnNetDiagnoListener listener, Context context) {
        diagno(productId, httpAddr, listener, context, NetDiagnoHelper.DiagnoType.NETDIAGNO);
    }

    public static void ping(String productId, String httpAddr, OnNetDiagnoListener listener, Context context) {
        diagno(productId, httpAddr, listener, context, NetDiagnoHelper.DiagnoType.PING);
    }

    public static void traceRoute(String productId, String httpAddr, OnNetDiagnoListener listener, Context context) {
        diagno(productId, httpAddr, listener, context, NetDiagnoHelper.DiagnoType.TRACEROUTE);
    }

    public static void nsInfo(String httpAddr, OnNetDiagnoListener listener, Context context) {
        diagno(null, httpAddr, listener, context, NetDiagnoHelper.DiagnoType.NSINFO);
    }

    /**
     * The network type is read from the given context at call time. If the agent is not started,
     * NetDiagnoHelper is first initialised with a default NetDiagnoseConfig. The listener, which
     * may be null in the forms that pass none, is wrapped in a DiagnoListenerAdapter before
     * diagnose runs.
     */
    private static void diagno(String productId, String httpAddr, OnNetDiagnoListener listener, Context context, NetDiagnoHelper.DiagnoType type) {
        int networkType = NetworkInfoUtil.getNetworkType(context);
        if (!AgentConfig.isStarted()) {
            NetDiagnoHelper.init(new NetDiagnoseConfig());
        }
        NetDiagnoHelper.getInstance().diagnose(productId, httpAddr, type, new DiagnoListenerAdapter(listener), networkType);
    }

    /**
     * 设置需要过滤的表头及请求是否需要被记录
     *
     * @param hosts  需要过滤的域名, null则代表所有域名
     * @param filter 域名是否通过过滤
     * @param headers 过滤的表头
     */
    public MamAgent withHeaders(String[] hosts, boolean filter, String[] headers) {
        // Delegates entirely to AgentConfig.withHeaders. The result depends on whether withHeader
        // was set earlier.
        config.withHeaders(hosts, filter, headers);
        return this;
    }

    public void stop() {
        // Teardown runs in reverse order: tracing listener, network monitor, diagnosis, uploader,
        // database, location, then the started flag. An exception ends the remaining steps
        // silently.
        try {
            if (listener != null) {
                ApplicationStateMonitor.getInstance().removeApplicationStateListener(listener);
            }
            monitor.stop();
            if (NetDiagnoHelper.getInstance() != null) {
                NetDiagnoHelper.getInstance().stop();
            }

            if (DataUploader.getInstance() != null) {
                DataUploader.getInstance().stop();
            }
            closeDB();
            LocationUtils.removeLocationListener();
            AgentConfig.setStarted(false);
        } catch (Exception e) {
            //ignore
        }
        // Runs even when teardown threw, so isStart reads false after every stop call.
        isStart = false;
        Logger2.logDebug("MAM agent stopped");
    }

    public boolean isStart() {
        return isStart;
    }

    public NetworkMonitor getMonitor() {
        return monitor;
    }
}
