/*
 * A plain mutable bean, filled field by field through setters and read back through getters, with
 * no checks on the values it holds.
 */
package com.netease.mam.agent.netdiagno;

/**
 * What one diagnosis found: the ping and traceroute output, the name servers and the network's
 * state, with its start and end times.
 */
public class NetDiagnoResult {
    private int netEnvironment;
    private String dormain;
    private String pingResult;
    private String traceRouteResult;
    private long diagnoseStart;
    private long diagnoseEnd;
    private String nsinfo;
    private String diagnoseReason;
    private String unknownNetwork;
    private String networkState;
    private int index;
    /**
     * Captured from android.os.Process.myPid() when the object is built, so a result keeps the id
     * of the process that created it wherever it is read later.
     */
    private int processId = android.os.Process.myPid();

    public int getNetEnvironment() {
        return netEnvironment;
    }

    public void setNetEnvironment(int netEnvironment) {
        this.netEnvironment = netEnvironment;
    }

    public String getDormain() {
        return dormain;
    }

    public void setDormain(String dormain) {
        this.dormain = dormain;
    }

    public String getPingResult() {
        return pingResult;
    }

    public void setPingResult(String pingResult) {
        this.pingResult = pingResult;
    }

    public String getTraceRouteResult() {
        return traceRouteResult;
    }

    public void setTraceRouteResult(String traceRouteResult) {
        this.traceRouteResult = traceRouteResult;
    }

    public long getDiagnoseStart() {
        return diagnoseStart;
    }

    public void setDiagnoseStart(long diagnoseStart) {
        this.diagnoseStart = diagnoseStart;
    }

    public long getDiagnoseEnd() {
        return diagnoseEnd;
    }

    public void setDiagnoseEnd(long diagnoseEnd) {
        this.diagnoseEnd = diagnoseEnd;
    }

    public String getNsinfo() {
        return nsinfo;
    }

    public void setNsinfo(String nsinfo) {
        this.nsinfo = nsinfo;
    }

    public String getDiagnoseReason() {
        return diagnoseReason;
    }

    public void setDiagnoseReason(String diagnoseReason) {
        this.diagnoseReason = diagnoseReason;
    }

    public String getUnknownNetwork() {
        return unknownNetwork;
    }

    public String getNetworkState() {
        return networkState;
    }

    public void setNetworkState(String networkState) {
        this.networkState = networkState;
    }

    public int getIndex() {
        return index;
    }

    public int getProcessId() {
        return processId;
    }
}
