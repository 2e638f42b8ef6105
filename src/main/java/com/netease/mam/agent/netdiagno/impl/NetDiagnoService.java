/*
 * Runs one network diagnosis per request, choosing the probes by the request type: a ping reduced
 * to a Good or Bad verdict, a traceroute through NetTraceRoute with an ICMP-then-UDP fallback for
 * AUTO mode, and name-server info. diagno stamps the start and end times and copies the request's
 * domain, environment and reason into a NetDiagnoResult. The traceroute text passes through the
 * instance field tracerouteResult, which diagno resets and getTraceroute fills. A static block
 * loads the tracepath library once, when the class loads.
 */
package com.netease.mam.agent.netdiagno.impl;

import android.text.TextUtils;

import com.netease.mam.agent.netdiagno.DiagnoseRequest;
import com.netease.mam.agent.netdiagno.NetDiagnoHelper;
import com.netease.mam.agent.netdiagno.NetDiagnoResult;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class NetDiagnoService {
    // 切换 native trace 方案
    public static boolean useJni = true;

    /**
     * extractPingResult says Bad when average RTT is above 50 ms and mdev is above 15 ms together,
     * or when loss is above 0%, or when the reply TTL is below 45.
     */
    private static final double NETWORK_DELAY_THRESHOLD = 50;
    private static final double NETWORK_MDEV_THRESHOLD = 15;
    private static final int NETWORK_LOSS_RATE_THRESHOLD = 0;
    private static final int NETWORK_TTL_THRESHOLD = 45;

    private static final String NETWORK_STATUS_GOOD = "Good";
    private static final String NETWORK_STATUS_BAD = "Bad";
    private static final String NETWORK_ACCESS_DENIED = "network access is not allow by client，maybe wifi only or free data user ！";

    /**
     * When a pattern finds no match, its value stays 0, which counts as Good for RTT and loss but
     * Bad for TTL.
     */
    private static final Pattern PING_RTT_RESULT_PATTERN = Pattern.compile("rtt min/avg/max/mdev = (.+)/(.+)/(.+)/(.+) ms");
    private static final Pattern PING_LOSS_RATE_RESULT_PATTERN = Pattern.compile("received, (\\d+)% packet loss,");
    private static final Pattern PING_TTL_RESULT_PATTERN = Pattern.compile("ttl=(\\d+) ");
    private static final int PING_COUNT = 10;
    /**
     * Reset at the start of each diagno call, so a request that runs no traceroute reports an
     * empty trace.
     */
    private String tracerouteResult;

    private static NetDiagnoService instance;

    /**
     * HolderClass initialises its field on first access, so the singleton is built lazily and only
     * once.
     */
    public static NetDiagnoService getInstance() {
        instance = HolderClass.instance;
        return instance;
    }

    private static boolean loaded = false;

    static {
        // A missing library is only logged; loaded stays false and the class still initialises.
        try {
            System.loadLibrary("tracepath");
            loaded = true;
            DiagnoseLog.logDebug("libtracepath.so loaded");
        } catch (UnsatisfiedLinkError e) {
            DiagnoseLog.logDebug(e.getMessage());
        } catch (Exception e) {
            DiagnoseLog.logDebug(e.getMessage());
        }
    }

    private NetDiagnoService() {
    }

    public static class HolderClass {
        private static final NetDiagnoService instance = new NetDiagnoService();
    }

    /**
     * Example: "rtt min/avg/max/mdev = 40/60/90/20 ms" gives avg 60 and mdev 20, both over their
     * limits, so the verdict is Bad. With mdev 10 the RTT check passes, but "1% packet loss" or a
     * first "ttl=40 " still makes it Bad.
     */
    private static String extractPingResult(String pingresult) {
        Matcher matcher = PING_RTT_RESULT_PATTERN.matcher(pingresult);
        double avg = 0, mdev = 0;
        if (matcher.find()) {
            avg = Double.valueOf(matcher.group(2)).doubleValue();
            mdev = Double.valueOf(matcher.group(4)).doubleValue();
        }

        String networkstate = NETWORK_STATUS_GOOD;
        if (avg > NETWORK_DELAY_THRESHOLD && mdev > NETWORK_MDEV_THRESHOLD) {
            networkstate = NETWORK_STATUS_BAD;
        }

        matcher = PING_LOSS_RATE_RESULT_PATTERN.matcher(pingresult);
        int lossrate = 0;
        if (matcher.find()) {
            lossrate = Integer.valueOf(matcher.group(1)).intValue();
        }

        if (lossrate > NETWORK_LOSS_RATE_THRESHOLD) {
            networkstate = NETWORK_STATUS_BAD;
        }

        matcher = PING_TTL_RESULT_PATTERN.matcher(pingresult);
        int ttl = 0;
        if (matcher.find()) {
            ttl = Integer.valueOf(matcher.group(1)).intValue();
        }
        if (ttl < NETWORK_TTL_THRESHOLD) {
            networkstate = NETWORK_STATUS_BAD;
        }

        return networkstate;
    }

    NetDiagnoResult diagno(DiagnoseRequest request) {
        tracerouteResult = "";
        NetDiagnoResult result = new NetDiagnoResult();
        result.setDiagnoseStart(System.currentTimeMillis());
        result.setDormain(request.domain);
        result.setNetEnvironment(request.netEnvironment);
        result.setDiagnoseReason(request.diagnoseReason);
        String pingResult = "";
        String nsInfoResult = "";
        // Any other type runs all three probes, traceroute first.
        switch (request.type) {
            case PING:
                pingResult = getPingResultUseJava(request.domain);
                break;
            case TRACEROUTE:
                getTraceroute(request.domain, request.traceMode);
                break;
            case NSINFO:
                nsInfoResult = getNsInfo();
                break;
            default:
                getTraceroute(request.domain, request.traceMode);
                pingResult = getPingResultUseJava(request.domain);
                nsInfoResult = getNsInfo();
                break;
        }

        result.setDiagnoseEnd(System.currentTimeMillis());
        result.setNsinfo(nsInfoResult);
        result.setPingResult(pingResult);
        result.setTraceRouteResult(tracerouteResult);
        // The verdict is skipped for empty or denied ping output, because the denial text has no
        // figures and its TTL of 0 would read as Bad.
        if (!TextUtils.isEmpty(pingResult) && !pingResult.equals(NETWORK_ACCESS_DENIED)) {
            result.setNetworkState(extractPingResult(pingResult));
        }

        return result;
    }

    /**
     * Exceptions from NetDiagnoHelper.getNsInfo become explanatory text instead of propagating.
     */
    private String getNsInfo() {
        String database;
        try {
            database = NetDiagnoHelper.getNsInfo();
        } catch (IOException e1) {
            database = "can't get nsInfo: " + e1.getMessage();
        } catch (Exception e1) {
            database = "can't get nsInfo, client network limited : " + e1.getMessage();
        }
        return database;
    }

    /**
     * Index 0 of mTraceRouteData holds [host, ip, maxHop, packetSize] from onTraceStart, and each
     * later entry holds [hop, ip, time]. getTraceroute creates a fresh listener for each trace.
     */
    private static class TracerouteListener implements NetTraceRoute.TraceRouteCallback {
        private final NetDiagnoHelper.TraceMode mTraceMode;
        private JSONArray mTraceRouteData = new JSONArray();
        private boolean mIsSuccess = false;

        public TracerouteListener(final NetDiagnoHelper.TraceMode traceMode) {
            mTraceMode = traceMode;
        }

        @Override
        public void onTraceStart(String host, String ip, int maxHop, int packetSize) {
            JSONArray startParams = new JSONArray();
            startParams.put(host);
            startParams.put(ip);
            startParams.put(maxHop);
            startParams.put(packetSize);
            mTraceRouteData.put(startParams);
        }

        @Override
        public void onTraceRecordReceived(int hop, String ipAddress, long time) {
            JSONArray result = new JSONArray();
            result.put(hop);
            result.put(ipAddress);
            result.put(time);
            mTraceRouteData.put(result);
        }

        /**
         * Used when no success callback arrived; it prints every stored array, the start entry
         * included, as raw JSON, one per line.
         */
        private String formatFailedResult() {
            final StringBuilder sb = new StringBuilder();
            try {
                for (int i = 0; i < mTraceRouteData.length(); ++i) {
                    sb.append(mTraceRouteData.get(i).toString() + "\n");
                }

            } catch (JSONException e) {
                DiagnoseLog.logDebug(e.getMessage());
            }
            return sb.toString();
        }

        @Override
        public void onTraceFailed() {
            mIsSuccess = false;
        }


        @Override
        public void onTraceSuccess() {
            mIsSuccess = true;
        }

        public boolean checkResult() {
            if (mIsSuccess && mTraceRouteData.length() > 1) {
                // Requires a success callback and at least one hop record. destHop is the last
                // record's hop number. Walking backwards, a record with a different hop number
                // fails the check, and one with a time above 0 passes it. Example:
                // [8,ip,5],[9,ip,0] fails on reaching hop 8. If the walk reaches index 0, getInt
                // on the host throws unless the host is numeric, and the result is false.
                try {
                    // Try get the destination hop
                    final int destHop = mTraceRouteData.getJSONArray(mTraceRouteData.length() - 1).getInt(0);
                    // Check backwards
                    for (int i = 1; i <= mTraceRouteData.length(); ++i) {
                        final JSONArray curHop = mTraceRouteData.getJSONArray(mTraceRouteData.length() - i);
                        // Failed if traceroute hop changes
                        if (curHop.getInt(0) != destHop)
                            return false;
                        // Success if we got a valid time
                        if (curHop.getInt(2) > 0) {
                            return true;
                        }
                    }
                } catch (JSONException e) {
                }
            }
            return false;
        }

        private String formatSuccessResult() {
            final StringBuilder sb = new StringBuilder();
            try {
                JSONArray startParams = mTraceRouteData.getJSONArray(0);
                // If the start entry is missing, a JSONException is logged and the text built so
                // far is returned.
                sb.append(String.format("traceroute to %s (%s), %d hops max, %d byte packets (%s mode)\n",
                        startParams.getString(0),
                        startParams.getString(1),
                        startParams.getInt(2),
                        startParams.getInt(3),
                        mTraceMode.toString()));
                // Format
                for (int i = 1; i < mTraceRouteData.length(); ++i) {
                    JSONArray result = mTraceRouteData.getJSONArray(i);
                    // The hop number is padded to 5 columns, the address to 35 and the time to 10,
                    // followed by "ms".
                    sb.append(String.format("%-5d%-35s%-10dms\n",
                            result.getInt(0),
                            result.getString(1),
                            result.getInt(2)));
                }
            } catch (JSONException e) {
                DiagnoseLog.logDebug(e.getMessage());
            }
            return sb.toString();
        }

        public String getTraceResult() {
            String result;
            if (mIsSuccess) {
                result = formatSuccessResult();
            } else {
                result = formatFailedResult();
            }

            // The marker comes from checkResult, so a reported success whose last hop has no
            // positive time still ends with traceroute_end_failed.
            return checkResult() ? result + "traceroute_end_success"
                    : result + "traceroute_end_failed";
        }
    }

    private static String getPingResultUseJava(String ip) {
        // diagno recognises this exact string and skips the verdict.
        if (!NetDiagnoHelper.isNetworkAllowed()) {
            return NETWORK_ACCESS_DENIED;
        }
        NetPing.PingTask ping = new NetPing.PingTask(ip, PING_COUNT);
        String result = NetPing.executePing(ping);
        // The lookbehind needs a reply line, so this note is appended only when the ping produced
        // no output at all.
        if (!Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)").matcher(result)
                .find() && result.length() == 0) {
            result += "unknown host or network error\n";
        }
        return result;
    }

    /**
     * ICMP maps to UDP; every other mode maps to ICMP.
     */
    private static NetDiagnoHelper.TraceMode switchTraceMode(final NetDiagnoHelper.TraceMode traceMode) {
        return traceMode == NetDiagnoHelper.TraceMode.ICMP ? NetDiagnoHelper.TraceMode.UDP : NetDiagnoHelper.TraceMode.ICMP;
    }

    private void getTraceroute(String ip, NetDiagnoHelper.TraceMode traceMode) {
        if (!NetDiagnoHelper.isNetworkAllowed()) {
            tracerouteResult = NETWORK_ACCESS_DENIED;
            return;
        }
        // fix mode
        NetDiagnoHelper.TraceMode fixedTraceMode;
        // traceMode differs from fixedTraceMode only for AUTO, so the retry below runs only for
        // AUTO requests.
        fixedTraceMode = traceMode == NetDiagnoHelper.TraceMode.AUTO ? NetDiagnoHelper.TraceMode.ICMP : traceMode;
        TracerouteListener listener = new TracerouteListener(fixedTraceMode);
        NetTraceRoute.getInstance().startTraceRoute(ip, fixedTraceMode, listener);
        // Read as soon as startTraceRoute returns; callbacks arriving later are not included.
        tracerouteResult = listener.getTraceResult();

        //自动模式下探测结果失败时，切换另一种模式再探测一次
        if (traceMode != fixedTraceMode) {
            if (!listener.checkResult()) {
                // The retry uses the other mode and its text is appended after a blank line, so
                // the result holds both traces, each with its own end marker.
                final NetDiagnoHelper.TraceMode udpTraceMode = switchTraceMode(fixedTraceMode);
                final TracerouteListener udpListener = new TracerouteListener(udpTraceMode);
                NetTraceRoute.getInstance().startTraceRoute(ip, udpTraceMode, udpListener);
                tracerouteResult = tracerouteResult + "\n\n";
                tracerouteResult = tracerouteResult + udpListener.getTraceResult();
            }
        }
    }
}
