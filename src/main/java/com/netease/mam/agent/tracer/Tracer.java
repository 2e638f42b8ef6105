/*
 * Records the timings and metadata of one HTTP request per thread in the builder held by
 * ThreadLocalVar, and passes finished records to DataUploader. fetchStart opens a record. The
 * other methods update it, or return early or false when no record is open on the thread. readEnd
 * and exception build the record, upload it and clear the builder. redirectReadEnd stores the
 * built record in the redirect list instead, and the next upload merges those hops with the final
 * state into one grouped state.
 */
package com.netease.mam.agent.tracer;

import android.text.TextUtils;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.upload.DataUploader;
import com.netease.mam.agent.util.NetworkProxyUtil;

public class Tracer {

    /**
     * Returns false without changing anything when the open record has the same hashCode, so
     * repeated calls for one request do not restart its timing. Otherwise it starts a fresh record
     * and returns true.
     */
    public static boolean fetchStart(int hashCode,String httpLibrary) {
        // With no open record there is nothing to finish, so control goes straight to the reset.
        if (checkNullState()){

        }else {
            if(ThreadLocalVar.state().getHashCode() == hashCode) {
                return false;
            }
            // The previous response ended but was never read to its end, so it is built and
            // uploaded now rather than lost when resetState replaces the builder.
            if (ThreadLocalVar.state().getResponseEndTime() > 0L){
                mayAddState();
            }
        }
        ThreadLocalVar.resetState();

        ThreadLocalVar.state().hashCode(hashCode);
        ThreadLocalVar.state().fetchStart();
        ThreadLocalVar.state().setHttpLibrary(httpLibrary);
        return true;
    }

    public static void requestStart() {
        if (checkNullState()){
            return;
        }
        // Only the first request start is kept. Later calls do nothing while a positive start time
        // is stored.
        if (ThreadLocalVar.state().getRequestStartTime() > 0L){
            return;
        }
        ThreadLocalVar.state().requestStart();
    }

    public static void requestEnd(){
        if (checkNullState()){
            return;
        }
        // Ignored once the response has ended, so a late request-end event does not change a
        // finished record.
        if (ThreadLocalVar.state().getResponseEndTime() == 0L) {
            ThreadLocalVar.state().clearFirstPackage();
            ThreadLocalVar.state().requestEnd();
        }
    }

    public static void responseStart() {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().responseStart();
    }

    public static void connectionReuse() {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().setConnectionReuse(true);
    }

    public static boolean hasSSLHandShakeBegin() {
        if (checkNullState()){
            return false;
        }
        return ThreadLocalVar.state().getSslHandShakeBegin() > 0L;
    }

    public static void sslHandShakeBegin() {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().sslHandShakeBegin();
    }

    public static boolean hasSSLHandShakeEnd() {
        if (checkNullState()){
            return false;
        }
        return ThreadLocalVar.state().getSslHandShakeEnd() > 0L;
    }

    public static void sslHandShakeEnd() {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().sslHandShakeEnd();
        ThreadLocalVar.state().resetRequestStart();
    }

    public static void connected(boolean connected){
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().setConnected(connected);
    }

    public static void responseEnd() {
        if (checkNullState()){
            return;
        }
        // Sets the read end here too. readEnd and redirectReadEnd act only after this method has
        // set a positive response end time.
        ThreadLocalVar.state().responseEnd();
        ThreadLocalVar.state().readEnd();
    }

    public static void packageArrived() {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().firstPackage();
    }

    public static boolean hasPackageArrived() {
        if (checkNullState()){
            return false;
        }
        return ThreadLocalVar.state().getFirstPackageTime() > 0L;
    }

    public static void headersFinished() {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().finishHeaders();
    }

    public static void redirectReadEnd() {
        if (checkNullState()){
            return;
        }
        // The same gate as readEnd, but the built record goes to the redirect list instead of
        // being uploaded. The builder is then removed.
        if (ThreadLocalVar.state().getResponseEndTime() == 0L) {
            return;
        }
        ThreadLocalVar.state().readEnd();
        addRedirectState();
    }

    public static void readEnd() {
        if (checkNullState()){
            return;
        }
        // Building and uploading removes the builder, so later Tracer calls on this thread do
        // nothing until the next fetchStart.
        if (ThreadLocalVar.state().getResponseEndTime() == 0L) {
            return;
        }
        ThreadLocalVar.state().readEnd();
        mayAddState();
    }

    public static void dnsTime(long take){
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().dnsEnd();
        ThreadLocalVar.state().dnsTime(take);
    }

    public static void url(String url) {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().url(url);
    }

    public static void ip(String ip) {
        // Sets the single server IP, while tcpIp appends to the IP list.
        tcpServerIp(ip);
    }

    public static boolean needAddIp() {
        if (checkNullState()){
            return false;
        }
        return ThreadLocalVar.state().getIps().isEmpty();
    }

    public static boolean connectEnded() {
        if (checkNullState()){
            return false;
        }
        // True as soon as either the connect start time or the connect end time is positive.
        return ThreadLocalVar.state().getTcpConnectEndTime() > 0 || ThreadLocalVar.state().getTcpConnectStartTime() > 0;
    }

    public static void tcpConnectStart(int fd) {
        if (checkNullState()){
            return;
        }
        connected(false);
        ThreadLocalVar.state().tcpConnectStart();
        ThreadLocalVar.state().connectFd(fd);
    }

