/*
 * Wraps an HttpURLConnection so a request can first be tried against per-IP candidate connections
 * and then fall back to the wrapped connection, while reporting request and response details to
 * Tracer. Setters apply each value to impl and to every candidate still in the list, so whichever
 * connection ends up in use has the same settings. The first network call (connect, getContent,
 * getResponseCode, getResponseMessage, getInputStream, getOutputStream) tries candidates in list
 * order. A SocketException or SocketTimeoutException drops the head candidate and tries the next
 * one. Any other IOException is traced and rethrown. A success makes that candidate impl and sets
 * ipConnected, and later calls then go straight to impl.
 */
package com.netease.mam.agent.http;

import android.annotation.SuppressLint;

import com.netease.mam.agent.http.io.CountingInputStream;
import com.netease.mam.agent.http.io.CountingOutputStream;
import com.netease.mam.agent.http.io.StreamCompleteEvent;
import com.netease.mam.agent.http.io.StreamCompleteListener;
import com.netease.mam.agent.tracer.ThreadLocalVar;
import com.netease.mam.agent.tracer.Tracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Most getters read only impl, so before a candidate is chosen they report the wrapped
 * connection's state, not a candidate's.
 */
public class HttpURLConnectionExtension extends HttpURLConnection {

    /**
     * The connection that getters, tracing and the fallback path use. The constructor dereferences
     * it, so it starts non-null, and it is only ever replaced by a candidate from ipImpls.
     */
    private HttpURLConnection impl;
    // 扩展dns解析后ip构造的HttpUrlConnection
    private List<HttpURLConnection> ipImpls;
    // 标记ipImpls中获取到的IP
    private List<String> ipList =new ArrayList<String>();
    // 连接状态
    private boolean ipConnected;
    /**
     * DNS time handed in by the caller and reported with every per-IP trace; it stays 0 when no
     * candidate list was given.
     */
    private long dnsTime;
    /**
     * Guards Tracer.bytesReceived so the received byte count is reported at most once for this
     * connection, even if several calls create streams or hit the null-stream path.
     */
    private boolean gotBytesReceived;



    /**
     * super(impl.getURL()) gives the base class the same URL as the wrapped connection. The ips
     * list is stored by reference, so the removals made during fallback also change the caller's
     * list.
     */
    public HttpURLConnectionExtension(HttpURLConnection impl, List<HttpURLConnection> ips,long dnsTime) {
        super(impl.getURL());
        this.impl = impl;
        if (ips != null) {
            ipImpls = ips;
            for (HttpURLConnection h: ips) {
  
                // Each candidate's host is kept separately, so the full set can still be traced as
                // tcpIp after failing candidates are removed from ipImpls.
                ipList.add(h.getURL().getHost());
            }
            this.dnsTime = dnsTime;
        } else {
            // An empty list lets every loop and size check below run without null tests; with no
            // candidates, each operation goes straight to impl.
            ipImpls = new ArrayList<HttpURLConnection>();
        }
        gotBytesReceived = false;
        ipConnected = false;
    }

    @Override
    public void disconnect() {
        // Ends the read phase of the current trace before the connection is closed.
        Tracer.readEnd();
        if (impl != null) {
            impl.disconnect();
        }
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        // Properties are added to impl and to every candidate, so the one finally chosen sends the
        // same headers.
        if (impl != null) {
            impl.addRequestProperty(field, newValue);
        }
        for (HttpURLConnection h: ipImpls) {
            h.addRequestProperty(field, newValue);
        }
    }

    @Override
    public boolean usingProxy() {
        if (impl == null) {
            return false;
        } else {
            return impl.usingProxy();
        }
    }

