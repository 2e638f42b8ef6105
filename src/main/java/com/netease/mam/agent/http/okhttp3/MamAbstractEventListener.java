/*
 * Maps OkHttp's EventListener callbacks onto a per-call tracing record that a subclass supplies
 * through record(call). Each override fetches the record, does nothing when it is null, and passes
 * on only the values the record takes, reducing socket addresses to IP strings and protocols to
 * their text. No state is kept here; which record belongs to which call, and when it is dropped,
 * is left to the subclass.
 */
package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.tracer.ITracerRecord;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hands each OkHttp event of a call to that call's record; a call without one is not traced.
 */
public abstract class MamAbstractEventListener extends EventListener {

    /**
     * Looked up once for every event, so a subclass can decide call by call whether tracing
     * happens; returning null turns that event into a no-op.
     */
    protected abstract ITracerRecord record(Call call);

    /**
     * Returns null when the address is missing or unresolved, for example an InetSocketAddress
     * built from a host name alone, so the record gets null instead of an exception.
     */
    private static String ip(InetSocketAddress address) {
        return address == null || address.getAddress() == null ? null : address.getAddress().getHostAddress();
    }

    @Override
    public void callStart(Call call) {
        ITracerRecord record = record(call);
        if (record != null) record.callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        ITracerRecord record = record(call);
        if (record != null) record.dnsStart(domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        ITracerRecord record = record(call);
        // The domain name is not passed on; the record receives only the resolved address list.
        if (record != null) record.dnsEnd(inetAddressList);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        ITracerRecord record = record(call);
        if (record != null) record.connectStart(inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        ITracerRecord record = record(call);
        if (record != null) record.secureConnectStart();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        ITracerRecord record = record(call);
        if (record != null) record.secureConnectEnd();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        ITracerRecord record = record(call);
        // The protocol is sent as its text form, such as "h2" or "http/1.1", or as null when
        // OkHttp gives none.
        if (record != null) record.connectEnd(protocol == null ? null : protocol.toString(), ip(inetSocketAddress));
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        ITracerRecord record = record(call);
        // The exception is not passed on; only the IP of the failed attempt reaches the record.
        if (record != null) record.connectFailed(ip(inetSocketAddress));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        ITracerRecord record = record(call);
        // Takes the IP from the connection's route, so a pooled connection, for which OkHttp fires
        // no connect events, still reports an address.
        if (record != null) record.connectionAcquired(ip(connection.route().socketAddress()));
    }

    @Override
    public void requestHeadersStart(Call call) {
        ITracerRecord record = record(call);
        if (record != null) record.requestHeaderStart();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        ITracerRecord record = record(call);
        if (record != null) record.requestHeaderEnd(request);
    }

    @Override
    public void requestBodyStart(Call call) {
        ITracerRecord record = record(call);
        if (record != null) record.requestBodyStart();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        ITracerRecord record = record(call);
        if (record != null) record.requestBodyEnd(byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        ITracerRecord record = record(call);
        if (record != null) record.responseHeadersStart();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        ITracerRecord record = record(call);
        if (record != null) record.responseHeadersEnd(response);
    }

    @Override
    public void responseBodyStart(Call call) {
        ITracerRecord record = record(call);
        if (record != null) record.responseBodyStart();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        ITracerRecord record = record(call);
        if (record != null) record.responseBodyEnd(byteCount);
    }

    @Override
    public void callEnd(Call call) {
        ITracerRecord record = record(call);
        if (record != null) record.callEnd(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        ITracerRecord record = record(call);
        // Unlike the other failure callback, the record receives both the call and the exception
        // here.
        if (record != null) record.callFailed(call, ioe);
    }
}
