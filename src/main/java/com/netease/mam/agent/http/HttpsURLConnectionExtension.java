/*
 * Wraps an HTTPS connection so that one request can be sent over several candidate connections
 * while each stage is reported to Tracer. It holds a domain connection plus a list of per-IP
 * connections. Setters copy each setting onto all of them. Any call that opens the connection
 * tries the IP connections in order, drops those that fail with a socket error or timeout, and
 * adopts the first one that succeeds as impl. Once ipConnected is set, or the list is empty, every
 * call goes to impl. Request headers, status, response headers and byte counts go to Tracer, and
 * counting streams report their totals when they finish.
 */
package com.netease.mam.agent.http;

import com.netease.mam.agent.http.io.CountingInputStream;
import com.netease.mam.agent.http.io.CountingOutputStream;
import com.netease.mam.agent.http.io.StreamCompleteEvent;
import com.netease.mam.agent.http.io.StreamCompleteListener;
import com.netease.mam.agent.tracer.ThreadLocalVar;
import com.netease.mam.agent.tracer.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Extends HttpsURLConnection so it can be handed out wherever the platform type is expected; every
 * call is forwarded to impl or to an IP candidate.
 */
public class HttpsURLConnectionExtension extends HttpsURLConnection {

    /**
     * The current delegate. It starts as the domain connection and is replaced by the IP
     * connection that first succeeds, so later getters read from whichever connection actually
     * carried the request.
     */
    private HttpsURLConnection impl;

    /**
     * Candidates tried from index 0. A candidate is removed only after a SocketException or
     * SocketTimeoutException. Never null once constructed, so the loops over it can run without a
     * null check.
     */
    private List<HttpsURLConnection> ipImpls;
    /**
     * Hosts of all IP candidates, captured at construction. It is kept even after candidates are
     * removed from ipImpls, so every attempt still reports the full list.
     */
    private List<String> ipList = new ArrayList<String>();
    /**
     * Stays 0 when no IP candidates were supplied.
     */
    private long dnsTime;

    /**
     * Ensures the received byte count is reported at most once, even when several paths (header
     * reads, stream completion) reach getResponseInfo.
     */
    private boolean gotBytesReceived;

    /**
     * Once true, no further IP candidates are tried and all traffic goes through impl.
     */
    private boolean ipConnected;

    /**
     * ipImpls may be null; dnsTime is kept only when it is not.
     */
    public HttpsURLConnectionExtension(HttpsURLConnection impl, List<HttpsURLConnection> ipImpls, long dnsTime) {
        // The superclass gets the domain URL, but getURL is overridden to return impl's URL, which
        // becomes the IP URL after a switch.
        super(impl.getURL());
        this.impl = impl;
        if (ipImpls != null) {
            this.ipImpls = ipImpls;
            for (HttpsURLConnection httpsURLConnection : ipImpls) {
                ipList.add(httpsURLConnection.getURL().getHost());
            }
            this.dnsTime = dnsTime;
        } else {
            // An empty list makes every fan-out loop and every IP attempt loop do nothing, so the
            // wrapper behaves as a plain traced domain connection.
            this.ipImpls = new ArrayList<HttpsURLConnection>();
        }
        this.gotBytesReceived = false;
        this.ipConnected = false;
    }

    @Override
    public String getCipherSuite() {
        return impl.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return impl.getLocalCertificates();
    }

