/*
 * Keeps one uploader per process. init stops the previous uploader, and start runs flush on a
 * single named thread every upload interval, in seconds. upload sorts records by type:
 * transactions are sampled, enriched and stored as JSON in a bounded queue, and traces are
 * buffered. Other records are sent at once on the caller's thread. flush first replays rows saved
 * in the database and stops at the first refusal, then sends the queued transactions and traces as
 * one batch each. send saves the body to the database whenever the network is not allowed or the
 * handler refuses it.
 */
package com.netease.mam.agent.upload;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.android.tracing.Trace;
import com.netease.mam.agent.anr.AnrRecord;
import com.netease.mam.agent.db.DatabaseManager;
import com.netease.mam.agent.net.HttpRequest;
import com.netease.mam.agent.netdiagno.NetDiagnoResult;
import com.netease.mam.agent.tracer.JSONSerializable;
import com.netease.mam.agent.tracer.TransactionState;
import com.netease.mam.agent.util.ClientIpFetcher;
import com.netease.mam.agent.util.DataUtil;
import com.netease.mam.agent.util.DnsUtils;
import com.netease.mam.agent.util.Logger2;
import com.netease.mam.agent.util.NamedThreadFactory;
import com.netease.mam.agent.util.NetworkInfoUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Collects the agent's records and hands them to the config's DataHandler in batches: requests
 * every upload interval or once a batch is full, traces once uploadTraceSize of them wait, ANRs
 * and diagnoses at once. Requests are sampled by host; a batch that fails is kept in the database
 * and sent again before the next one.
 */
public class DataUploader {
    /**
     * Volatile, so getInstance on another thread sees the instance that init published.
     */
    private static volatile DataUploader instance;

    private final AgentConfig config;
    /**
     * Holds serialized JSON in arrival order, so removeFirst always drops the oldest entry.
     */
    private final LinkedList<String> transactions = new LinkedList<String>();
    private final List<Trace> traces = new ArrayList<Trace>();
    private final Random random = new Random();
    /**
     * Null until start; submit checks for it.
     */
    private ScheduledExecutorService executor;

    private DataUploader(AgentConfig config) {
        this.config = config;
    }

    public static synchronized DataUploader init(AgentConfig config) {
        if (instance != null) {
            instance.stop();
        }
        instance = new DataUploader(config);
        return instance;
    }

    public static DataUploader getInstance() {
        return instance;
    }

