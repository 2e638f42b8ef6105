/*
 * Declares the callbacks that record the phases of one OkHttp call. These phases are call start,
 * end and failure, DNS lookup, TCP and TLS connection setup or reuse, request header and body
 * writes, and response header and body reads. Each callback receives the values known at that
 * phase, such as the addresses, the Request or Response, or byte counts.
 */
package com.netease.mam.agent.tracer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public interface ITracerRecord {
    void connectStart(InetSocketAddress address, Proxy proxy);

    void connectEnd(String ip, String protocol);

    void connectFailed(String ip);

    void connectionAcquired(String ip);

    void connectionReuse();

    void dnsStart(String domainName);

    void dnsEnd(List<InetAddress> addresses);

    void requestHeaderStart();

    void requestBodyStart();

    void requestHeaderEnd(Request request);

    void requestBodyEnd(long byteCount);

    void callStart(Call call);

    void callEnd(Call call);

    void callFailed(Call call, IOException e);

    /**
     * Unlike callFailed, this takes any Exception, not only an IOException.
     */
    void exception(Call call, Exception e);

    void responseHeadersEnd(Response response);

    void responseHeadersStart();

    void responseBodyStart();

    void responseBodyEnd(long byteCount);

    void secureConnectStart();

    void secureConnectEnd();
}