    /**
     * A peer verification failure is reported to Tracer and then rethrown unchanged to the caller.
     */
    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        Certificate[] certs = null;
        try {
            certs = impl.getServerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            error(e);
            throw e;
        }
        return certs;
    }

    @Override
    public void addRequestProperty(String key, String value) {
        // The header is added to every candidate so that whichever connection ends up sending the
        // request carries the same headers.
        impl.addRequestProperty(key, value);
        for (HttpsURLConnection httpsUrlConnection : ipImpls) {
            httpsUrlConnection.addRequestProperty(key, value);
        }

    }

    /**
     * Marks the read as finished before closing. Only the current delegate is disconnected.
     */
    @Override
    public void disconnect() {
        Tracer.readEnd();
        impl.disconnect();

    }

    @Override
    public boolean usingProxy() {
        return impl.usingProxy();
    }


    /**
     * Tries the IP candidates first, then the domain connection, which is impl. For example, with
     * candidates [A, B]: if A throws SocketException it is removed, then B connects and impl
     * becomes B. Any other IOException, such as a TLS handshake failure, is rethrown at once
     * without trying the domain, and the list is left unchanged, so a later call retries the same
     * first candidate.
     */
    @Override
    public void connect() throws IOException {

        //try ips
        while (!ipConnected && ipImpls.size() > 0) {
            // Each attempt opens its own Tracer fetch, keyed by that candidate's hash code.
            getRequestInfo(ipImpls.get(0));
            try {
                ipImpls.get(0).connect();
                impl = ipImpls.get(0);
                ipConnected = true;
                return;
            } catch (SocketException e) {
                // Handle SocketException
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                // Handle SocketTimeoutException
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                // Handle other IOExceptions
                error(e);
                throw e;
            }
        }

        //try domain
        getRequestInfo();

        try {
            // If impl is an adopted IP connection that is already open, URLConnection.connect
            // ignores the repeated call.
            impl.connect();
        } catch (IOException e) {
            error(e);
            throw e;
        }

    }

    @Override
    public boolean getAllowUserInteraction() {
        return impl.getAllowUserInteraction();
    }

    @Override
    public void setAllowUserInteraction(boolean allowuserinteraction) {
        impl.setAllowUserInteraction(allowuserinteraction);
        for (HttpsURLConnection httpsUrlConnection : ipImpls) {
            httpsUrlConnection.setAllowUserInteraction(allowuserinteraction);
        }
    }


    @Override
    public int getConnectTimeout() {
        return impl.getConnectTimeout();
    }

    @Override
    public void setConnectTimeout(int i) {
        impl.setConnectTimeout(i);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setConnectTimeout(i);
        }
    }

    /**
     * Follows the same candidate-then-domain order as connect. getContentInfo wraps a stream
     * result so its bytes are counted.
     */
    @Override
    public Object getContent() throws IOException {
        Object o = null;

        //try ips
        while (!ipConnected && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                // The whole request runs on the candidate here, so a socket error or timeout at
                // any point during the fetch moves on to the next candidate.
                o = ipImpls.get(0).getContent();
                impl = ipImpls.get(0);
                ipConnected = true;
                return getContentInfo(o);
            } catch (SocketException e) {
                // Handle SocketException
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                // Handle SocketTimeoutException
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                // Handle other IOExceptions
                error(e);
                throw e;
            }
        }

        //try domain
        getRequestInfo();

        try {
            o = impl.getContent();
        } catch(IOException e) {
            error(e);
            throw e;
        }

        return getContentInfo(o);
    }

    /**
     * Same flow as getContent(), passing the accepted content classes through to whichever
     * connection is used.
     */
    @Override
    public Object getContent(Class[] aclass) throws IOException {
        Object o = null;

        //try ips
        while (!ipConnected && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                o = ipImpls.get(0).getContent(aclass);
                impl = ipImpls.get(0);
                ipConnected = true;
                return getContentInfo(o);
            } catch (SocketException e) {
                // Handle SocketException
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                // Handle SocketTimeoutException
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                // Handle other IOExceptions
                error(e);
                throw e;
            }
        }

        //try domain
        getRequestInfo();

        try {
            o = impl.getContent(aclass);
        } catch(IOException e) {
            error(e);
            throw e;
        }

        return getContentInfo(o);

    }

    @Override
    public String getContentEncoding() {
        return impl.getContentEncoding();
    }

    @Override
    public int getContentLength() {

        return impl.getContentLength();
    }

    @Override
    public String getContentType() {

        return impl.getContentType();
    }


    @Override
    public long getDate() {
        return impl.getDate();
    }

    /**
     * There is no retry loop because getErrorStream throws no checked exception. Without an
     * adopted connection, the first candidate is committed to directly, even if it fails.
     */
    @Override
    public InputStream getErrorStream() {
        InputStream is = null;

        //try ips
        if (ipConnected || ipImpls.size() <= 0) {
            getRequestInfo();
            is = impl.getErrorStream();
            if (is != null) {
                // The stream is wrapped so a listener can report the byte count when it is closed
                // or fails.
                CountingInputStream cis = new CountingInputStream(is, true);
                getResponseInfo(cis);
                return cis;
            }
            else {
                // In the already-connected or domain case, a null error stream skips
                // getResponseInfo, so status and headers are not recorded here.
                return null;
            }
        }
        else {
            // The first candidate is adopted unconditionally; no failure check happens in this
            // branch.
            getRequestInfo(ipImpls.get(0));
            is = ipImpls.get(0).getErrorStream();
            impl = ipImpls.get(0);
            ipConnected = true;
            if (is != null) {
                CountingInputStream cis = new CountingInputStream(is, true);
                getResponseInfo(cis);
                return cis;
            }
            else {
                // Status, headers and any known content length are still recorded when there is no
                // error body.
                getResponseInfo(null);
                return null;
            }
        }
    }


    @Override
    public long getHeaderFieldDate(String s, long l) {
        return impl.getHeaderFieldDate(s, l);
    }


    @Override
    public boolean getInstanceFollowRedirects() {
        return impl.getInstanceFollowRedirects();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        impl.setInstanceFollowRedirects(followRedirects);
        for (HttpsURLConnection httpsUrlConnection : ipImpls) {
            httpsUrlConnection.setInstanceFollowRedirects(followRedirects);
        }
    }

    @Override
    public java.security.Permission getPermission() throws IOException {
        return impl.getPermission();
    }

    @Override
    public String getRequestMethod() {
        return impl.getRequestMethod();
    }

    /**
     * The method is applied to impl first, then to each candidate. If one of them throws
     * ProtocolException, those already updated keep the new method, and the exception is reported
     * and rethrown.
     */
    @Override
    public void setRequestMethod(String s) throws ProtocolException {
        try {
            impl.setRequestMethod(s);
            for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
                httpsUrlConnectionExtension.setRequestMethod(s);
            }
        } catch (ProtocolException e) {
            error(e);
            throw e;
        }
    }

    /**
     * Reading the status code opens the connection, so it goes through the same candidate
     * selection. rc starts at 0 but is only returned after a successful read.
     */
    @Override
    public int getResponseCode() throws IOException {
        int rc = 0;

        //try ips
        while (!ipConnected && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                rc = ipImpls.get(0).getResponseCode();
                impl = ipImpls.get(0);
                ipConnected = true;
                // Records status and headers right away; with no stream, the byte count comes from
                // the content length when it is 0 or more.
                getResponseInfo(null);
                return rc;
            } catch (SocketException e) {
                // Handle SocketException
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                // Handle SocketTimeoutException
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                // Handle other IOExceptions
                error(e);
                throw e;
            }
        }

        //try domain
        getRequestInfo();

        try {
            rc = impl.getResponseCode();
        } catch(IOException e) {
            error(e);
            throw e;
        }

        getResponseInfo(null);
        return rc;
    }

    /**
     * Same flow as getResponseCode, returning the status line text instead of the code.
     */
    @Override
    public String getResponseMessage() throws IOException {
        String msg = null;

        //try ips
        while (!ipConnected && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                msg = ipImpls.get(0).getResponseMessage();
                impl = ipImpls.get(0);
                ipConnected = true;
                getResponseInfo(null);
                return msg;
            } catch (SocketException e) {
                // Handle SocketException
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                // Handle SocketTimeoutException
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                // Handle other IOExceptions
                error(e);
                throw e;
            }
        }

        //try domain
        getRequestInfo();

        try {
            msg = impl.getResponseMessage();
        } catch(IOException e) {
            error(e);
            throw e;
        }

        getResponseInfo(null);
        return msg;
    }


    /**
     * The streaming mode is copied to every candidate so that the body is sent the same way
     * whichever connection is adopted.
     */
    @Override
    public void setChunkedStreamingMode(int chunklen) {
        impl.setChunkedStreamingMode(chunklen);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setChunkedStreamingMode(chunklen);
        }
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        impl.setFixedLengthStreamingMode(contentLength);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setFixedLengthStreamingMode(contentLength);
        }

    }

    @Override
    public boolean getDefaultUseCaches() {
        return impl.getDefaultUseCaches();
    }

    @Override
    public void setDefaultUseCaches(boolean dfltusecaches) {
        impl.setDefaultUseCaches(dfltusecaches);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setDefaultUseCaches(dfltusecaches);
        }
    }

    @Override
    public boolean getDoInput() {
        return impl.getDoInput();
    }

    @Override
    public void setDoInput(boolean doinput) {
        impl.setDoInput(doinput);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setDoInput(doinput);
        }
    }

    @Override
    public boolean getDoOutput() {
        return impl.getDoOutput();
    }

    @Override
    public void setDoOutput(boolean dooutput) {
        impl.setDoOutput(dooutput);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setDoOutput(dooutput);
        }
    }

    @Override
    public long getExpiration() {
        return impl.getExpiration();
    }

    /**
     * Header getters throw no checked exceptions, so they commit to the first candidate without a
     * fallback loop.
     */
    @Override
    public String getHeaderField(int n) {
        String header = null;
        //try ips
        if (ipConnected || ipImpls.size() <= 0) {
            getRequestInfo();
            header = impl.getHeaderField(n);
            getResponseInfo(null);
            return header;
        }
        else {
            getRequestInfo(ipImpls.get(0));
            header = ipImpls.get(0).getHeaderField(n);
            impl = ipImpls.get(0);
            ipConnected = true;
            getResponseInfo(null);
            return header;
        }

    }

    @Override
    public String getHeaderField(String key) {
        String header = null;
        //try ips
        if (ipConnected || ipImpls.size() <= 0) {
            getRequestInfo();
            header = impl.getHeaderField(key);
            getResponseInfo(null);
            return header;
        }
        else {
            getRequestInfo(ipImpls.get(0));
            header = ipImpls.get(0).getHeaderField(key);
            impl = ipImpls.get(0);
            ipConnected = true;
            getResponseInfo(null);
            return header;
        }

    }

    /**
     * Unlike the other header getters, this one always reads from impl and never adopts a
     * candidate.
     */
    @Override
    public int getHeaderFieldInt(String s, int i) {
        getRequestInfo();
        int headerFieldInt = impl.getHeaderFieldInt(s, i);
        getResponseInfo(null);
        return headerFieldInt;
    }

    /**
     * Same commit-to-first-candidate flow as getHeaderField.
     */
    @Override
    public String getHeaderFieldKey(int n) {
        String key = null;
        //try ips
        if (ipConnected || ipImpls.size() <= 0) {
            getRequestInfo();
            key = impl.getHeaderFieldKey(n);
            getResponseInfo(null);
            return key;
        }
        else {
            getRequestInfo(ipImpls.get(0));
            key = ipImpls.get(0).getHeaderFieldKey(n);
            impl = ipImpls.get(0);
            ipConnected = true;
            getResponseInfo(null);
            return key;
        }

    }

    /**
     * Same flow again, returning the full header map.
     */
    @Override
    public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> m = null;

        //try ips
        if (ipConnected || ipImpls.size() <= 0) {
            getRequestInfo();
            m = impl.getHeaderFields();
            getResponseInfo(null);
            return m;
        }
        else {
            getRequestInfo(ipImpls.get(0));
            m = ipImpls.get(0).getHeaderFields();
            impl = ipImpls.get(0);
            ipConnected = true;
            getResponseInfo(null);
            return m;
        }
    }

    @Override
    public long getIfModifiedSince() {
        return impl.getIfModifiedSince();
    }

    @Override
    public void setIfModifiedSince(long ifmodifiedsince) {
        impl.setIfModifiedSince(ifmodifiedsince);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setIfModifiedSince(ifmodifiedsince);
        }
    }

    /**
     * Wraps the response body in a CountingInputStream whose listener reports the received bytes
     * and read end when the stream finishes.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        InputStream is = null;

        //try ips
        while (!ipConnected && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                is = ipImpls.get(0).getInputStream();
                impl = ipImpls.get(0);
                ipConnected = true;
                // A null stream still records status, headers and any known content length.
                if (is != null) {
                    CountingInputStream cis = new CountingInputStream(is);
                    getResponseInfo(cis);
                    return cis;
                } else {
                    getResponseInfo(null);
                    return null;
                }
            } catch (SocketException e) {
                // Handle SocketException
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                // Handle SocketTimeoutException
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                // Handle other IOExceptions
                error(e);
                throw e;
            }
        }

        //try domain

        try {
            // In the domain path the request info is gathered inside the try, so any IOException
            // from impl is reported before it is rethrown.
            getRequestInfo();
            is = impl.getInputStream();

            if (is != null) {
                CountingInputStream cis = new CountingInputStream(is);
                getResponseInfo(cis);
                return cis;
            } else {
                getResponseInfo(null);
                return null;
            }
        } catch(IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public long getLastModified() {
        return impl.getLastModified();
    }


    /**
     * Returns a counting wrapper for the request body; its listener reports the bytes sent and the
     * request end. No response information is gathered here.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        OutputStream is = null;

        //try ips
        while (!ipConnected && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                is = ipImpls.get(0).getOutputStream();
                impl = ipImpls.get(0);
                ipConnected = true;
                if (is != null) {
                    // The counting wrapper is returned in place of the raw stream, so the caller's
                    // writes are counted.
                    CountingOutputStream cos = new CountingOutputStream(is);
                    addStreamCompleteListener(cos);
                    return cos;
                } else {
                    // A null stream attaches no listener, so nothing is reported as sent.
                    return null;
                }
            } catch (SocketException e) {
                // Handle SocketException
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                // Handle SocketTimeoutException
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                // Handle other IOExceptions
                error(e);
                throw e;
            }
        }

        //try domain

        try {
            getRequestInfo();
            is = impl.getOutputStream();

            if (is != null) {
                CountingOutputStream cos = new CountingOutputStream(is);
                addStreamCompleteListener(cos);
                return cos;
            } else {
                return null;
            }
        } catch(IOException e) {
            error(e);
            throw e;
        }

    }

    @Override
    public int getReadTimeout() {
        return impl.getReadTimeout();
    }

    @Override
    public void setReadTimeout(int i) {
        impl.setReadTimeout(i);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setReadTimeout(i);
        }
    }


    /**
     * Reads impl only. Because the setters copy every property onto all candidates, the values
     * match whichever connection is used.
     */
    @Override
    public Map<String, List<String>> getRequestProperties() {
        return impl.getRequestProperties();
    }


    @Override
    public String getRequestProperty(String key) {
        return impl.getRequestProperty(key);
    }

    /**
     * After a candidate is adopted this returns the candidate's URL, not the URL passed to the
     * constructor.
     */
    @Override
    public URL getURL() {
        return impl.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return impl.getUseCaches();
    }

    @Override
    public void setUseCaches(boolean usecaches) {
        impl.setUseCaches(usecaches);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setUseCaches(usecaches);
        }
    }

    /**
     * Like addRequestProperty, this replaces the value on every candidate as well as on impl.
     */
    @Override
    public void setRequestProperty(String s, String s1) {
        impl.setRequestProperty(s, s1);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setRequestProperty(s, s1);
        }
    }

    @Override
    public String toString() {
        return impl.toString();
    }

    /**
     * Every failure seen by the wrapper is reported through this one method.
     */
    private void error(Exception e) {
        Tracer.exception(e);
    }

    /**
     * Request details are recorded only when Tracer.fetchStart accepts a new fetch keyed by impl's
     * hash code.
     */
    private void getRequestInfo() {
        if (Tracer.fetchStart(impl.hashCode(), "httpurlconnection")) {
            Tracer.url(impl.getURL().toString());
            Tracer.proxy(usingProxy());
            try {
                // Only the first value of each header is reported, and null keys such as the
                // status line are skipped. Any exception, including one from an empty value list,
                // quietly stops header recording.
                Map<String, List<String>> requestHeaders = impl.getRequestProperties();
                for (Map.Entry<String, List<String>> entry : requestHeaders.entrySet()) {
                    if (entry.getKey() != null) {
                        Tracer.requestHeader(entry.getKey(), entry.getValue().get(0));
                    }
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * The variant used for IP attempts. It also records the candidate's host as the IP, every host
     * in ipList, and the DNS lookup time.
     */
    private void getRequestInfo(HttpsURLConnection httpsImpl) {
        if (Tracer.fetchStart(httpsImpl.hashCode(), "httpurlconnection")) {
            // The URL recorded is impl's, which is the domain URL until a candidate has been
            // adopted, while the IP comes from the candidate being tried.
            Tracer.url(impl.getURL().toString());
            Tracer.proxy(usingProxy());
            Tracer.ip(httpsImpl.getURL().getHost());
            for (String ip: ipList) {
                Tracer.tcpIp(ip);
            }
            Tracer.httpDns(true);
            Tracer.dnsTime(dnsTime);
            try {
                Map<String, List<String>> requestHeaders = httpsImpl.getRequestProperties();
                for (Map.Entry<String, List<String>> entry : requestHeaders.entrySet()) {
                    if (entry.getKey() != null) {
                        Tracer.requestHeader(entry.getKey(), entry.getValue().get(0));
                    }
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Records the response once per traced request, guarded by a response end time still at 0, and
     * then arranges the byte count either through the stream listener or from the content length.
     */
    private void getResponseInfo(final CountingInputStream cis) {
        if (ThreadLocalVar.state() != null && ThreadLocalVar.state().getResponseEndTime() == 0) {
            Tracer.responseEnd();

            int rc = 0;
            try {
                // If reading the status fails, the exception is reported and status 0 is recorded.
                rc = impl.getResponseCode();
            } catch (IOException e) {
                error(e);
            }
            Tracer.status(rc);

            Map<String, List<String>> responseHeaders = impl.getHeaderFields();
            for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
                if (entry.getKey() != null) {
                    Tracer.responseHeader(entry.getKey(), entry.getValue().get(0));
                }
            }
        }

        if (cis != null) {
            StreamCompleteListener completeListener = new StreamCompleteListener() {
                @Override
                public void streamError(StreamCompleteEvent e) {
                    // On a stream error, the bytes counted so far are reported along with the
                    // exception; the read is not marked as ended here.
                    Tracer.bytesReceived(e.getBytes());
                    error(e.getException());
                }

                @Override
                public void streamComplete(StreamCompleteEvent e) {
                    // getContentLength returns -1 when the length is unknown, for example with
                    // chunked bodies. In that case the counted bytes are used: length -1 and 2048
                    // bytes read gives 2048.
                    long length = impl.getContentLength();
                    long bytes = e.getBytes();
                    if (length < 0) {
                        length = bytes;
                    }
                    if (!gotBytesReceived) {
                        Tracer.bytesReceived(length);
                        gotBytesReceived = true;
                    }
                    // the stream is closed after all the content have read
                    // this means the response is finished
                    Tracer.readEnd();
                }
            };
            cis.addStreamCompleteListener(completeListener);
        }
        else {
            //possible that input stream is null while the result is not, for example
            //if there is no content in the response body, then content length is 0
            int length = impl.getContentLength();
            // Without a stream, the count is reported only when the length is known; -1 records
            // nothing.
            if (length >= 0) {
                if (!gotBytesReceived) {
                    Tracer.bytesReceived(length);
                    gotBytesReceived = true;
                }
            }
        }

    }

    /**
     * Content that is an InputStream is replaced by a counting wrapper. Any other content object
     * means the body has already been consumed, so the read is ended at once.
     */
    private Object getContentInfo(Object o) {
        if (o instanceof InputStream) {
            CountingInputStream cis = new CountingInputStream((InputStream) o);
            getResponseInfo(cis);
            o = cis;
        }
        else {
            getResponseInfo(null);
            Tracer.readEnd();
        }

        return o;
    }

    private void addStreamCompleteListener(CountingOutputStream cos) {
        StreamCompleteListener completeListener = new StreamCompleteListener() {
            @Override
            public void streamError(StreamCompleteEvent e) {
                Tracer.bytesSend(e.getBytes());
                error(e.getException());
            }

            @Override
            public void streamComplete(StreamCompleteEvent e) {
                // The declared content-length request property takes precedence over the counted
                // bytes. For example, "100" reports 100, while an unparsable value such as "abc"
                // is ignored and the counted bytes are reported.
                String contentLen = impl.getRequestProperty("content-length");
                long len = e.getBytes();
                if (contentLen != null) {
                    try {
                        len = Long.parseLong(contentLen);
                    } catch (NumberFormatException e1) {

                    }
                }
                Tracer.bytesSend(len);
                // The request is marked as ended only once the body stream completes.
                Tracer.requestEnd();
            }
        };
        cos.addStreamCompleteListener(completeListener);
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return impl.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return impl.getLocalPrincipal();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return impl.getHostnameVerifier();
    }

    /**
     * The verifier is copied to every candidate, so an adopted IP connection uses the same
     * hostname check as the domain connection.
     */
    @Override
    public void setHostnameVerifier(HostnameVerifier v) {
        impl.setHostnameVerifier(v);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setHostnameVerifier(v);
        }
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return impl.getSSLSocketFactory();
    }

    /**
     * Each candidate receives the same socket factory, keeping TLS settings uniform whichever
     * connection is adopted.
     */
    @Override
    public void setSSLSocketFactory(SSLSocketFactory sf) {
        impl.setSSLSocketFactory(sf);
        for (HttpsURLConnection httpsUrlConnectionExtension : ipImpls) {
            httpsUrlConnectionExtension.setSSLSocketFactory(sf);
        }
    }
}
