/*
 * Holds the measurements of one HTTP transaction (URL, resolved IPs, status and error codes,
 * millisecond stamps for the DNS, TCP connect, TLS handshake, request and response phases, byte
 * counts, headers and network context) and turns them into a JSON object for reporting.
 * Instrumentation fills a mutable Builder step by step, stamping each phase with the current time
 * as it happens, then calls build() to get a TransactionState. Process, sampling, network and
 * HTTP-DNS details are then put on the built state through its setters, and a redirect's own state
 * can be linked in. toJSONObject() maps each field name through ParamKeyMap and leaves out several
 * values that were never recorded.
 */
package com.netease.mam.agent.tracer;

import android.text.TextUtils;

import com.netease.mam.agent.android.tracing.MamSignalStrengthManager;
import com.netease.mam.agent.util.ParamKeyMap;
import com.netease.mam.agent.util.TimeUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A built transaction. Most fields come from the Builder once, at construction. The setters below
 * add context the Builder does not carry, such as process id, sampling rate, client IP and
 * HTTP-DNS details.
 */
public class TransactionState implements JSONSerializable {

    private String url;

    /**
     * Receives the Builder's list object itself, not a copy, so later ip or clearIp calls on that
     * Builder show up here too.
     */
    private List<String> ips = new ArrayList<String>();

    private int statusCode;

    /**
     * Stays 0 unless the Builder's exception method sets it: -1001 for an UnknownHostException and
     * -1000 for any other exception.
     */
    private int errorCode;

    private String errorMsg;

    /**
     * 0 means no error was recorded; toJSONObject writes it only when it is positive.
     */
    private long errorTime;

    private int network;

    /**
     * Stamped through TimeUtil.getCurrentTime. The Builder's dnsTime(long) clamps the DNS start so
     * it never falls before this value.
     */
    private long fetchStartTime;

    private long startClockTime;

    private long requestStartTime;

    private long tcpConnectStartTime;

    private long tcpConnectEndTime;

    private long requestEndTime;

    private long responseStartTime;

    private long responseEndTime;

    private long firstPackageTime;

    private String serverIP;

    private long finishHeadersTime;

    private long readEndTime;

    /**
     * Duration in milliseconds, either measured by Builder.dnsTime() or given to dnsTime(long).
     */
    private long dnsTime;

    private int dnsNumber;

    private long dnsStartTime;

    private long dnsEndTime;

    private int dnsFailNumber;

    private long sendBytes;

    private long receivedBytes;

    private boolean httpDns;

    private Exception exception;

    private List<String> redirectUrls = new ArrayList<String>();

    /**
     * Not taken from the Builder. It is set through setRedirectionState and serialized recursively
     * as a nested object.
     */
    private TransactionState redirectionState;

    /**
     * Each instance owns its two header maps; the constructor copies entries into them instead of
     * sharing the Builder's maps.
     */
    private Map<String, String> requestHeaders = new HashMap<String, String>();

    private Map<String, String> responseHeaders = new HashMap<String, String>();

    private long sslHandShakeBegin;

    private long sslHandShakeEnd;

    /**
     * Connect duration in milliseconds, computed and narrowed to int in Builder.tcpConnectEnd.
     */
    private int tcpConnectTime;

    private String unknownNetwork;

    private String operator;

    /**
     * Keeps the first non-null value it receives; see setDnsServer.
     */
    private String dnsServer;

    private List<String> dnsServerIps = new ArrayList<String>();

    private boolean httpProxy;

    private String protocolVersion;

    private String ssid;

    private String bssid;

    private boolean useVPN;

    private int processId;

    private int networkIndex;

    /**
     * Written by setSamplingRate and serialized under the samplingRate key, only when above 0.
     */
    private int samplePercent;

    private String clientIp;

    /**
     * Serialized only when above 0.
     */
    private int errorIndex;

    private String httpLibrary;

    private String errorCallStack;

    /**
     * Reported only when httpDns is true and this value is not negative; its default 0 passes that
     * test.
     */
    private int httpdnsType;

    private String cname;

    private String vendor;

    private String httpdnsClientIp;

    private int httpdnsClientCline;

    /**
     * Reported only when httpLibrary names one of the two OkHttp versions.
     */
    private boolean connected;

    private boolean isConnectionReuse;

