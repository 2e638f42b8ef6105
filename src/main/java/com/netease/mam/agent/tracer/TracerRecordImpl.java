/*
 * Records the timing and metadata of one OkHttp call into a TransactionState.Builder as the call's
 * lifecycle events arrive. It also keeps a parallel text log, where each event line carries its
 * offset in milliseconds from the fetch start that callStart sets. Every callback other than
 * callStart does nothing when the builder is null. The domain field holds the last host or IP
 * passed by dnsStart, connectEnd, connectFailed or connectionAcquired. When callEnd, callFailed or
 * exception fires, reportTracerInfo settles the final host, rewrites the recorded URL to it, logs
 * the whole trace and passes the built state to Tracer.
 */
package com.netease.mam.agent.tracer;

import android.text.TextUtils;

import com.netease.mam.agent.instrumentation.JNIEventBridge;
import com.netease.mam.agent.util.Logger2;
import com.netease.mam.agent.util.NetworkProxyUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Set;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.Transmitter;

import org.json.JSONException;
import org.json.JSONObject;

public class TracerRecordImpl implements ITracerRecord {
    private static final String TAG = "OKHttpTracer";

    private static final String LINE = "\n";
    private static final String MS = "ms,";
    private static final String CALL_START = "0ms-----------call start : ";

    /**
     * Collects every measurement for the call; all callbacks share it, and reportTracerInfo builds
     * it.
     */
    private TransactionState.Builder builder;
    /**
     * Accumulates one line per event and is written out whole by reportTracerInfo; nothing in this
     * class clears it.
     */
    private StringBuilder mLogMsg = new StringBuilder();
    /**
     * Fallback host for getRightDomain. Each connect-phase event overwrites it, so the last one
     * before the report wins.
     */
    private String domain;

    /**
     * Name of the private field read from okhttp3.RealCall to reach the call's Transmitter and,
     * through it, the current connection.
     */
    private static final String RETRY_FIELD = "transmitter";
    private static final String REAL_CALL_CLAZZ = "okhttp3.RealCall";