    @Override
    public void connect() throws IOException {
        // Example: with candidates A and B, if A times out it is removed, then B connects, becomes
        // impl and the method returns. If both fail with socket errors, the list empties and the
        // loop hands over to impl's own connect below. SocketTimeoutException is not a
        // SocketException, so it needs its own catch.
        while (ipConnected == false && ipImpls.size() > 0) {
            // Opens the trace keyed by this candidate's hashCode and records its IP before the
            // attempt, so a failed attempt is traced against the right address.
            getRequestInfo(ipImpls.get(0));
            try {
                ipImpls.get(0).connect();
                // From here on the candidate is impl. Because ipConnected is true, no later call
                // retries other IPs.
                impl = ipImpls.get(0);
                ipConnected = true;
                return;


            } catch (SocketException e) {
                error(e);
                // Removing the head moves the next candidate to index 0. The removal is permanent,
                // so later calls never retry this IP.
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                error(e);
                throw e;
            }
        }
        // Reached when a candidate was already chosen, or when none are left; in the second case
        // impl is still the original connection.
        getRequestInfo();
        try {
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
    public void setAllowUserInteraction(boolean newValue) {
        // Candidates get the value too, so fallback keeps the caller's choice.
        impl.setAllowUserInteraction(newValue);
        for (HttpURLConnection h: ipImpls) {
            h.setAllowUserInteraction(newValue);
        }
    }

    @Override
    public int getConnectTimeout() {
        return impl.getConnectTimeout();
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        if (impl != null) {
            impl.setConnectTimeout(timeoutMillis);
        }
        for (HttpURLConnection h: ipImpls) {
            h.setConnectTimeout(timeoutMillis);
        }
    }

    @Override
    public Object getContent() throws IOException {
        // Same candidate loop as connect. The content goes through getContentInfo, which records
        // response data and wraps stream content for byte counting.
        while (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                Object o = ipImpls.get(0).getContent();
                impl = ipImpls.get(0);
                ipConnected = true;
                return getContentInfo(o);


            } catch (SocketException e) {
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                error(e);
                throw e;
            }
        }
        getRequestInfo();
        try {
            return getContentInfo(impl.getContent());
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getContent(Class[] types) throws IOException {
        // Same as getContent(), with the caller's requested types passed to each attempt.
        while (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                Object o = ipImpls.get(0).getContent(types);
                impl = ipImpls.get(0);
                ipConnected = true;
                return getContentInfo(o);


            } catch (SocketException e) {
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                error(e);
                throw e;
            }
        }
        getRequestInfo();
        try {
            return getContentInfo(impl.getContent(types));
        } catch (IOException e) {
            error(e);
            throw e;
        }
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

    @Override
    public InputStream getErrorStream() {
        InputStream is;
        // getErrorStream throws no checked exception, so the first candidate is adopted after a
        // single call, with no fallback, whether or not it returned a stream.
        if (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            is = ipImpls.get(0).getErrorStream();
            impl = ipImpls.get(0);
            ipConnected = true;
            if (is != null) {
                // The error stream is wrapped so the bytes read from it are counted and reported
                // when it completes.
                CountingInputStream cis = new CountingInputStream(is, true);
                getResponseInfo(cis);
                return cis;
            } else {
                getResponseInfo(null);
                return null;
            }
        } else {
            getRequestInfo();
            is = impl.getErrorStream();
        }
        if (is != null) {
            CountingInputStream cis = new CountingInputStream(is, true);
            getResponseInfo(cis);
            return cis;
        } else {
            // With no error stream, no response data is recorded on this path.
            return null;
        }
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        return impl.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return impl.getInstanceFollowRedirects();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        impl.setInstanceFollowRedirects(followRedirects);
        for (HttpURLConnection h: ipImpls) {
            h.setInstanceFollowRedirects(followRedirects);
        }
    }

    @Override
    public Permission getPermission() throws IOException {
        return impl.getPermission();
    }

    @Override
    public String getRequestMethod() {
        return impl.getRequestMethod();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // impl is updated first. If impl rejects the method, the exception is traced and rethrown,
        // and no candidate is changed.
        try {
            impl.setRequestMethod(method);
            for (HttpURLConnection h: ipImpls) {
                h.setRequestMethod(method);
            }
        } catch (ProtocolException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        int code;
        // Same candidate loop as connect. getResponseInfo(null) then records status, headers and,
        // if known, the Content-Length as the received byte count.
        while (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                code = ipImpls.get(0).getResponseCode();
                impl = ipImpls.get(0);
                ipConnected = true;
                getResponseInfo(null);
                return code;


            } catch (SocketException e) {
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                error(e);
                throw e;
            }
        }
        getRequestInfo();
        try {
            code = impl.getResponseCode();
        } catch (IOException e) {
            error(e);
            throw e;
        }
        // Response info is recorded only after the code was read without error.
        getResponseInfo(null);
        return code;
    }

    @Override
    public String getResponseMessage() throws IOException {
        String message;
        // Same candidate loop and response recording as getResponseCode.
        while (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                message = ipImpls.get(0).getResponseMessage();
                impl = ipImpls.get(0);
                ipConnected = true;
                getResponseInfo(null);
                return message;


            } catch (SocketException e) {
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                error(e);
                throw e;
            }
        }
        getRequestInfo();
        try {
            message = impl.getResponseMessage();
        } catch (IOException e) {
            error(e);
            throw e;
        }
        getResponseInfo(null);
        return message;
    }

    @SuppressLint("NewApi")
    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        // Applied to every candidate as well, so the streaming mode holds on whichever connection
        // sends the body.
        impl.setChunkedStreamingMode(chunkLength);
        for (HttpURLConnection h: ipImpls) {
            h.setChunkedStreamingMode(chunkLength);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        impl.setFixedLengthStreamingMode(contentLength);
        for (HttpURLConnection h: ipImpls) {
            h.setFixedLengthStreamingMode(contentLength);
        }
    }

    @Override
    public boolean getDefaultUseCaches() {
        return impl.getDefaultUseCaches();
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        impl.setDefaultUseCaches(newValue);
        for (HttpURLConnection h: ipImpls) {
            h.setDefaultUseCaches(newValue);
        }
    }

    @Override
    public boolean getDoInput() {
        return impl.getDoInput();
    }

    @Override
    public void setDoInput(boolean newValue) {
        impl.setDoInput(newValue);
        for (HttpURLConnection h: ipImpls) {
            h.setDoInput(newValue);
        }
    }

    @Override
    public boolean getDoOutput() {
        return impl.getDoOutput();
    }

    @Override
    public void setDoOutput(boolean newValue) {
        impl.setDoOutput(newValue);
        for (HttpURLConnection h: ipImpls) {
            h.setDoOutput(newValue);
        }
    }

    @Override
    public long getExpiration() {
        return impl.getExpiration();
    }

    @Override
    public String getHeaderField(int pos) {
        String header;
        // The header methods throw no IOException, so the first candidate is adopted after one
        // call, without the remove-and-retry loop.
        if (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            header = ipImpls.get(0).getHeaderField(pos);
            impl = ipImpls.get(0);
            ipConnected = true;
            getResponseInfo(null);
        } else {
            getRequestInfo();
            header = impl.getHeaderField(pos);
            getResponseInfo(null);
        }
        return header;
    }

    @Override
    public String getHeaderField(String key) {
        String header;
        if (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            header = ipImpls.get(0).getHeaderField(key);
            impl = ipImpls.get(0);
            ipConnected = true;
            getResponseInfo(null);
        } else {
            getRequestInfo();
            header = impl.getHeaderField(key);
            getResponseInfo(null);
        }
        return header;
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        // Unlike the other header readers, this one never looks at candidates; it traces and reads
        // impl directly.
        getRequestInfo();
        int fieldInt = impl.getHeaderFieldInt(field, defaultValue);
        getResponseInfo(null);
        return fieldInt;
    }

    @Override
    public String getHeaderFieldKey(int pos) {
        String header;
        if (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            header = ipImpls.get(0).getHeaderFieldKey(pos);
            impl = ipImpls.get(0);
            ipConnected = true;
            getResponseInfo(null);
        } else {
            getRequestInfo();
            header = impl.getHeaderFieldKey(pos);
            getResponseInfo(null);
        }
        return header;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        Map<String, List<String>> headers;
        if (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            headers = ipImpls.get(0).getHeaderFields();
            impl = ipImpls.get(0);
            ipConnected = true;
            getResponseInfo(null);
        } else {
            getRequestInfo();
            headers = impl.getHeaderFields();
            getResponseInfo(null);
        }
        return headers;
    }

    @Override
    public long getIfModifiedSince() {
        return impl.getIfModifiedSince();
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        impl.setIfModifiedSince(newValue);
        for (HttpURLConnection h: ipImpls) {
            h.setIfModifiedSince(newValue);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream is;
        // Same candidate loop as connect. The body stream is wrapped in a CountingInputStream,
        // whose listener, set up in getResponseInfo, reports the received bytes and ends the read
        // phase when the stream completes.
        while (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                is = ipImpls.get(0).getInputStream();
                impl = ipImpls.get(0);
                ipConnected = true;
                if (is != null) {
                    CountingInputStream cis = new CountingInputStream(is);
                    getResponseInfo(cis);
                    return cis;
                } else {
                    getResponseInfo(null);
                    return null;
                }


            } catch (SocketException e) {
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                error(e);
                throw e;
            }
        }
        // getRequestInfo is inside the try, but it catches its own exceptions, so only
        // getInputStream failures reach the catch.
        try {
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
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public long getLastModified() {
        return impl.getLastModified();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        OutputStream os;
        while (ipConnected == false && ipImpls.size() > 0) {
            getRequestInfo(ipImpls.get(0));
            try {
                // Same candidate loop as connect. The output stream is counted, and its listener
                // reports the sent bytes and ends the request phase; no response info is recorded
                // here.
                os = ipImpls.get(0).getOutputStream();
                impl = ipImpls.get(0);
                ipConnected = true;
                if (os != null) {
                    CountingOutputStream cos = new CountingOutputStream(os);
                    addStreamCompleteListener(cos);
                    return cos;
                } else {
                    return null;
                }


            } catch (SocketException e) {
                error(e);
                ipImpls.remove(0);
            } catch (SocketTimeoutException e) {
                error(e);
                ipImpls.remove(0);
            } catch (IOException e) {
                error(e);
                throw e;
            }
        }
        try {
            getRequestInfo();
            os = impl.getOutputStream();
            if (os != null) {
                CountingOutputStream cos = new CountingOutputStream(os);
                addStreamCompleteListener(cos);
                return cos;
            } else {
                return null;
            }
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public int getReadTimeout() {
        return impl.getReadTimeout();
    }

    @SuppressLint("NewApi")
    @Override
    public void setReadTimeout(int timeoutMillis) {
        impl.setReadTimeout(timeoutMillis);
        for (HttpURLConnection h: ipImpls) {
            h.setReadTimeout(timeoutMillis);
        }
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        // Request properties are read only from impl; candidates hold their own copies made by the
        // setters.
        return impl.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return impl.getRequestProperty(field);
    }

    @Override
    public URL getURL() {
        return impl.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return impl.getUseCaches();
    }

    @Override
    public void setUseCaches(boolean newValue) {
        impl.setUseCaches(newValue);
        for (HttpURLConnection h: ipImpls) {
            h.setUseCaches(newValue);
        }
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        impl.setRequestProperty(field, newValue);
        for (HttpURLConnection h: ipImpls) {
            h.setRequestProperty(field, newValue);
        }
    }

    @Override
    public String toString() {
        return impl.toString();
    }

    /**
     * Every traced failure goes through here, so exceptions reach Tracer before being rethrown or
     * swallowed.
     */
    private void error(Exception e) {
        Tracer.exception(e);
    }

    private void getRequestInfo() {
        // Records the URL, proxy use and request headers only when Tracer.fetchStart, keyed by
        // impl's hashCode, returns true. Only the first value of each header is recorded.
        // getRequestProperties can throw once the connection is connected, and the catch then
        // silently stops header recording.
        if(Tracer.fetchStart(impl.hashCode(), "httpurlconnection")) {
           Tracer.url(impl.getURL().toString());
           Tracer.proxy(usingProxy());
           try {
               Map<String, List<String>> headers = impl.getRequestProperties();
               for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                   String key = entry.getKey();
                   List<String> value = entry.getValue();
                   if (key != null) {
                       Tracer.requestHeader(key, value.get(0));
                   }
               }
           } catch (Exception e) {
               return;
           }
        } else {
            return;
        }
    }

    /**
     * Per-candidate form: the trace is keyed by the candidate's hashCode. The URL recorded is
     * this.impl's, so until a candidate is chosen it is the original connection's URL, while ip is
     * the candidate's host. Every host from ipList is also recorded as tcpIp, with httpDns set to
     * true and the DNS time.
     */
    private void getRequestInfo(HttpURLConnection impl) {
        if(Tracer.fetchStart(impl.hashCode(), "httpurlconnection")) {
            Tracer.url(this.impl.getURL().toString());
            Tracer.proxy(usingProxy());
            Tracer.ip(impl.getURL().getHost());
            
            
            for(String ip:this.ipList){
                Tracer.tcpIp(ip);
            }
            Tracer.httpDns(true);
            Tracer.dnsTime(dnsTime);
            try {
                Map<String, List<String>> headers = impl.getRequestProperties();
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    List<String> value = entry.getValue();
                    if (key != null) {
                        Tracer.requestHeader(key, value.get(0));
                    }
                }
            } catch (Exception e) {
                return;
            }
        } else {
            return;
        }
    }

    private void getResponseInfo(CountingInputStream cis) {
        // Records response data only while a Tracer state exists on this thread and its response
        // end time is still 0, so repeated calls such as getResponseCode followed by
        // getInputStream record status and headers once.
        if (ThreadLocalVar.state() != null &&
            ThreadLocalVar.state().getResponseEndTime() == 0) {
            Tracer.responseEnd();
            int code = 0;
            try {
                // If reading the status fails, the error is traced and 0 is reported as the
                // status.
                code = impl.getResponseCode();
            } catch (IOException e) {
                error(e);
            }
            Tracer.status(code);
            Map<String, List<String>> headers = impl.getHeaderFields();
            // Only the first value of each response header is recorded. Entries with a null key
            // are skipped, such as the status line, which HttpURLConnection lists with a null key.
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String key = entry.getKey();
                List<String> value = entry.getValue();
                if (key != null) {
                    Tracer.responseHeader(key, value.get(0));
                }
            }
        }
        if (cis != null) {
            cis.addStreamCompleteListener(new StreamCompleteListener() {
                @Override
                public void streamError(StreamCompleteEvent event) {
                    // On a read error, the bytes counted so far are reported before the exception.
                    Tracer.bytesReceived(event.getBytes());
                    error(event.getException());
                }
                @Override
                public void streamComplete(StreamCompleteEvent event) {
                    // The declared Content-Length is preferred. Example: a chunked response gives
                    // -1, so if 2048 bytes were read, 2048 is reported.
                    long bytesReceived = impl.getContentLength();
                    long bytesComplete = event.getBytes();
                    if (bytesReceived < 0) {
                        bytesReceived = bytesComplete;
                    }
                    if (!gotBytesReceived) {
                        Tracer.bytesReceived(bytesReceived);
                        gotBytesReceived = true;
                    }
                    // Ends the read phase of the trace once the body has been fully consumed.
                    Tracer.readEnd();
                }
            });
        } else {
            int contentLength;
            // Without a stream to count, the byte count can only come from Content-Length; if it
            // is unknown (-1), nothing is reported and gotBytesReceived stays false.
            if ((contentLength = impl.getContentLength()) >= 0 &&
                !gotBytesReceived) {
                Tracer.bytesReceived(contentLength);
                gotBytesReceived = true;
            }
        }
    }

    private Object getContentInfo(Object o) {
        // Stream content is wrapped like getInputStream's result, so its byte count is reported
        // when it completes.
        if (o instanceof InputStream) {
            CountingInputStream cis = new CountingInputStream((InputStream)o);
            getResponseInfo(cis);
            return cis;
        } else {
            getResponseInfo(null);
            // Non-stream content is already fully read, so the read phase ends immediately.
            Tracer.readEnd();
            return o;
        }
    }

    private void addStreamCompleteListener(CountingOutputStream cos) {
        cos.addStreamCompleteListener(new StreamCompleteListener() {
            @Override
            public void streamError(StreamCompleteEvent event) {
                Tracer.bytesSend(event.getBytes());
                error(event.getException());
            }
            @Override
            public void streamComplete(StreamCompleteEvent event) {
                // A content-length request property overrides the counted bytes. Example: "120" is
                // reported as 120 whatever was written. A value that is not a number leaves the
                // counted total in place.
                String contentLength = impl.getRequestProperty("content-length");
                long bytesSend = event.getBytes();
                if (contentLength != null) {
                    try {
                        bytesSend = Long.parseLong(contentLength);
                    } catch (NumberFormatException nfe) {
                    }
                }
                Tracer.bytesSend(bytesSend);
                // Marks the request body as finished in the trace.
                Tracer.requestEnd();
            }
        });
    }
}