    /**
     * Translates a field name into its wire key through ParamKeyMap.KEY_MAP. When the map has no
     * entry it falls back to the name itself, so a field missing from the map is still reported
     * under its own name.
     */
    static String getJsonKey(String key) {
        String val = ParamKeyMap.KEY_MAP.get(key);
        if (val != null) {
            return val;
        } else {
            return key;
        }
    }

    /**
     * Copies the Builder's values field by field. The ips, redirectUrls and dnsServerIps lists are
     * shared by reference, while the header maps are copied. Builder-only values (hashCode,
     * connectFd, requestHeaderEndTime, the body start stamps, connectionAcquireTime) are not taken
     * over. Neither are the values set later by setters, such as processId, networkIndex, clientIp
     * and redirectionState.
     */
    public TransactionState(Builder builder) {
        this.url = builder.url;
        this.ips = builder.ips;
        this.serverIP = builder.serverIP;
        this.dnsServer = builder.dnsServer;
        this.httpProxy = builder.httpProxy;
        this.statusCode = builder.statusCode;
        this.errorCode = builder.errorCode;
        this.errorMsg = builder.errorMsg;
        this.errorTime = builder.errorTime;
        this.network = builder.network;
        this.fetchStartTime = builder.fetchStartTime;
        this.startClockTime = builder.startClockTime;
        this.requestStartTime = builder.requestStartTime;
        this.requestEndTime = builder.requestEndTime;
        this.responseStartTime = builder.responseStartTime;
        this.responseEndTime = builder.responseEndTime;
        this.firstPackageTime = builder.firstPackageTime;
        this.finishHeadersTime = builder.finishHeadersTime;
        this.readEndTime = builder.readEndTime;
        this.dnsTime = builder.dnsTime;
        this.dnsNumber = builder.dnsNumber;
        this.dnsStartTime = builder.dnsStartTime;
        this.dnsEndTime = builder.dnsEndTime;
        this.dnsFailNumber = builder.dnsFailNumber;
        this.sendBytes = builder.sendBytes;
        this.receivedBytes = builder.receivedBytes;
        this.httpDns = builder.httpDns;
        this.exception = builder.exception;
        this.redirectUrls = builder.redirectUrls;
        // Calling clear then putAll leaves this map holding exactly the Builder's entries, so
        // later puts on the Builder's map do not reach this state.
        this.requestHeaders.clear();
        this.requestHeaders.putAll(builder.requestHeaders);
        this.responseHeaders.clear();
        this.responseHeaders.putAll(builder.responseHeaders);
        this.sslHandShakeBegin = builder.sslHandShakeBegin;
        this.sslHandShakeEnd = builder.sslHandShakeEnd;
        this.tcpConnectTime = builder.tcpConnectTime;
        this.tcpConnectStartTime = builder.tcpConnectStartTime;
        this.tcpConnectEndTime = builder.tcpConnectEndTime;
        this.unknownNetwork = builder.unknownNetwork;
        this.operator = builder.operator;
        this.dnsServerIps = builder.dnsServerIps;
        this.protocolVersion = builder.protocolVersion;
        this.ssid = builder.ssid;
        this.bssid = builder.bssid;
        this.useVPN = builder.useVPN;
        this.httpLibrary = builder.httpLibrary;
        this.errorCallStack = builder.errorCallStack;
        this.connected = builder.connected;
        this.isConnectionReuse = builder.isConnectionReuse;
    }

    public long getSslHandShakeBegin() {
        return sslHandShakeBegin;
    }

    public long getSslHandShakeEnd() {
        return sslHandShakeEnd;
    }

    public String getUrl() {
        return url;
    }


