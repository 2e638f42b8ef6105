/*
 * Acts as the single EventListener on a client, sending each event first to a TracerRecordImpl
 * kept for that call and then to a listener for that call made by the app's factory. Both maps are
 * keyed by Call and filled on the first event for a call; both entries are removed on callEnd or
 * callFailed. An event that arrives after that removal creates fresh entries through the same
 * lookups, and these stay until another terminal event.
 */
package com.netease.mam.agent.http.okhttp3;

import com.netease.mam.agent.tracer.ITracerRecord;
import com.netease.mam.agent.tracer.TracerRecordImpl;
import com.netease.mam.agent.tracer.TransactionState;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The client's one event listener while the agent hooks events: each call gets its own record,
 * and the listener the app set, made by its factory, still hears every event.
 */
public class MamMuliEventListener extends MamAbstractEventListener {
    /**
     * May be null, in which case every call's delegate is EventListener.NONE.
     */
    private final EventListener.Factory factory;
    /**
     * Concurrent maps, since OkHttp can fire events for different calls on different threads.
     */
    private final Map<Call, ITracerRecord> records = new ConcurrentHashMap<Call, ITracerRecord>();
    private final Map<Call, EventListener> listeners = new ConcurrentHashMap<Call, EventListener>();

    public MamMuliEventListener(EventListener.Factory factory) {
        this.factory = factory;
    }

    @Override
    protected ITracerRecord record(Call call) {
        ITracerRecord record = records.get(call);
        if (record == null) {
            record = new TracerRecordImpl(new TransactionState.Builder());
            records.put(call, record);
        }
        return record;
    }

    /**
     * Creates the app's listener for a call once while its entry exists, so every event of that
     * call reaches the same instance, as it would if OkHttp used the factory directly.
     */
    private EventListener delegate(Call call) {
        EventListener listener = listeners.get(call);
        if (listener == null) {
            listener = factory == null ? EventListener.NONE : factory.create(call);
            listeners.put(call, listener);
        }
        return listener;
    }

    @Override
    public void callStart(Call call) {
        // The record is updated before the app's listener runs, so an exception from the record
        // keeps the app's listener from hearing the event.
        super.callStart(call);
        delegate(call).callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        delegate(call).dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        delegate(call).dnsEnd(call, domainName, inetAddressList);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        delegate(call).connectStart(call, inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        delegate(call).secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        delegate(call).secureConnectEnd(call, handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        delegate(call).connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        delegate(call).connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        delegate(call).connectionAcquired(call, connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        delegate(call).requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        delegate(call).requestHeadersEnd(call, request);
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        delegate(call).requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        delegate(call).requestBodyEnd(call, byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        delegate(call).responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        delegate(call).responseHeadersEnd(call, response);
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        delegate(call).responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        delegate(call).responseBodyEnd(call, byteCount);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        delegate(call).callEnd(call);
        // Removal follows both notifications, so neither lookup above re-creates an entry; without
        // it both maps would keep every finished call.
        listeners.remove(call);
        records.remove(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        delegate(call).callFailed(call, ioe);
        // A failed call is cleared in the same way, so either terminal event ends the tracking of
        // that call.
        listeners.remove(call);
        records.remove(call);
    }
}
