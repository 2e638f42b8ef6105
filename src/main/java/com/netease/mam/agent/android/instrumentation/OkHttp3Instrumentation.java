/*
 * Call-site replacements for OkHttp 3 that add the agent's monitoring to clients and calls once
 * AgentConfig reports the agent started, and otherwise behave like the plain OkHttp calls.
 * Depending on the agent config, build either wraps the builder's existing event listener factory
 * in MamMuliEventListener, reading that factory by reflection, or adds the shared request and
 * redirect interceptors. init routes no-argument client creation through build.
 */
package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.http.okhttp3.MamAbstractEventListener;
import com.netease.mam.agent.http.okhttp3.MamMuliEventListener;
import com.netease.mam.agent.http.okhttp3.Okhttp3Interceptor;
import com.netease.mam.agent.http.okhttp3.Okhttp3RedirectNetworkInterceptor;
import com.netease.mam.agent.util.Logger2;

import java.lang.reflect.Field;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttp3Instrumentation {
    private static Okhttp3Interceptor sOkhttp3Interceptor = new Okhttp3Interceptor();
    private static Okhttp3RedirectNetworkInterceptor sOkhttp3RedirectInterceptor = new Okhttp3RedirectNetworkInterceptor();

    @ReplaceCallSite
    public static Call newCall(OkHttpClient okHttpClient, Request request) {
        if (!AgentConfig.isStarted()) {
            return okHttpClient.newCall(request);
        }

        Proxy proxy = okHttpClient.proxy();
        // Requests on a client with a real proxy get a "napm-useproxy: true" header; a null proxy
        // or Proxy.NO_PROXY leaves the request unchanged.
        if (proxy != null && !proxy.equals(Proxy.NO_PROXY)) {
            request = request.newBuilder()
                    .addHeader("napm-useproxy", "true")
                    .build();
        }
        return okHttpClient.newCall(request);
    }

    @ReplaceCallSite
    public static OkHttpClient build(OkHttpClient.Builder builder) {
        if (!AgentConfig.isStarted()) {
            return builder.build();
        }

        OkHttpClient client = null;
        if (MamAgent.get().getConfig().isHookEventListener()) {
            EventListener.Factory eventListenerFactory = provideEventListener(builder);
            // Skipped when the current factory already yields a MamAbstractEventListener, so
            // building the same builder twice does not wrap the listener twice.
            if (isNeedAddEventListener(eventListenerFactory)) {
                builder.eventListener(new MamMuliEventListener(eventListenerFactory));
            }
        } else if (!builder.interceptors().contains(sOkhttp3Interceptor)) {
            builder.addInterceptor(sOkhttp3Interceptor);
            builder.addNetworkInterceptor(sOkhttp3RedirectInterceptor);
        }

        client = builder.build();
        return client;
    }

    @ReplaceCallSite
    public static okhttp3.OkHttpClient init() {
        OkHttpClient.Builder builders = new OkHttpClient.Builder();
        return build(builders);
    }

    private static EventListener.Factory provideEventListener(OkHttpClient.Builder builder)
    {
        if (builder == null) {
            return null;
        }

        try
        {
            // Reads the builder's private field holding the current factory. Any failure is logged
            // and gives null, which isNeedAddEventListener treats as needing the agent's listener.
            Field field = okhttp3.OkHttpClient.Builder.class.getDeclaredField("eventListenerFactory");
            field.setAccessible(true);
            return (EventListener.Factory)field.get(builder);
        }
        catch (NoSuchFieldException e)
        {
            Logger2.logWarning("provideEventListener NoSuchFieldException :" + e.toString());
        }
        catch (IllegalAccessException e)
        {
            Logger2.logWarning("provideEventListener IllegalAccessException :" + e.toString());
        }
        catch (Exception e)
        {
            Logger2.logWarning("provideEventListener Exception :" + e.toString());
        }
        return null;
    }

    private static boolean isNeedAddEventListener(EventListener.Factory factory)
    {
        if (factory == null) {
            return true;
        }

        // A listener is created with a null Call only to inspect its type.
        EventListener eventListener = factory.create(null);
        if (eventListener instanceof MamAbstractEventListener)
        {
            return false;
        }
        return true;
    }
}
