/*
 * Holds the agent's settings and the runtime state that other parts read while the agent runs.
 * MamAgent fills most fields through package-private setters before start, and other components
 * read them back through getters. Besides plain values, it holds the logic that decides whether a
 * request's header is recorded: withHeaders builds host and header tables, and passFilter checks
 * against them. It also derives the current time from a server time mark, and it picks a per-host
 * sampling rate. The launch time, the main-thread id and the started flag are static, so they are
 * shared by every instance.
 */
package com.netease.mam.agent;

import android.text.TextUtils;

import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.mam.agent.db.DatabaseManager;
import com.netease.mam.agent.handler.DataHandler;
import com.netease.mam.agent.httpdns.Dns;
import com.netease.mam.agent.httpdns.HttpDns;
import com.netease.mam.agent.util.DnsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentConfig {

    /**
     * 默认开启
     */
    public static final boolean DEFAULT_APM_SWITCH = true;

    /**
     * 无效性能分析
     */
    public static final int PERFORMANCE_NONE = -1;

    /**
     * ANR分析
     */
    public static final int PERFORMANCE_ANR = 101;

    private static final String sdkVersion = "a.2.4.8.2";

    private static final int DEFAULT_QUEUE_SIZE = 1000;

    private static final int DEFAULT_UPLOAD_BATCH_SIZE = 500;

    private static final int DEFAULT_UPLOAD_TRACE_SIZE = 10;

    private static final int DEFAULT_UPLOAD_INTERVAL = 60;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes. getLocationMinTime always returns
     * this value, and no setter changes it.
     */
    private static final long DEFAULT_LOCATION_MIN_TIME = 30 * 60 * 1000;

    private static final long DEFAULT_LOCATION_MIN_DISTANCE = 1000;

    /**
     * Static, yet it is assigned in the constructor. Each new AgentConfig therefore overwrites it,
     * and so does the lazy instance made in MamAgent.getConfig.
     */
    private static long launchTime;

    /**
     * The id of whichever thread built the most recent AgentConfig. It is taken as the main thread
     * only because the agent is expected to be created there.
     */
    private static long mainThreadId;

    /**
     * Process-wide switch. MamAgent sets it from the stored remote config in enableConnect, and
     * clears it in stop.
     */
    private static boolean isStarted = false;

    private String productKey;

    private String secret;

    private String deviceId;

    private String productDeviceId;

    private String productUserId;

    private String channel;

    private String userName;

    private int queueSize = DEFAULT_QUEUE_SIZE;

    private boolean tracingEnable = false;

    private boolean isDebug = false;

    private boolean isCompressed = true;

    private boolean withHeader = false;

    private boolean locationEnable = false;

    private boolean isHookEventListener = false;

    private int uploadBatchSize = DEFAULT_UPLOAD_BATCH_SIZE;

    private int uploadTraceSize = DEFAULT_UPLOAD_TRACE_SIZE;

    private int uploadInterval = DEFAULT_UPLOAD_INTERVAL;

    private int uploadNetwork = 1;

    private int performanceType = PERFORMANCE_NONE;

    /**
     * Paired with asyncTime. Both are set together in setRemoteTime, and getCurrentTime uses the
     * remote value only when both are positive.
     */
    private long mRemoteTime = 0;

    private long asyncTime = 0;

    private DataHandler dataHandler;

    private DatabaseManager dbManager;

    private UserHttpClient mUserHttpClient;

    private Dns dns;

    private HttpDns httpDns;

    /**
     * Stays null until setSamplingRates runs. The caller's map is stored as given, so later
     * changes to that map show up here.
     */
    private Map<String, Integer> percentMap;

    /**
     * Maps each host to whether it passes. Only non-blank hosts are entered, and the value is the
     * filtered flag given to withHeaders.
     */
    private Map<String, Boolean> hostFilter;

    /**
     * Maps each host to its allowed header names. A host mapped to a null list lets every header
     * through in both modes of passFilter.
     */
    private Map<String, List<String>> headerFilterForHost;

    /**
     * Used only when withHeader is on. withHeaders can replace it with null, and passFilter treats
     * null or empty as "no restriction".
     */
    private List<String> headerFilterForAllHost;

    private int defaultPercent;

    private int errorStackSampleRate;

    /**
     * init default settings
     */
    public AgentConfig() {
        // The construction time becomes the launch time returned by getLaunchTime. defaultPercent
        // starts at 100, so hosts get full sampling until setSamplingRates runs.
        launchTime = System.currentTimeMillis();
        mainThreadId = Thread.currentThread().getId();
        hostFilter = new HashMap<String, Boolean>();
        headerFilterForAllHost = new ArrayList<String>();
        headerFilterForHost = new HashMap<String, List<String>>();
        defaultPercent = 100;
        errorStackSampleRate = 0;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static boolean isStarted() {
        return isStarted;
    }

    static void setStarted(boolean isStarted) {
        AgentConfig.isStarted = isStarted;
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    void setUploadInterval(int uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public String getProductKey() {
        return productKey;
    }

    void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProductDeviceId() {
        return productDeviceId;
    }

    void setProductDeviceId(String deviceId) {
        this.productDeviceId = deviceId;
    }

    /**
     * Falls back in order: productUserId, then productDeviceId, then the detected deviceId.
     * TextUtils.isEmpty treats both null and "" as missing, so an empty custom id also falls
     * through.
     */
    public String getProductUserId() {
        if (TextUtils.isEmpty(productUserId)) {
            if (TextUtils.isEmpty(productDeviceId)) {
                return deviceId;
            } else {
                return productDeviceId;
            }
        }
        return productUserId;
    }

    void setProductUserId(String userId) {
        this.productUserId = userId;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    void setCompressed(boolean isCompressed) {
        this.isCompressed = isCompressed;
    }

    private boolean isWithHeader() {
        return withHeader;
    }

    void setWithHeader(boolean withHeader) {
        this.withHeader = withHeader;
    }

    public int getUploadBatchSize() {
        return uploadBatchSize;
    }

    void setUploadBatchSize(int uploadBatchSize) {
        this.uploadBatchSize = uploadBatchSize;
    }

    public int getUploadNetwork() {
        return uploadNetwork;
    }

    void setUploadNetwork(int uploadNetwork) {
        this.uploadNetwork = uploadNetwork;
    }

    public DataHandler getDataHandler() {
        return dataHandler;
    }

    void setDataHandler(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public HttpDns getHttpDns() {
        return httpDns;
    }

    public void setHttpDns(HttpDns httpDns) {
        this.httpDns = httpDns;
    }

    public int getUploadTraceSize() {
        return uploadTraceSize;
    }

    public void setUploadTraceSize(int uploadTraceSize) {
        this.uploadTraceSize = uploadTraceSize;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    /**
     * Besides storing the flag, this sets the shared TraceMachine.disabled to the inverse at once.
     * Tracing is switched at call time, not at start.
     */
    void setTracingEnable(boolean tracingEnable) {
        TraceMachine.disabled.set(!tracingEnable);
        this.tracingEnable = tracingEnable;
    }

    boolean isTracingEnable() {
        return tracingEnable;
    }

    public int getPerformanceType() {
        return performanceType;
    }

    public void setPerformanceType(int performanceType) {
        this.performanceType = performanceType;
    }

    public DatabaseManager getDbManager() {
        return dbManager;
    }

    void setDbManager(DatabaseManager mDbManager) {
        this.dbManager = mDbManager;
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    void withHeaders(String[] hosts, boolean filtered, String[] headers) {
        if (hosts != null) {
            for (String host : hosts) {
                // Null and blank hosts are skipped only for hostFilter. The header loops below put
                // every array entry in as is.
                if (host != null && !host.trim().equals("")) {
                    hostFilter.put(host, filtered);
                }
            }
        }

        List<String> validHeaders = null;
        if (headers != null) {
            validHeaders = new ArrayList<String>();
            Collections.addAll(validHeaders, headers);
        }

        // With withHeader on, a null hosts array sets the all-host list and a non-null array sets
        // per-host lists; filtered is ignored. With it off, per-host lists are kept only when
        // filtered is true.
        if (isWithHeader()) {
            if (hosts == null) {
                headerFilterForAllHost = validHeaders;
            } else {
                for (String host : hosts) {
                    headerFilterForHost.put(host, validHeaders);
                }
            }

        } else if (filtered) {
            if (hosts != null) {
                for (String host : hosts) {
                    headerFilterForHost.put(host, validHeaders);
                }
            }
        }
    }

    /**
     * A host absent from the map fails. Only an explicit true entry passes.
     */
    private boolean passHostFilter(String host) {
        return hostFilter.containsKey(host) && hostFilter.get(host);
    }

    /**
     * A null header, or a URL whose host cannot be extracted, is always rejected. Header names are
     * compared with List.contains, so matching is exact and case-sensitive.
     */
    public boolean passFilter(String urlStr, String header) {
        if (header == null) {
            return false;
        }

        String host = DnsUtils.getHost(urlStr);
        if (host == null) {
            return false;
        }

        boolean b;
        // withHeader mode passes by default. A per-host entry takes priority, though its null list
        // still passes. Otherwise a non-empty all-host list decides.
        if (isWithHeader()) {
            b = true;
            if (headerFilterForHost.containsKey(host)) {
                if (headerFilterForHost.get(host) != null) {
                    b = headerFilterForHost.get(host).contains(header);
                }
            } else if (headerFilterForAllHost != null && headerFilterForAllHost.size() != 0) {
                b = headerFilterForAllHost.contains(header);
            }
        } else {
            // Without withHeader, the host must be explicitly allowed and its header list must be
            // null or contain the header. For example, after withHeaders({"a.com"}, true,
            // {"X-Id"}), the header "X-Id" on a.com passes, "Other" fails, and any header on b.com
            // fails.
            boolean hostFlag = passHostFilter(host);
            boolean headersFilter = (headerFilterForHost.get(host) == null ||
                    headerFilterForHost.get(host).contains(header));
            return hostFlag && headersFilter;
        }
        return b;
    }

    /**
     * System.nanoTime is taken at the same moment as the server time. Elapsed time is then
     * measured on the monotonic clock, so device wall-clock changes do not shift the result.
     */
    public void setRemoteTime(long mRemoteTime) {
        this.mRemoteTime = mRemoteTime;
        this.asyncTime = System.nanoTime();
    }

    public long getCurrentTime() {
        if (asyncTime > 0 && mRemoteTime > 0) {
            // This adds the elapsed nanoseconds converted to milliseconds. For example, with a
            // remote time of 1,000,000 and 2,500,000,000 ns elapsed, the result is 1,000,000 +
            // 2,500 = 1,002,500.
            return mRemoteTime + (System.nanoTime() - asyncTime) / 1000000;
        } else {
            return System.currentTimeMillis();
        }
    }

    void setSamplingRates(Map<String, Integer> rates, int defaultPercent) {
        this.percentMap = rates;
        this.defaultPercent = defaultPercent;
    }

    /**
     * A host listed in percentMap gets its own rate. Every other host, or any host when no map was
     * set, gets defaultPercent.
     */
    public int getSamplingRate(String host) {
        if (percentMap != null && percentMap.containsKey(host)) {
            return percentMap.get(host);
        }
        return defaultPercent;
    }

    void setUserHttpClient(UserHttpClient mUserHttpClient) {
        this.mUserHttpClient = mUserHttpClient;
    }

    public UserHttpClient getUserHttpClient() {
        return mUserHttpClient;
    }

    public void setLocationEnable(boolean locationEnable) {
        this.locationEnable = locationEnable;
    }

    public boolean isLocationEnable() {
        return locationEnable;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getErrorStackSampleRate() {
        return errorStackSampleRate;
    }

    public void setErrorStackSampleRate(int errorStackSampleRate) {
        this.errorStackSampleRate = errorStackSampleRate;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isHookEventListener() {
        return isHookEventListener;
    }

    public void setHookEventListener(boolean hookEventListener) {
        isHookEventListener = hookEventListener;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Fixed value, with no setter, in the same way as getLocationMinTime.
     */
    public long getLocationMinDistance() {
        return DEFAULT_LOCATION_MIN_DISTANCE;
    }

    public long getLocationMinTime() {
        return DEFAULT_LOCATION_MIN_TIME;
    }
}
