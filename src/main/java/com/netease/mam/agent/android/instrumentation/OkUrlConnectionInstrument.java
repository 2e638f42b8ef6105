/*
 * Replacement for OkUrlFactory.open that, once the agent is started, resolves the URL's host
 * through the configured Dns and times that lookup. It returns the original connection wrapped
 * together with one extra connection per resolved IP. Each extra connection targets the IP URL
 * built by HttpInstrumentation.httpDns but sends the original host in the Host header; for HTTPS
 * its hostname verifier is also wrapped and told the original host. Schemes other than http and
 * https, or an https URL whose connection is not an HttpsURLConnection, get the unwrapped
 * connection.
 */
package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.http.HttpURLConnectionExtension;
import com.netease.mam.agent.http.HttpsHostnameVerifier;
import com.netease.mam.agent.http.HttpsURLConnectionExtension;
import com.netease.mam.agent.util.TimeUtil;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class OkUrlConnectionInstrument {

    private static ThreadLocal<Long> dnsTime = new ThreadLocal<Long>();

    @ReplaceCallSite(scope = "com/squareup/okhttp/OkUrlFactory")
    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        if (!AgentConfig.isStarted()) {
            return okUrlFactory.open(url);
        }
        HttpURLConnection connection = okUrlFactory.open(url);
        String host = url.getHost();
        String scheme = url.getProtocol();
        List<String> newIPs = null;
        long startTime = TimeUtil.getUptimeMillis();
        // With no agent or no configured Dns, newIPs stays null, no extra connections are made,
        // and the recorded lookup time is about zero.
        if (MamAgent.get() != null && MamAgent.get().getConfig().getDns() != null) {
            newIPs = MamAgent.get().getConfig().getDns().lookup(host);
        }
        long dnsLookTime = TimeUtil.getUptimeMillis() - startTime;
        // Uptime millis spent in the lookup, stored per thread and read back for the wrapper.
        dnsTime.set(dnsLookTime);

        if (scheme.equals("http")) {
            List<HttpURLConnection> newConnection = new ArrayList<HttpURLConnection>();
            if (newIPs != null) {
                for (String ip : newIPs) {
                    URL newUrl = HttpInstrumentation.httpDns(url, ip);
                    // IPs for which httpDns returns null are skipped.
                    if (newUrl != null) {
                        HttpURLConnection tempConnection = okUrlFactory.open(newUrl);
                        tempConnection.setRequestProperty("Host", url.getHost());
                        newConnection.add(tempConnection);
                    }
                }
            }
            return new HttpURLConnectionExtension(connection, newConnection, dnsTime.get());
        } else if (scheme.equals("https") && connection instanceof HttpsURLConnection) {
            List<HttpsURLConnection> newConnection = new ArrayList<HttpsURLConnection>();
            if (newIPs != null) {
                for (String ip : newIPs) {
                    URL newUrl = HttpInstrumentation.httpDns(url, ip);
                    if (newUrl != null) {
                        HttpsURLConnection tempConnection = (HttpsURLConnection) okUrlFactory.open(newUrl);
                        tempConnection.setRequestProperty("Host", url.getHost());
                        // The original verifier is wrapped and then given the original host, so a
                        // certificate for that host can still be checked although the connection
                        // goes to an IP.
                        tempConnection.setHostnameVerifier(new HttpsHostnameVerifier(tempConnection.getHostnameVerifier()));
                        ((HttpsHostnameVerifier) tempConnection.getHostnameVerifier()).addHost(url.getHost());
                        newConnection.add(tempConnection);
                    }
                }
            }
            return new HttpsURLConnectionExtension((HttpsURLConnection) connection, newConnection, dnsTime.get());
        }
        return connection;
    }
}
