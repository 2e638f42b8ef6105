/*
 * A plain mutable holder; traceMode starts as AUTO, and every other field stays null or zero until
 * it is set.
 */
package com.netease.mam.agent.netdiagno;

/**
 * One queued diagnosis of a domain.
 */
public class DiagnoseRequest {
    public String domain;
    public int netEnvironment;
    public String diagnoseReason;
    public NetDiagnoHelper.DiagnoType type;
    public NetDiagnoHelper.TraceMode traceMode = NetDiagnoHelper.TraceMode.AUTO;
    public DiagnoListenerAdapter callback;
}