    /**
     * Returns the list shared with the Builder, not a snapshot.
     */
    public List<String> getIps() {
        return ips;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getNetwork() {
        return network;
    }

    public long getFetchStartTime() {
        return fetchStartTime;
    }

    public long getRequestStartTime() {
        return requestStartTime;
    }

    public long getTcpConnectStartTime() {
        return tcpConnectStartTime;
    }

    public long getTcpConnectEndTime() {
        return tcpConnectEndTime;
    }

    public long getRequestEndTime() {
        return requestEndTime;
    }

    /**
     * The only phase timestamp that can be overwritten on a built state.
     */
    public void setResponseStartTime(long responseStartTime) {
        this.responseStartTime = responseStartTime;
    }

    public long getResponseEndTime() {
        return responseEndTime;
    }

    public long getFirstPackageTime() {
        return firstPackageTime;
    }

    public String getServerIP() {
        return serverIP;
    }

    public long getReadEndTime() {
        return readEndTime;
    }

    public long getDnsTime() {
        return dnsTime;
    }

    public long getDnsStartTime() {
        return dnsStartTime;
    }

    public long getDnsEndTime() {
        return dnsEndTime;
    }

    /**
     * Returns this state's own copy, so changes here are not seen by the Builder that built it.
     */
    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public TransactionState getRedirectionState() {
        return redirectionState;
    }

    /**
     * Package-private, so only code in this package links a redirect's state; toJSONObject nests
     * it under the redirection key.
     */
    void setRedirectionState(TransactionState redirectionState) {
        this.redirectionState = redirectionState;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public boolean isHttpDns() {
        return httpDns;
    }

    public void setHttpDns(boolean httpDns) {
        this.httpDns = httpDns;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * The first non-null value wins. Once dnsServer holds a value, including one recorded by the
     * Builder, later calls are ignored. Passing null while it is unset leaves it unset.
     */
    public void setDnsServer(String dnsServer) {
        if (null != this.dnsServer) {
            return;
        }

        this.dnsServer = dnsServer;
    }

    /**
     * Read only by toJSONObject, which includes the value only when it is non-null.
     */
    private String getUnknownNetwork() {
        return this.unknownNetwork;
    }

    private String getOperator() {
        return this.operator;
    }

    public List<String> getDnsServerIps() {
        return this.dnsServerIps;
    }

    public void setErrorIndex(int errorIndex) {
        this.errorIndex = errorIndex;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public String getHttpLibrary() {
        return this.httpLibrary;
    }

    /**
     * Stored as samplePercent. The JSON key stays samplingRate.
     */
    public void setSamplingRate(int samplingRate) {

        this.samplePercent = samplingRate;
    }

    public void setNetworkIndex(int networkIndex) {
        this.networkIndex = networkIndex;
    }

    public void setHttpdnsType(int httpdnsType) {
        this.httpdnsType = httpdnsType;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setHttpdnsClientIp(String httpdnsClientIp) {
        this.httpdnsClientIp = httpdnsClientIp;
    }

    /**
     * Serialized under the httpdnsClientLine key, and only together with a non-null
     * httpdnsClientIp.
     */
    public void setHttpdnsClientCline(int httpdnsClientCline) {
        this.httpdnsClientCline = httpdnsClientCline;
    }

    public void setErrorCallStack(String errorCallStack) {
        this.errorCallStack = errorCallStack;
    }

    /**
     * Starts a Builder from this state's values so a transaction can be continued and rebuilt. The
     * Builder shares this state's lists and header maps, so edits made through it change this
     * state as well.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Collects values while a request runs. Each marker method stamps the current time into one
     * phase field. The end methods dnsTime() and tcpConnectEnd derive durations from the earlier
     * start stamp, so the start must be called first. build() may be called more than once, and
     * each call makes a new state.
     */
    public static class Builder {

        private String url;

        private List<String> ips = new ArrayList<String>();

        private int statusCode;

        private int errorCode;

        private String errorMsg;

        private long errorTime;

        private int network;

        private long fetchStartTime;

        private long requestStartTime;

        private long startClockTime;

        private long requestEndTime;

        private long responseStartTime;

        private long responseEndTime;

        private long firstPackageTime;

        private long finishHeadersTime;

        private long readEndTime;

        private long dnsTime;

        private long dnsStartTime;

        private long dnsEndTime;

        private int dnsNumber;

        private int dnsFailNumber;

        private long sendBytes;

        private long receivedBytes;

        /**
         * Kept only on the Builder; build() does not pass it into the state.
         */
        private int hashCode;

        private boolean httpDns;

        private Exception exception;

        private List<String> redirectUrls = new ArrayList<String>();

        private Map<String, String> requestHeaders = new HashMap<String, String>();

        private Map<String, String> responseHeaders = new HashMap<String, String>();

        private String serverIP;

        private long sslHandShakeBegin;

        private long sslHandShakeEnd;

        private int tcpConnectTime;

        private long tcpConnectStartTime;

        private long tcpConnectEndTime;

        private String unknownNetwork;

        private String operator;

        private String dnsServer;

        private List<String> dnsServerIps = new ArrayList<String>();

        private boolean httpProxy;

        private String protocolVersion;

        /**
         * Empty rather than null by default, so a state built without Wi-Fi details reports empty
         * strings unless setSsid or setBssid replaces them.
         */
        private String ssid = "";

        private String bssid = "";

        private boolean useVPN;

        private String httpLibrary;

        private String errorCallStack;

        private TransactionState redirectionState;

        /**
         * Builder-only, read back through getConnectFd and not passed into the state.
         */
        private int connectFd;

        private boolean connected;

        /**
         * Starts false and is set only through setConnectionReuse; build() passes it into the
         * state.
         */
        private boolean isConnectionReuse = false;

        /**
         * These four timing values are set from outside through their setters and stay on the
         * Builder; build() does not pass them on.
         */
        private long requestHeaderEndTime;

        private long responseBodyStart;

        private long requestBodyStart;

        private long connectionAcquireTime;

        public Builder() {
        }

        /**
         * Copies most values from an existing state. The lists and header maps are shared, not
         * copied, so changes made through this Builder also change that state.
         */
        public Builder(TransactionState transactionState) {
            this.url = transactionState.url;
            this.ips = transactionState.ips;
            this.serverIP = transactionState.serverIP;
            this.dnsServer = transactionState.dnsServer;
            this.httpProxy = transactionState.httpProxy;
            this.statusCode = transactionState.statusCode;
            this.errorCode = transactionState.errorCode;
            this.errorMsg = transactionState.errorMsg;
            this.errorTime = transactionState.errorTime;
            this.network = transactionState.network;
            this.fetchStartTime = transactionState.fetchStartTime;
            this.requestStartTime = transactionState.requestStartTime;
            this.startClockTime = transactionState.startClockTime;
            this.requestEndTime = transactionState.requestEndTime;
            this.responseStartTime = transactionState.responseStartTime;
            this.responseEndTime = transactionState.responseEndTime;
            this.firstPackageTime = transactionState.firstPackageTime;
            this.finishHeadersTime = transactionState.finishHeadersTime;
            this.readEndTime = transactionState.readEndTime;
            this.dnsTime = transactionState.dnsTime;
            this.dnsStartTime = transactionState.dnsStartTime;
            this.dnsEndTime = transactionState.dnsEndTime;
            this.dnsNumber = transactionState.dnsNumber;
            this.dnsFailNumber = transactionState.dnsFailNumber;
            this.sendBytes = transactionState.sendBytes;
            this.receivedBytes = transactionState.receivedBytes;
            this.httpDns = transactionState.httpDns;
            this.exception = transactionState.exception;
            this.redirectUrls = transactionState.redirectUrls;
            this.requestHeaders = transactionState.requestHeaders;
            this.responseHeaders = transactionState.responseHeaders;
            this.sslHandShakeEnd = transactionState.sslHandShakeEnd;
            this.sslHandShakeBegin = transactionState.sslHandShakeBegin;
            this.tcpConnectTime = transactionState.tcpConnectTime;
            this.unknownNetwork = transactionState.unknownNetwork;
            this.operator = transactionState.operator;
            this.dnsServerIps = transactionState.dnsServerIps;
            this.protocolVersion = transactionState.protocolVersion;
            this.ssid = transactionState.ssid;
            this.bssid = transactionState.bssid;
            this.useVPN = transactionState.useVPN;
            this.httpLibrary = transactionState.httpLibrary;
            this.errorCallStack = transactionState.errorCallStack;
            this.connected = transactionState.connected;
        }

        /**
         * Empties the list in place. A state already built from this Builder holds the same list
         * object, so its ips are emptied too.
         */
        public Builder clearIp() {
            this.ips.clear();
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }


        /**
         * Appends to the list; a repeated IP is kept as a second entry.
         */
        public Builder ip(String ip) {
            this.ips.add(ip);
            return this;
        }

        Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        Builder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        Builder errorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }


        /**
         * Uses TimeUtil.getCurrentTime. The other phase markers call the private getCurrentTime
         * wrapper around System.currentTimeMillis instead.
         */
        public Builder fetchStart() {
            this.fetchStartTime = TimeUtil.getCurrentTime();
            return this;
        }

        public Builder requestStart() {
            this.requestStartTime = getCurrentTime();
            return this;
        }

        public Builder requestEnd() {
            this.requestEndTime = getCurrentTime();
            return this;
        }

        public Builder responseStart() {
            this.responseStartTime = getCurrentTime();
            return this;
        }

        public Builder responseEnd() {
            this.responseEndTime = getCurrentTime();
            return this;
        }

        public Builder firstPackage() {
            this.firstPackageTime = getCurrentTime();
            return this;
        }

        /**
         * 0 marks the stamp as unset, but toJSONObject still writes firstPackageTime as 0.
         */
        public Builder clearFirstPackage() {
            this.firstPackageTime = 0;
            return this;
        }

        public Builder finishHeaders() {
            this.finishHeadersTime = getCurrentTime();
            return this;
        }

        public Builder readEnd() {
            this.readEndTime = getCurrentTime();
            return this;
        }

        /**
         * Back-computes the start from a known end, so dnsEnd must already have stamped
         * dnsEndTime. The start is clamped so it never precedes fetchStartTime. Example: end 1000
         * and duration 50 give start 950; with fetchStartTime 970 the start becomes 970. The
         * stored duration stays 50 even when clamped, so end minus start can differ from dnsTime.
         * If dnsEndTime is still 0, the raw start is negative and the clamp lifts it to a
         * non-negative fetchStartTime.
         */
        public Builder dnsTime(long dnsTime) {
            this.dnsTime = dnsTime;
            this.dnsStartTime = this.dnsEndTime - dnsTime;
            if (dnsStartTime < fetchStartTime) {
                dnsStartTime = fetchStartTime;
            }
            return this;
        }

        public Builder dnsStart() {
            this.dnsStartTime = getCurrentTime();
            return this;
        }

        public Builder dnsEnd() {
            this.dnsEndTime = getCurrentTime();
            return this;
        }

        /**
         * Stamps the end and derives the duration from the earlier dnsStart stamp; for example,
         * start 2000 and end 2035 give 35. Without a prior dnsStart the start is 0, so the
         * duration equals the absolute end time.
         */
        public Builder dnsTime() {
            this.dnsEndTime = getCurrentTime();
            this.dnsTime = dnsEndTime - dnsStartTime;
            return this;
        }

        public Builder tcpConnectStart() {
            this.tcpConnectStartTime = getCurrentTime();
            return this;
        }

        /**
         * The duration is this stamp minus tcpConnectStart's stamp, narrowed to int; for example,
         * 5000 and 5120 give 120. Without a prior tcpConnectStart the difference is the whole
         * epoch-millisecond value, which exceeds the int range and wraps on the cast.
         */
        public Builder tcpConnectEnd() {
            this.tcpConnectEndTime = getCurrentTime();
            this.tcpConnectTime = (int) (tcpConnectEndTime - tcpConnectStartTime);
            return this;
        }

        public long getRequestEndTime() {
            return requestEndTime;
        }

        long getTcpConnectStartTime() {
            return tcpConnectStartTime;
        }

        long getTcpConnectEndTime() {
            return tcpConnectEndTime;
        }

        public Builder dnsFailNumber(int dnsFailNumber) {
            this.dnsFailNumber = dnsFailNumber;
            return this;
        }

        public Builder sendBytes(long sendBytes) {
            this.sendBytes = sendBytes;
            return this;
        }

        public Builder receivedBytes(long receivedBytes) {
            this.receivedBytes = receivedBytes;
            return this;
        }

        public Builder hashCode(int hashCode) {
            this.hashCode = hashCode;
            return this;
        }

        Builder httpDns(boolean httpDns) {
            this.httpDns = httpDns;
            return this;
        }

        /**
         * Records a failure. errorTime and readEnd are stamped even for null, so passing null
         * still closes the read phase without setting any error fields. For a non-null exception,
         * errorMsg becomes the class name and message joined by a bar. An UnknownHostException
         * also adds one to dnsFailNumber and sets errorCode -1001; any other exception gives
         * -1000.
         */
        public Builder exception(Exception e) {
            this.exception = e;
            this.errorTime = getCurrentTime();
            readEnd();
            if (e == null) {
                return this;
            }
            errorMsg(e.getClass().getName() + "|" + e.getMessage());
            if (e instanceof UnknownHostException) {
                dnsFailNumber(getDnsFailNumber() + 1);
                errorCode(-1001);
            } else {
                errorCode(-1000);
            }
            return this;
        }

        /**
         * Headers live in a HashMap, so a repeated key replaces the earlier value and insertion
         * order is not kept.
         */
        public Builder requestHeader(String key, String value) {
            requestHeaders.put(key, value);
            return this;
        }

        public Builder responseHeader(String key, String value) {
            responseHeaders.put(key, value);
            return this;
        }

        public Builder serverIP(String serverIP) {
            this.serverIP = serverIP;

            return this;
        }

        public Builder sslHandShakeEnd() {

            this.sslHandShakeEnd = getCurrentTime();

            return this;
        }

        public Builder sslHandShakeBegin() {

            this.sslHandShakeBegin = getCurrentTime();

            return this;
        }

        long getSslHandShakeBegin() {
            return sslHandShakeBegin;
        }

        long getSslHandShakeEnd() {
            return sslHandShakeEnd;
        }

        public Builder dnsServer(String dnsServer) {
            this.dnsServer = dnsServer;
            return this;
        }

        public Builder httpProxy(boolean useProxy) {
            this.httpProxy = useProxy;
            return this;
        }

        public Builder setConnectionReuse(boolean isConnectionReuse) {
            this.isConnectionReuse = isConnectionReuse;
            return this;
        }

        public boolean isConnectionReuse() {
            return this.isConnectionReuse;
        }

        public long getRequestHeaderEndTime() {
            return requestHeaderEndTime;
        }

        public void setRequestHeaderEndTime(long requestHeaderEndTime) {
            this.requestHeaderEndTime = requestHeaderEndTime;
        }

        public String getUrl() {
            return url;
        }


        public List<String> getIps() {
            return ips;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public long getRequestStartTime() {
            return requestStartTime;
        }

        public long getResponseEndTime() {
            return responseEndTime;
        }

        long getFirstPackageTime() {
            return firstPackageTime;
        }

        public long getDnsTime() {
            return dnsTime;
        }

        public long getResponseStartTime() {
            return responseStartTime;
        }

        public long getFinishHeadersTime() {
            return finishHeadersTime;
        }

        public long getReadEndTime() {
            return readEndTime;
        }

        public long getDnsStartTime() {
            return dnsStartTime;
        }

        public long getDnsEndTime() {
            return dnsEndTime;
        }

        /**
         * Read by the exception method to add one failure to the running count.
         */
        int getDnsFailNumber() {
            return dnsFailNumber;
        }

        public long getSendBytes() {
            return sendBytes;
        }

        public long getReceivedBytes() {
            return receivedBytes;
        }

        public int getHashCode() {
            return hashCode;
        }

        public Exception getException() {
            return exception;
        }

        List<String> getRedirectUrls() {
            return redirectUrls;
        }

        Map<String, String> getRequestHeaders() {
            return requestHeaders;
        }

        public Map<String, String> getResponseHeaders() {
            return responseHeaders;
        }

        String getServerIP() {
            return serverIP;
        }

        public boolean isHttpProxy() {
            return httpProxy;
        }

        List<String> getDnsServerIps() {
            return dnsServerIps;
        }

        /**
         * Returns void, so unlike most setters here it cannot be chained.
         */
        public void protocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
        }

        public void setHttpLibrary(String httpLibrary) {
            this.httpLibrary = httpLibrary;
        }

        public Builder connectFd(int fd) {
            this.connectFd = fd;
            return this;
        }

        public long getRequestBodyStart() {
            return requestBodyStart;
        }

        public void setRequestBodyStart(long requestBodyStart) {
            this.requestBodyStart = requestBodyStart;
        }

        public void setRequestEndTime(long requestEndTime) {
            this.requestEndTime = requestEndTime;
        }

        public long getResponseBodyStart() {
            return responseBodyStart;
        }

        public void setResponseBodyStart(long responseBodyStart) {
            this.responseBodyStart = responseBodyStart;
        }

        int getConnectFd() {
            return this.connectFd;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }

        /**
         * Zeroes requestStartTime so a later requestStart can stamp it again; until then
         * toJSONObject writes 0.
         */
        public void resetRequestStart() {
            this.requestStartTime = 0;
        }

        /**
         * Each call makes a new state. The lists stay shared with this Builder, while the header
         * maps are copied.
         */
        public TransactionState build() {
            return new TransactionState(this);
        }

        /**
         * Wall-clock milliseconds behind every phase marker except fetchStart.
         */
        private long getCurrentTime() {
            return System.currentTimeMillis();
        }

        public long getFetchStartTime() {
            return fetchStartTime;
        }

        public long getTcpConnectTime() {
            return tcpConnectTime;
        }

        public long getConnectionAcquireTime() {
            return connectionAcquireTime;
        }

        public void setConnectionAcquireTime(long connectionAcquireTime) {
            this.connectionAcquireTime = connectionAcquireTime;
        }
    }

    /**
     * Builds the report in one pass, translating each field name through getJsonKey. Unrecorded
     * values are left out by fixed rules. errorTime, errorIndex and samplingRate appear only when
     * positive, and the operator only when non-empty. DNS stamps need dnsEndTime set, and the
     * header objects and dnsServerIps must be non-empty. Most other numeric stamps, including
     * sslHandShakeBegin and the request and response stamps, are written even when 0.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject data = new JSONObject();
        // org.json's put removes the key when the value is null. A null url is therefore absent,
        // as is a null errorMsg, dnsServer, serverIP, clientIp or httpLibrary further down.
        data.put(getJsonKey("url"), url);
        JSONArray ipArray = new JSONArray();
        for (String ip : ips) {
            ipArray.put(ip);
        }
        data.put(getJsonKey("ips"), ipArray);
        data.put(getJsonKey("statusCode"), statusCode);
        data.put(getJsonKey("errorCode"), errorCode);
        data.put(getJsonKey("errorMsg"), errorMsg);
        if (errorTime > 0) {
            data.put(getJsonKey("errorTime"), errorTime);
        }
        data.put(getJsonKey("network"), network);
        if (null != getUnknownNetwork()) {
            data.put(getJsonKey("unknownNetwork"), unknownNetwork);
        }
        if (!TextUtils.isEmpty(getOperator())) {
            data.put(getJsonKey("operator"), operator);
        }
        data.put(getJsonKey("fetchStartTime"), fetchStartTime);
        // dnsEndTime > 0 gates all three DNS values, so a start stamp without an end is not
        // reported.
        if (dnsEndTime > 0) {
            data.put(getJsonKey("dnsStartTime"), dnsStartTime);
            data.put(getJsonKey("dnsEndTime"), dnsEndTime);
            data.put(getJsonKey("dnsTime"), dnsTime);
        }
        // connectEnd and tcpConnectTime need both stamps set; a start with no end yields only
        // connectStart.
        if (tcpConnectStartTime > 0) {
            data.put(getJsonKey("connectStart"), tcpConnectStartTime);
            if (tcpConnectEndTime > 0) {
                data.put(getJsonKey("connectEnd"), tcpConnectEndTime);
                data.put(getJsonKey("tcpConnectTime"), tcpConnectTime);
            }
        }
        data.put(getJsonKey("sslHandShakeBegin"), sslHandShakeBegin);
        data.put(getJsonKey("sslHandShakeEnd"), sslHandShakeEnd);
        data.put(getJsonKey("requestStartTime"), requestStartTime);
        data.put(getJsonKey("requestEndTime"), requestEndTime);
        data.put(getJsonKey("firstPackageTime"), firstPackageTime);
        data.put(getJsonKey("responseStartTime"), responseStartTime);
        data.put(getJsonKey("responseEndTime"), responseEndTime);
        data.put(getJsonKey("finishHeadersTime"), finishHeadersTime);
        data.put(getJsonKey("readEndTime"), readEndTime);
        data.put(getJsonKey("dnsNumber"), dnsNumber);
        data.put(getJsonKey("dnsFailNumber"), dnsFailNumber);
        data.put(getJsonKey("sendBytes"), sendBytes);
        data.put(getJsonKey("receivedBytes"), receivedBytes);

        // Recurses into the redirect's own state, so a chain of redirects becomes nested objects,
        // one level per hop.
        if (null != redirectionState) {
            data.put(getJsonKey("redirection"), redirectionState.toJSONObject());
        }

        // Headers are copied entry by entry into a nested object. An empty map leaves the key out
        // entirely rather than writing an empty object.
        if (requestHeaders.size() > 0) {
            JSONObject requestHeadersJson = new JSONObject();
            Iterator<Map.Entry<String, String>> iterator = requestHeaders.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                requestHeadersJson.put(entry.getKey(), entry.getValue());
            }
            data.put(getJsonKey("requestHeaders"), requestHeadersJson);
        }
        if (responseHeaders.size() > 0) {
            JSONObject responseHeadersJson = new JSONObject();
            Iterator<Map.Entry<String, String>> iterator = responseHeaders.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                responseHeadersJson.put(entry.getKey(), entry.getValue());
            }
            data.put(getJsonKey("responseHeaders"), responseHeadersJson);
        }

        data.put(getJsonKey("useHttpDns"), httpDns);
        data.put(getJsonKey("dnsServer"), dnsServer);
        data.put(getJsonKey("serverIP"), serverIP);
        data.put(getJsonKey("useProxy"), httpProxy);
        data.put(getJsonKey("processId"), processId);
        data.put(getJsonKey("networkIndex"), networkIndex);

        if (errorIndex > 0) {
            data.put(getJsonKey("errorIndex"), errorIndex);
        }

        // The array is attached only when there is at least one DNS server IP, so an empty list
        // produces no key.
        JSONArray array;
        array = new JSONArray();
        if (dnsServerIps.size() > 0) {
            for (String ip : dnsServerIps) {
                array.put(ip);
            }
            data.put(getJsonKey("dnsServerIps"), array);
        }
        if (protocolVersion != null) {
            data.put(getJsonKey("protocolVersion"), protocolVersion);
        }
        data.put(getJsonKey("ssid"), ssid);
        data.put(getJsonKey("bssid"), bssid);

        data.put(getJsonKey("useVPN"), useVPN);

        if (samplePercent > 0) {
            data.put(getJsonKey("samplingRate"), samplePercent);
        }

        data.put(getJsonKey("clientIp"), clientIp);

        // HTTP-DNS details are reported only when httpDns is true. Within that, the type with its
        // optional cname and vendor needs a non-negative httpdnsType. The client IP and line are
        // written only when the client IP is non-null.
        if (httpDns) {

            if (httpdnsType >= 0) {
                data.put(getJsonKey("httpdnsType"), httpdnsType);
                if (cname != null) {
                    data.put(getJsonKey("cname"), cname);
                }
                if (vendor != null) {
                    data.put(getJsonKey("vendor"), vendor);
                }
            }

            if (httpdnsClientIp != null) {
                data.put(getJsonKey("httpdnsClientIp"), httpdnsClientIp);
                data.put(getJsonKey("httpdnsClientLine"), httpdnsClientCline);
            }
        }

        data.put(getJsonKey("httpLibrary"), httpLibrary);
        if (errorCallStack != null) {
            data.put(getJsonKey("errorCallStack"), errorCallStack);
        }

        // Other libraries omit connected. The null check comes first because equals is called on
        // httpLibrary itself.
        if (httpLibrary != null && (httpLibrary.equals("okhttp3") || httpLibrary.equals("okhttp2"))) {

            data.put(getJsonKey("connected"), this.connected);
        }
        data.put(getJsonKey("isConnectionReuse"), this.isConnectionReuse);
        // Signal strength is read at serialization time, so it reflects the moment toJSONObject
        // runs, not when the request ran.
        data.put(getJsonKey("signalStrength"), MamSignalStrengthManager.getInstance().getSignalStrength());
        return data;
    }


    public void setNetwork(int network) {
        this.network = network;
    }

    /**
     * Reported only when non-null.
     */
    public void setUnknownNetwork(String unknownNetwork) {
        this.unknownNetwork = unknownNetwork;
    }

    /**
     * Reported only when non-empty, as judged by TextUtils.isEmpty.
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUseVPN(boolean useVPN) {
        this.useVPN = useVPN;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    /**
     * Overrides the URL taken from the Builder on this state only; the Builder's url is unchanged.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