    public TracerRecordImpl(TransactionState.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void callStart(Call call) {
        String url = null;
        if (builder != null && call != null) {
            // The request's hash code ties this record to its request. fetchStart also starts the
            // clock that appendLog later measures against.
            int hashCode = call.request().hashCode();
            HttpUrl httpUrl = call.request().url();
            url = httpUrl != null ? httpUrl.toString() : null;
            builder.fetchStart();
            builder.hashCode(hashCode);
            builder.setHttpLibrary("okhttp3");
            builder.url(url);
        }

        // Written even with a null builder or call; in that case the url part prints as the text
        // null.
        mLogMsg.append("  ").append(LINE).append(CALL_START).append(url).append(" call : ").append(call).append("-----------").append(LINE);
    }

    @Override
    public void dnsStart(String domain) {
        if (builder != null) {
            builder.dnsStart();
            this.domain = domain;
            appendLog("dnsStart");
        }
    }

    @Override
    public void dnsEnd(List<InetAddress> inetAddressList) {
        if (builder != null) {
            builder.dnsTime();
            // A null or empty DNS result keeps the previously collected IPs. Otherwise the list is
            // replaced with one entry per returned address.
            if (inetAddressList != null && inetAddressList.size() > 0) {
                builder.clearIp();
                for (InetAddress inetAddress : inetAddressList) {
                    String ipAddress = inetAddress.getHostAddress();
                    builder.ip(ipAddress);
                }
            }
            appendLog("dnsEnd, dns result " + builder.getIps());
        }
    }

    @Override
    public void connectStart(InetSocketAddress inetSocketAddress, Proxy proxy) {
        if (builder != null) {
            // Each connect attempt clears the connected flag and resets the descriptor to -1;
            // callEnd later sets connected back to true.
            builder.setConnected(false);
            builder.tcpConnectStart();
            builder.connectFd(-1);

            // The server IP is taken only from a resolved address, and only while
            // Tracer.hasTcpServerIp() is false. The same IP is also handed to JNIEventBridge.
            if (inetSocketAddress != null
                    && !inetSocketAddress.isUnresolved()
                    && !Tracer.hasTcpServerIp()) {

                String serverIp = inetSocketAddress.getAddress().getHostAddress();
                builder.serverIP(serverIp);
                JNIEventBridge.mayAddIp(serverIp);
            }

            if (proxy != null) {
                // Only an HTTP-type proxy counts as true; SOCKS or DIRECT passes false to
                // NetworkProxyUtil.shouldUseProxy, and its result is what gets stored.
                boolean isHttpProxy = Proxy.Type.HTTP.equals(proxy.type());
                builder.httpProxy(NetworkProxyUtil.shouldUseProxy(isHttpProxy));
            }

            appendLog("connectStart  socket ip : " + builder.getServerIP());
        }
    }

    @Override
    public void secureConnectStart() {
        if (builder != null) {
            builder.sslHandShakeBegin();
            appendLog("secureConnectStart");
        }
    }

    @Override
    public void secureConnectEnd() {
        if (builder != null) {
            builder.sslHandShakeEnd();
            appendLog("secureConnectEnd");
        }
    }

    @Override
    public void connectEnd(String httpVersion, String domain) {
        if (builder != null) {
            builder.tcpConnectEnd();
            builder.protocolVersion(httpVersion);
            this.domain = domain;
            appendLog("connectEnd");
        }
    }

    @Override
    public void connectFailed(String serverIp) {
        if (builder != null) {
            // On failure, the attempted server IP becomes the fallback domain used in the report.
            this.domain = serverIp;
            appendLog("connectFailed");

        }
    }

    @Override
    public void connectionAcquired(String serverIp) {
        if (builder != null) {
            builder.setConnectionAcquireTime(System.currentTimeMillis());
            this.domain = serverIp;
            appendLog("connectionAcquired");
        }
    }

    @Override
    public void exception(Call call, Exception e) {
        if (builder != null) {
            builder.exception(e);
            // The request headers are copied here as well, because a call that fails early may
            // never reach requestHeaderEnd. call must be non-null at this point.
            setRequestHeader(call.request());
            reportTracerInfo(call);
        }
    }

    @Override
    public void connectionReuse() {
        if (builder == null) {
            return;
        }

        // 连接是否服用
        if (builder.getDnsTime() == 0 && builder.getTcpConnectTime() == 0) {
            builder.setConnectionReuse(true);
        }
    }

    @Override
    public void requestHeaderStart() {
        if (builder != null) {
            builder.requestStart();
            appendLog("requestHeaderStart");
        }
    }

    @Override
    public void requestHeaderEnd(Request request) {
        if (builder != null) {
            builder.setRequestHeaderEndTime(System.currentTimeMillis());
            appendLog("requestHeaderEnd");
            setRequestHeader(request);
        }
    }

    @Override
    public void requestBodyStart() {
        if (builder != null) {
            builder.setRequestBodyStart(System.currentTimeMillis());
            appendLog("requestBodyStart");
        }
    }

    @Override
    public void requestBodyEnd(long sendBytes) {
        if (builder != null) {
            builder.requestEnd();
            appendLog("requestBodyEnd");
            builder.sendBytes(sendBytes);
        }
    }

    @Override
    public void responseHeadersStart() {
        if (builder != null) {
            // When requestBodyEnd never ran, as for a request without a body, the request phase is
            // closed here so that it ends before the first response byte.
            if (builder.getRequestEndTime() == 0)
                builder.requestEnd();

            builder.firstPackage();
            appendLog("responseHeadersStart");
        }
    }

    @Override
    public void responseHeadersEnd(Response response) {
        if (builder != null) {
            builder.finishHeaders();
            if (response != null) {
                int responseCode = response.code();
                appendLog("requestHeadersEnd , code : " + responseCode);

                builder.statusCode(responseCode);

                Headers headers = response.headers();
                if (headers != null) {
                    Set<String> keySet = headers.names();
                    // Headers.get returns the last value for a name, so a repeated header keeps
                    // only its final value in the builder.
                    for (String header : keySet) {
                        builder.responseHeader(header, headers.get(header));
                    }
                }
            }
        }
    }

    @Override
    public void responseBodyStart() {
        if (builder != null) {
            builder.setResponseBodyStart(System.currentTimeMillis());
            appendLog("responseBodyStart");
        }
    }

    @Override
    public void responseBodyEnd(long bytesRead) {
        if (builder != null) {
            builder.responseEnd();
            appendLog("responseBodyEnd");
            builder.receivedBytes(bytesRead);
        }
    }

    @Override
    public void callEnd(Call call) {
        if (builder != null) {
            // 连接是否可用
            builder.setConnected(true);
            connectionReuse();
            appendLog("callEnd");
            // readEnd is stamped before reportTracerInfo, so its value is part of the state that
            // gets built.
            builder.readEnd();
            reportTracerInfo(call);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if (builder != null) {
            builder.exception(ioe);
            appendLog("callFailed");
            reportTracerInfo(call);
        }
    }

    private void reportTracerInfo(Call call) {
        // The final host must be known before building, because verifyUrl may rewrite the
        // builder's URL.
        String domain = getRightDomain(call);
        verifyUrl(domain);
        String jsonStr = null;
        try {
            // A serialization failure only leaves jsonStr null; the log still prints "null" for
            // it, and the state is still passed to Tracer.
            JSONObject jsonObject = builder.build().toJSONObject();
            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            Logger2.logWarning("reportTracerInfo JSONException : " + e.toString());
        } catch (Exception e) {
            Logger2.logWarning("reportTracerInfo Exception : " + e.toString());
        }

        mLogMsg.append("connectionReuse : ").append(builder.isConnectionReuse()).append(LINE)
                .append("exception : ").append(builder.getException()).append(LINE)
                .append("call : ").append(call).append(LINE)
                .append("tracer info : ").append(jsonStr).append(LINE)
                .append("----------------------------------------------");

        Logger2.logTagged(TAG, mLogMsg.toString());
        // build() runs a second time here, and its result is the state Tracer stores.
        Tracer.addState(builder.build());
    }

    private void appendLog(String msg) {
        // The offset is relative to the fetch start recorded by callStart. For example, a fetch
        // start of 1000 and a current time of 1045 give the line "45ms,dnsStart".
        long startTime = builder.getFetchStartTime();
        long current = System.currentTimeMillis();
        String logStr = (current - startTime) + MS + msg;
        mLogMsg.append(logStr).append(LINE);
    }

    private void verifyUrl(String newHost) {
        if (!TextUtils.isEmpty(newHost)) {
            String originalUrl = builder.getUrl();
            try {
                URL url = new URL(originalUrl);
                String originalHost = url.getHost();
                if (!newHost.equals(originalHost)) {
                    String newUrl = originalUrl.replaceAll(originalHost, newHost);
                    Logger2.logMessage("verifyUrl replace originalUrl : " + originalUrl + " with newUrl : " + newUrl);
                    builder.url(newUrl);
                }
            } catch (MalformedURLException e) {
                Logger2.logWarning("verifyUrl MalformedURLException : " + e.toString());
            } catch (Exception e) {
                Logger2.logWarning("verifyUrl Exception : " + e.toString());
            }
        }
    }

    /**
     * Prefers the host of the address of the connection held by the call, which can differ from
     * the request URL, for example after a follow-up. It falls back to the last domain or IP
     * recorded by the connect events.
     */
    private String getRightDomain(Call call) {
        String domainFromCall = getDomainFromCall(call);
        // Logged even when null, so the log shows whether the reflective lookup found a host.
        Logger2.logMessage("getDomainFromCall : " + domainFromCall);
        if (!TextUtils.isEmpty(domainFromCall)) {
            return domainFromCall;
        }

        return domain;
    }

    private String getDomainFromCall(Call call) {
        try {
            // Each hop (transmitter, connection, route address, URL) may be null, and any null
            // ends in null. Any exception, including a reflection failure, is logged and also
            // gives null.
            Transmitter transmitter = getRetryAndFollowUpInterceptor(call);
            if (transmitter == null) {
                return null;
            }

            RealConnection connection = transmitter.connection;
            if (connection == null) {
                return null;
            }

            Address address = connection.route().address();
            if (address == null) {
                return null;
            }

            HttpUrl httpUrl = address.url();
            if (httpUrl == null) {
                return null;
            }
            return httpUrl.host();
        } catch (Exception e) {
            Logger2.logWarning("getDomainFromCall Exception : " + e.toString());
        }
        return null;
    }

    /**
     * Reads the private transmitter field of okhttp3.RealCall by reflection, so it depends on that
     * class and field name. A missing class or field throws, and the caller catches and logs it.
     */
    private Transmitter getRetryAndFollowUpInterceptor(Call call) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        if (call == null) {
            return null;
        }

        // The class is loaded by name and the field is looked up again on every call; nothing is
        // cached.
        Class<?> realCallClazz = Class.forName(REAL_CALL_CLAZZ);
        Field retry = realCallClazz.getDeclaredField(RETRY_FIELD);
        retry.setAccessible(true);
        return (Transmitter) retry.get(call);
    }

    private void setRequestHeader(Request request) {
        // As with the response headers, each name keeps only its last value.
        if (request != null && request.headers() != null) {
            Headers headers = request.headers();
            Set<String> keySet = headers.names();
            for (String header : keySet) {
                builder.requestHeader(header, headers.get(header));
            }
        }
    }
}
