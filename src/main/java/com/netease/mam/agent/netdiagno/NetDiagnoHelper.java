/*
 * Keeps one process-wide diagnosis helper. init stops any previous helper and builds a bounded
 * queue whose consumer is a DiagnoseWorker running on a daemon thread. diagnose turns an address
 * into a request keyed by host and offers it to that queue without blocking. clearQueue drains the
 * requests still waiting and reports each one to its listener as a null result. Static helpers
 * check the upload network rule and list the active network's DNS servers.
 */
package com.netease.mam.agent.netdiagno;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.upload.DataUploader;
import com.netease.mam.agent.util.DnsUtils;
import com.netease.mam.agent.util.NetworkInfoUtil;
import com.netease.mam.agent.netdiagno.impl.DiagnoseWorker;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Runs the requested diagnoses one at a time on a worker thread, in the order asked.
 */
public class NetDiagnoHelper {
    public enum DiagnoType {NETDIAGNO, PING, TRACEROUTE, NSINFO}

    public enum TraceMode {AUTO, ICMP, UDP}

    /**
     * Null until the first init; each later init replaces it.
     */
    private static NetDiagnoHelper sdk;

    private final NetDiagnoseConfig config;
    private final BlockingQueue<DiagnoseRequest> queue;
    private final DiagnoseWorker worker;
    private final Thread thread;

    private NetDiagnoHelper(NetDiagnoseConfig config) {
        this.config = config;
        // ArrayBlockingQueue rejects a capacity below 1, so a configured size of 0 or less gives a
        // one-slot queue.
        queue = new ArrayBlockingQueue<DiagnoseRequest>(Math.max(1, config.getQueueSize()));
        worker = new DiagnoseWorker(queue);
        thread = new Thread(worker, "NetDiagnose");
        // A daemon thread does not keep the process alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Synchronized so that two concurrent inits cannot each build a helper; the old helper is
     * stopped before the new one is made.
     */
    public static synchronized NetDiagnoHelper init(NetDiagnoseConfig config) {
        if (sdk != null) {
            sdk.stop();
        }
        sdk = new NetDiagnoHelper(config);
        return sdk;
    }

    public static NetDiagnoHelper getInstance() {
        return sdk;
    }

    public static NetDiagnoHelper getSdk() {
        return sdk;
    }

    public NetDiagnoseConfig getConfig() {
        return config;
    }

    /**
     * Returns false when the queue is full.
     */
    public boolean diagnose(String reason, String address, DiagnoType type, DiagnoListenerAdapter callback, int networkType) {
        DiagnoseRequest request = new DiagnoseRequest();
        String host = DnsUtils.getHost(address);
        // When getHost returns null, the raw address is used as the domain.
        request.domain = host != null ? host : address;
        request.diagnoseReason = reason;
        request.type = type;
        request.callback = callback;
        request.netEnvironment = networkType;
        // offer returns false at once when the queue is full; the request is then dropped and its
        // callback is never called.
        return queue.offer(request);
    }

    void clearQueue() {
        List<DiagnoseRequest> dropped = new ArrayList<DiagnoseRequest>();
        // Moves only the requests still waiting; one the worker has already taken is not affected.
        queue.drainTo(dropped);
        for (DiagnoseRequest request : dropped) {
            if (request.callback != null) {
                // A null result tells the listener that the request was dropped without running.
                request.callback.onDiagnoFinished(null);
            }
        }
    }

    public void stop() {
        worker.stop();
        // The interrupt wakes the thread if it is blocked waiting on the queue.
        thread.interrupt();
    }

    public static boolean isNetworkAllowed() {
        int uploadNetwork = MamAgent.get().getConfig().getUploadNetwork();
        return DataUploader.isNetworkAllowed(uploadNetwork, NetworkInfoUtil.getNetworkType());
    }

    /**
     * The active network's name servers, e.g. "dns = [10.0.2.3];".
     */
    public static String getNsInfo() throws IOException {
        Context context = MamAgent.get().getAgentContext();
        if (context == null) {
            throw new IOException("agent has no context");
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties == null) {
            throw new IOException("no active network");
        }
        List<String> servers = new ArrayList<String>();
        // Each address is added as its textual IP.
        for (InetAddress address : properties.getDnsServers()) {
            servers.add(address.getHostAddress());
        }
        // List.toString gives "[a, b]", so no servers yields "dns = [];".
        return "dns = " + servers + ";";
    }
}