    public DataUploader start() {
        // A single thread means scheduled and submitted flushes never overlap and run in the order
        // they were queued.
        executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("DataUploader"));
        // The first run comes one interval after start, and each later run one interval after the
        // previous flush ends.
        executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, config.getUploadInterval(), config.getUploadInterval(), TimeUnit.SECONDS);
        return this;
    }

    public void stop() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    public void upload(Object data) {
        try {
            if (data instanceof TransactionState) {
                addTransaction((TransactionState) data);
            } else if (data instanceof Trace) {
                // submit is called after the lock is released, so only the list update runs under
                // it.
                synchronized (traces) {
                    traces.add((Trace) data);
                    // With an uploadTraceSize of 10, traces 1 to 9 return here and the tenth
                    // triggers a flush.
                    if (traces.size() < config.getUploadTraceSize()) {
                        return;
                    }
                }
                submit();
            } else if (data instanceof AnrRecord) {
                // ANR records skip batching and are sent on the calling thread.
                send(HttpRequest.TYPE_ANR, ((AnrRecord) data).toJson());
            } else if (data instanceof NetDiagnoResult) {
                send(HttpRequest.TYPE_DIAGNOSE, DataUtil.netDiagnoToJson((NetDiagnoResult) data));
            } else if (data instanceof JSONSerializable) {
                send(HttpRequest.TYPE_DEBUG, ((JSONSerializable) data).toJSONObject().toString());
            }
        } catch (Exception e) {
            // upload never throws to its caller; any failure is only logged.
            Logger2.logDebug("upload error: " + e);
        }
    }

    /**
     * A request to a host sampled at 30 is kept about 30 times in 100; the queue drops its oldest
     * entry past queueSize.
     */
    private void addTransaction(TransactionState state) throws Exception {
        String host = DnsUtils.getHost(state.getUrl());
        int rate = config.getSamplingRate(host);
        // nextInt(100) gives 0 to 99 and the record is kept only below the rate, so a rate of 0
        // keeps none and 100 or more keeps all.
        if (random.nextInt(100) >= rate) {
            return;
        }
        // The sampling rate and the network, operator, client IP and process id are recorded as
        // they stand when the request is sampled.
        state.setSamplingRate(rate);
        state.setNetwork(NetworkInfoUtil.getNetworkType());
        state.setUnknownNetwork(NetworkInfoUtil.getUnknownNetwork());
        state.setOperator(NetworkInfoUtil.getOperator());
        state.setClientIp(ClientIpFetcher.getClientIp());
        state.setProcessId(android.os.Process.myPid());
        String json = DataUtil.transactionToJson(state);
        synchronized (transactions) {
            transactions.add(json);
            // With a queueSize of 100, adding a 101st entry drops the oldest.
            while (transactions.size() > config.getQueueSize()) {
                transactions.removeFirst();
            }
            // The batch check runs after trimming, so a batch size above queueSize is never
            // reached here and only the timer flushes.
            if (transactions.size() < config.getUploadBatchSize()) {
                return;
            }
        }
        submit();
    }

    private void submit() {
        // Before start or after stop, no flush is queued; the data waits in memory.
        if (executor == null || executor.isShutdown()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        });
    }

    /**
     * Sends what waits; runs on the uploader's thread.
     */
    public void flush() {
        // When the network is not allowed, nothing is sent and nothing is cleared.
        if (!isNetworkAllowed()) {
            return;
        }
        try {
            DatabaseManager db = config.getDbManager();
            if (db != null) {
                // Each row is read as id, type and body, going by the casts.
                for (Object[] row : db.pending()) {
                    if (!config.getDataHandler().handle((Integer) row[1], (byte[]) row[2])) {
                        // The first refused row ends the whole flush, so in-memory data waits
                        // behind the older stored rows and keeps its order.
                        return;
                    }
                    // A row is deleted only once the handler has accepted it.
                    db.delete((Long) row[0]);
                }
            }
            JSONArray array = new JSONArray();
            synchronized (transactions) {
                for (String json : transactions) {
                    // Each string is parsed back into an object, so the array holds JSON objects
                    // rather than quoted strings.
                    array.put(new org.json.JSONObject(json));
                }
                // Cleared before sending; if the send fails, send saves the batch to the database.
                transactions.clear();
            }
            if (array.length() > 0) {
                send(HttpRequest.TYPE_TRANSACTION, array.toString());
            }
            List<Trace> list;
            synchronized (traces) {
                // Copied under the lock so serialization and sending happen outside it.
                list = new ArrayList<Trace>(traces);
                traces.clear();
            }
            if (!list.isEmpty()) {
                send(HttpRequest.TYPE_TRACE, DataUtil.tracesToJson(list, config.getLaunchTime()));
            }
        } catch (Exception e) {
            Logger2.logDebug("flush error: " + e);
        }
    }

    private void send(int type, String json) throws Exception {
        byte[] body = json.getBytes("UTF-8");
        // The network is checked again because upload calls send directly, outside flush.
        if (isNetworkAllowed() && config.getDataHandler().handle(type, body)) {
            return;
        }
        DatabaseManager db = config.getDbManager();
        // Without a database manager, a body that cannot be sent is discarded.
        if (db != null) {
            db.save(type, body);
        }
    }

    /**
     * An upload network of 1 or less allows any connection; another value allows only that type,
     * e.g. 5 for Wi-Fi.
     */
    public static boolean isNetworkAllowed(int uploadNetwork, int networkType) {
        // A networkType of 0 or less is never allowed. With uploadNetwork 5, type 5 passes and
        // type 2 fails; with uploadNetwork 0 or 1, any positive type passes.
        return networkType > 0 && (uploadNetwork <= 1 || networkType == uploadNetwork);
    }

    private boolean isNetworkAllowed() {
        return isNetworkAllowed(config.getUploadNetwork(), NetworkInfoUtil.getNetworkType());
    }
}