    public static void mayTcpConnectEnd(int fd) {
        if (checkNullState()){
            return;
        }
        // Acts only for the descriptor stored by tcpConnectStart. An end time below the start
        // time, such as end 0 and start 1000, means the connect has begun but not yet ended.
        if (ThreadLocalVar.state().getConnectFd() == fd) {
            if (ThreadLocalVar.state().getTcpConnectEndTime() < ThreadLocalVar.state().getTcpConnectStartTime()) {
                tcpConnectEnd();
            }
        }

    }

    public static void tcpConnectEnd() {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().tcpConnectEnd();
        ThreadLocalVar.state().resetRequestStart();
    }

    /**
     * Takes an IP but records nothing.
     */
    public static void connectedIp(String ip) {

    }

    public static void tcpIp(String ip) {
        if (checkNullState()){
            return;
        }
        // The linear scan keeps duplicates out of the IP list. ip must be non-null once the list
        // has entries, since equals is called on it.
        for (String p : ThreadLocalVar.state().getIps()) {
            if (ip.equals(p)) {
                return;
            }
        }
        ThreadLocalVar.state().ip(ip);
    }

    public static void tcpServerIp(String ip) {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().serverIP(ip);
    }

    public static boolean hasTcpServerIp(){
        if (checkNullState()){
            return false;
        }
        return !TextUtils.isEmpty(ThreadLocalVar.state().getServerIP());
    }

    public static void status(int status){
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().statusCode(status);
    }

    public static void redirect(String location) {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().getRedirectUrls().add(location);
    }

    public static void requestHeader(String name, String value) {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().getRequestHeaders().put(name, value);
    }

    public static void responseHeader(String name, String value) {
        if (checkNullState()){
            return;
        }
        // Response headers are recorded only while MamAgent.get() returns an agent.
        if (MamAgent.get() == null) {
            return;
        }
        ThreadLocalVar.state().getResponseHeaders().put(name, value);
    }

    public static void bytesSend(long send) {
        if (checkNullState()){
            return;
        }
        // Adds to the running total, so sends of 100 and then 50 bytes store 150.
        long count = ThreadLocalVar.state().getSendBytes();
        ThreadLocalVar.state().sendBytes(count + send);
    }

    public static void bytesReceived(long count) {
        if (checkNullState()){
            return;
        }
        long bytes = ThreadLocalVar.state().getReceivedBytes();
        ThreadLocalVar.state().receivedBytes(bytes + count);
    }

    public static void exception(Exception e) {
        if (checkNullState()){
            return;
        }
        // An exception ends the record at once: it is built and uploaded, and the builder is
        // cleared.
        ThreadLocalVar.state().exception(e);
        mayAddState();
    }

    public static void httpDns(boolean reused) {
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().httpDns(reused);
    }

    public static void proxy(boolean proxy) {
        if (checkNullState()){
            return;
        }
        // The stored flag is the result of NetworkProxyUtil.shouldUseProxy, not the raw argument.
        ThreadLocalVar.state().httpProxy(NetworkProxyUtil.shouldUseProxy(proxy));
    }

    public static void dnsServer(String ip){
        if (checkNullState()){
            return;
        }
        // Sets one DNS server, while addDnsServer appends to the list of DNS server IPs.
        ThreadLocalVar.state().dnsServer(ip);
    }

    public static void addDnsServer(String ip){
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().getDnsServerIps().add(ip);
    }

    /**
     * 若有重定向，则与之前的重定向一起添加到TransactionStateList中，并打包成分组的TransactionState，然后上报
     * @param state 要上报的TransactionState
     */
    public static void addState(TransactionState state) {
        // Returns silently when there is no uploader or no state.
        if (DataUploader.getInstance() == null || state == null) {
            return;
        }
        // For example, two earlier redirect hops plus this state form a list of three, and that
        // list is uploaded as one grouped state.
        if (!ThreadLocalVar.redirectStates().isEmpty()){
            TransactionStateList list = new TransactionStateList(ThreadLocalVar.redirectStates());
            ThreadLocalVar.redirectStates().clear();
            list.addState(state);
            state = list.buildRedirectGroupState();
            ThreadLocalVar.removeRedirect();
        }
        DataUploader.getInstance().upload(state);
    }

    public static boolean checkNullState() {
        // True means no record is open on this thread. Every recording method then returns early.
        return ThreadLocalVar.state() == null;
    }

    private static void addRedirectState() {
        if (ThreadLocalVar.state() != null) {
            TransactionState state = ThreadLocalVar.state().build();
            // The built hop is kept only while MamAgent.get() returns an agent. The builder is
            // removed in both cases.
            if (MamAgent.get() == null) {
            } else {
                ThreadLocalVar.redirectStates().add(state);
            }
        }
        ThreadLocalVar.remove();
    }

    private static void mayAddState() {
        if (ThreadLocalVar.state() != null) {
            // Builds and uploads the open record, if any. The builder is removed afterward, so the
            // thread has no open record.
            TransactionState build = ThreadLocalVar.state().build();
            addState(build);
        }
        ThreadLocalVar.remove();
    }

    public static void protocolVersion(String version){
        if (checkNullState()){
            return;
        }
        ThreadLocalVar.state().protocolVersion(version);
    }

}
