package com.netease.mam.agent.android.instrumentation;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.http.HttpURLConnectionExtension;
import com.netease.mam.agent.http.HttpsHostnameVerifier;
import com.netease.mam.agent.http.HttpsURLConnectionExtension;
import com.netease.mam.agent.http.apache.ApmRedirectHandlerWrapper;
import com.netease.mam.agent.http.apache.HttpRequestEntityImpl;
import com.netease.mam.agent.http.apache.HttpResponseEntityImpl;
import com.netease.mam.agent.tracer.Tracer;
import com.netease.mam.agent.util.TimeUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Call-site replacements for URL.openConnection and the Apache client's execute; when the agent
 * has not started, each falls through to the plain call.
 */
public class HttpInstrumentation {

    /**
     * Wraps the connection so its timings are traced; with the app's Dns set, a connection to
     * each IP it gives is prepared too, carrying the original Host header.
     */
    @ReplaceCallSite(scope = "java/net/URL")
    public static URLConnection openConnection(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        // Non-HTTP connections, such as file or jar URLs, and calls before the agent starts get
        // the plain connection.
        if (!AgentConfig.isStarted() || !(connection instanceof HttpURLConnection)) {
            return connection;
        }
        List<String> ips = null;
        // dnsTime is in uptime milliseconds and stays near 0 when no Dns is set, since only the
        // lookup sits between the two readings.
        long start = TimeUtil.getUptimeMillis();
        if (MamAgent.get().getConfig().getDns() != null) {
            ips = MamAgent.get().getConfig().getDns().lookup(url.getHost());
        }
        long dnsTime = TimeUtil.getUptimeMillis() - start;
        // HTTPS is checked first because HttpsURLConnection is itself an HttpURLConnection and
        // would otherwise take the plain branch.
        if (connection instanceof HttpsURLConnection) {
            List<HttpsURLConnection> others = new ArrayList<HttpsURLConnection>();
            for (URL ipUrl : ipUrls(url, ips)) {
                HttpsURLConnection other = (HttpsURLConnection) ipUrl.openConnection();
                // The IP connection still sends the original host name, so the server routes the
                // request as if the name had been used.
                other.setRequestProperty("Host", url.getHost());
                // The IP connection's own verifier is wrapped and given the original host, because
                // the certificate carries the host name, not the IP.
                HttpsHostnameVerifier verifier = new HttpsHostnameVerifier(other.getHostnameVerifier());
                verifier.addHost(url.getHost());
                other.setHostnameVerifier(verifier);
                others.add(other);
            }
            // The real connection stays first; the IP connections are only opened here, since
            // openConnection does not connect.
            return new HttpsURLConnectionExtension((HttpsURLConnection) connection, others, dnsTime);
        }
        List<HttpURLConnection> others = new ArrayList<HttpURLConnection>();
        for (URL ipUrl : ipUrls(url, ips)) {
            HttpURLConnection other = (HttpURLConnection) ipUrl.openConnection();
            other.setRequestProperty("Host", url.getHost());
            others.add(other);
        }
        return new HttpURLConnectionExtension((HttpURLConnection) connection, others, dnsTime);
    }

    /**
     * A null or empty lookup result gives an empty list, and any IP that makes no URL is skipped.
     */
    private static List<URL> ipUrls(URL url, List<String> ips) {
        List<URL> urls = new ArrayList<URL>();
        if (ips != null) {
            for (String ip : ips) {
                URL ipUrl = httpDns(url, ip);
                if (ipUrl != null) {
                    urls.add(ipUrl);
                }
            }
        }
        return urls;
    }

    /**
     * The same URL with the host replaced by the IP, or null when that makes no URL.
     */
    public static URL httpDns(URL url, String ip) {
        try {
            // Protocol, port and file (path plus query) are kept. A URL without an explicit port
            // has getPort -1, so the new URL uses the default port as well.
            return new URL(url.getProtocol(), ip, url.getPort(), url.getFile());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Traces the post: the request entity counts the bytes sent, a followed 301 or 302 starts a
     * new fetch, and the response entity reports the read end once its content is consumed.
     */
    @ReplaceCallSite(scope = "org/apache/http/impl/client/DefaultHttpClient")
    public static HttpResponse execute(DefaultHttpClient client, HttpPost post) throws IOException {
        if (!AgentConfig.isStarted()) {
            return client.execute(post);
        }
        // The redirect handler is wrapped before the call, so a redirect the client follows is
        // traced too.
        client.setRedirectHandler(new ApmRedirectHandlerWrapper(client.getRedirectHandler()));
        // The request's hash code keys this fetch in Tracer; it is reported as an "apache" fetch.
        Tracer.fetchStart(post.hashCode(), "apache");
        Tracer.url(post.getURI().toString());
        for (Header header : post.getAllHeaders()) {
            Tracer.requestHeader(header.getName(), header.getValue());
        }
        Tracer.requestStart();
        // With no entity there are no bytes to count, so the request end is reported at once;
        // otherwise the wrapping entity reports it.
        if (post.getEntity() != null) {
            post.setEntity(new HttpRequestEntityImpl(post.getEntity()));
        } else {
            Tracer.requestEnd();
        }
        HttpResponse response;
        try {
            response = client.execute(post);
        } catch (IOException e) {
            Tracer.exception(e);
            throw e;
        }
        Tracer.responseEnd();
        Tracer.status(response.getStatusLine().getStatusCode());
        for (Header header : response.getAllHeaders()) {
            Tracer.responseHeader(header.getName(), header.getValue());
        }
        // With no response entity nothing is left to read, so the read end is reported right away.
        if (response.getEntity() != null) {
            response.setEntity(new HttpResponseEntityImpl(response.getEntity()));
        } else {
            Tracer.readEnd();
        }
        return response;
    }
}
