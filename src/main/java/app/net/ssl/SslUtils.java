/*
 * Supplies TLS helpers for HTTPS traffic. It provides a hostname verifier that defers to the
 * platform default, a socket factory that layers TLS over an existing socket with only TLS 1.2 and
 * newer enabled and SNI set, and a factory method for a default-initialized TLS context.
 */
package app.net.ssl;

import android.annotation.TargetApi;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * API level 17 is where SSLCertificateSocketFactory.setHostname, used below, became available.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public final class SslUtils {
    /**
     * Looks up the default verifier on every call, so a later
     * HttpsURLConnection.setDefaultHostnameVerifier change takes effect here;
     * DelegatingHostnameVerifier keeps the one present when it was built.
     */
    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public final boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Only the overload that wraps an existing socket builds a socket; the other createSocket
     * overloads return null and both cipher-suite lists are empty.
     */
    static final class HostSslSocketFactory extends SSLSocketFactory {
        private String host;

        public HostSslSocketFactory() {
        }

        @Override
        public final Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public final Socket createSocket(InetAddress host, int port) throws IOException {
            return null;
        }

        @Override
        public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return null;
        }

        @Override
        public final String[] getDefaultCipherSuites() {
            return new String[0];
        }

        @Override
        public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // getDefault(0) sets no handshake timeout, and a platform factory is fetched on every
            // call.
            SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
            SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
            // Turns on TLS 1.2 and later where the socket supports them, not only the ones enabled
            // by default; older protocols stay off.
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                // The comparison is lexicographic: "TLSv1.3" compares above "TLSv1.2" and is kept,
                // "TLSv1.1" compares below and is dropped, and "SSLv3" fails the prefix test.
                if (protocol.startsWith("TLSv") && protocol.compareTo("TLSv1.2") >= 0) {
                    protocols.add(protocol);
                }
            }
            // The collected list replaces whatever protocols the platform enabled by default.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            // Sets the SNI host name so the server can pick its certificate for host; this has to
            // happen before the handshake, which starts only on first I/O or startHandshake.
            factory.setHostname(sslSocket, host);
            return sslSocket;
        }

        @Override
        public final String[] getSupportedCipherSuites() {
            return new String[0];
        }
    }

    static final class DelegatingHostnameVerifier implements HostnameVerifier {
        private HostnameVerifier defaultVerifier;
        private String host;

        public DelegatingHostnameVerifier() {
            // The default verifier is captured once here, so later changes to the default do not
            // reach this instance.
            this.defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }

        @Override
        public final boolean verify(String hostname, SSLSession session) {
            return this.defaultVerifier.verify(hostname, session);
        }
    }

    static {
        new DelegatingHostnameVerifier();
        new HostSslSocketFactory();
    }

    /**
     * Null key and trust managers make init use the platform defaults. If getInstance fails the
     * result is null, and if init fails an uninitialized context is returned, so callers must
     * handle both.
     */
    public static SSLContext createSslContext() {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            return sc;
        } catch (Exception ex) {
            return sc;
        }
    }
}
