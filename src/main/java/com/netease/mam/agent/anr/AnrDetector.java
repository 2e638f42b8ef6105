/*
 * Detects and reports ANRs of the running app. reportAnr lets through at most one call per 10
 * seconds, then findErrorProcess polls ActivityManager for a process in the NOT_RESPONDING state
 * and sleeps between polls, blocking the calling thread. When that process is this one, sendReport
 * builds an AnrRecord through buildRecord and hands it to DataUploader. The stack text in that
 * record combines parseReason, the short message and the main thread's current frames. The static
 * lastAnrTime is the only state kept between calls.
 */
package com.netease.mam.agent.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.monitor.device.DeviceInfo;
import com.netease.mam.agent.upload.DataUploader;
import com.netease.mam.agent.util.DeviceInfoUtil;
import com.netease.mam.agent.util.Logger2;

import java.util.List;

public class AnrDetector {

    private static final String REASON_PREFIX = "Reason: ";
    private static final String NEWLINE = "\n";
    /**
     * Appended once, when the stack text has reached MAX_STACK_LENGTH while frames are still left.
     */
    private static final String TRUNCATED_MARK = "\n[Stack is too long,has been truncated!]";

    private static final int ERROR = -1;

    private static final String PAREN = "(";

    private static final String EMPTY = "";
    private static final String PIPE_SEPARATOR = "|";

    /**
     * Minimum gap between two processed reportAnr calls, measured against lastAnrTime.
     */
    private static final long MIN_INTERVAL_MS = 10000L;

    private static final long POLL_INTERVAL_MS = 10000L;

    /**
     * With 20 here, the do-while in findErrorProcess can run up to 21 polls, so one search can
     * block for about 210 seconds.
     */
    private static final int MAX_POLL_COUNT = 20;


    /**
     * Epoch millis of the last reportAnr call that passed the throttle; it starts at zero, so the
     * first call always passes.
     */
    private static long lastAnrTime;
    /**
     * Soft limit in chars: it is checked before each frame is appended, so the text can exceed it
     * by one frame plus the mark.
     */
    private static final int MAX_STACK_LENGTH = 15000;

    private static final int NOT_FOUND = -1;


    public static void reportAnr() {
        final Context context = MamAgent.get().getAgentContext();
        if (context == null) return;
        long now = System.currentTimeMillis();
        if (now - lastAnrTime < MIN_INTERVAL_MS) {
            Logger2.logMessage("should not process ANR too Fre in " + MIN_INTERVAL_MS + "ms");
            return;
        }
        // Stamped before the search, so a call that finds no error process still blocks further
        // calls for the next 10 seconds.
        lastAnrTime = now;

        // Can block the caller for minutes while it polls.
        ActivityManager.ProcessErrorStateInfo errorStateInfo = findErrorProcess(context);

        if (errorStateInfo == null) {
            Logger2.logMessage("can't find errorStateInfo");
            return;
        }

        // An error entry that belongs to another process is dropped without a report.
        if (errorStateInfo.pid == android.os.Process.myPid()) {
            sendReport(context, errorStateInfo);
        }
    }

    private static void sendReport(Context context, ActivityManager.ProcessErrorStateInfo errorStateInfo) {
        AnrRecord anrRecord = buildRecord(context, MamAgent.get().getConfig(), errorStateInfo);
        DataUploader.getInstance().upload(anrRecord);
    }

    private static AnrRecord buildRecord(Context context, AgentConfig config, ActivityManager.ProcessErrorStateInfo errorStateInfo) {

        // Process name plus short and long messages; after toSingleLine the \r\n here becomes \r|,
        // because only \n is replaced.
        String logTail = errorStateInfo.processName + ":\r\n " + errorStateInfo.shortMsg + NEWLINE + NEWLINE + errorStateInfo.longMsg + NEWLINE + NEWLINE;


        AnrRecord anrRecord = new AnrRecord();
        anrRecord.setUserTag(config.getProductUserId());
        anrRecord.setLaunchTime(config.getLaunchTime());
        // Taken after polling has finished, so it can lag the first poll by the whole wait.
        anrRecord.setAnrTime(System.currentTimeMillis());
        anrRecord.setPackageName(MamAgent.get().getAgentContext().getPackageName());
        anrRecord.setPhoneModel(DeviceInfoUtil.getModel());
        anrRecord.setSystemVersion(DeviceInfoUtil.getOsVersion());
        anrRecord.setUserName(config.getUserName());
        anrRecord.setMemory(DeviceInfo.getMemory(context));
        anrRecord.setMemoryRatio(DeviceInfo.getMemoryRatio(context));
        anrRecord.setCpu(DeviceInfo.getCpu());
        anrRecord.setChannel(config.getChannel());
        // After flattening, the stack reads reason|shortMsg|frame|frame|... on one line.
        anrRecord.setStack(toSingleLine(buildSummary(errorStateInfo)));
        anrRecord.setSystemLog(toSingleLine(logTail));
        anrRecord.setDisk(DeviceInfo.getDisk(context));
        anrRecord.setDiskRatio(DeviceInfo.getDiskRatio());
        anrRecord.setSdCard(DeviceInfo.getSdCard(context));
        anrRecord.setSdCardRatio(DeviceInfo.getSdCardRatio(context));
        return anrRecord;
    }

    /**
     * Flattens text for upload by turning every \n into |, so "a\nb" gives "a|b"; null or empty
     * input gives null.
     */
    private static String toSingleLine(String origin) {

        if (TextUtils.isEmpty(origin)) return null;
        return origin.replace(NEWLINE, "|");
    }


    //获取从 "Reason: "之后之后到 '\n' 之前的子字符串
    private static String parseReason(ActivityManager.ProcessErrorStateInfo errorStateInfo){
        // Example: longMsg "ANR in app\nReason: Input dispatching timed out (Waiting)\n..." gives
        // "Input dispatching timed out". Returns null when longMsg, the prefix or a newline after
        // it is missing.
        String reason = null;
        if(errorStateInfo.longMsg == null) return reason;

        int indexPrefix = errorStateInfo.longMsg.indexOf(REASON_PREFIX);
        if(indexPrefix == NOT_FOUND) return reason;

        // Searching from indexPrefix+1 finds the newline that ends the Reason line, not one that
        // comes before it.
        int indexNewline = errorStateInfo.longMsg.indexOf(NEWLINE, indexPrefix+1);
        if(indexNewline == NOT_FOUND) return reason;

        reason = errorStateInfo.longMsg.substring(indexPrefix + REASON_PREFIX.length(), indexNewline);
        // An empty Reason line falls back to shortMsg.
        if(EMPTY.equals(reason)){
            reason = errorStateInfo.shortMsg;
        }

        //去掉括号及其后的说明
        int indexParen = reason.indexOf(PAREN);
        if(indexParen != NOT_FOUND){
            reason = reason.substring(0, indexParen).trim();
        }
        return reason;
    }

    //创建一个摘要，里面是ANR的原因、错误信息，并且加上主线程当前堆栈
    private static String buildSummary(ActivityManager.ProcessErrorStateInfo errorStateInfo){
        StringBuilder sb = new StringBuilder();

        //截取 "Reason" 之后 "\n" 之前的子字符串作为 errorReason
        String errorReason = parseReason(errorStateInfo);
        // A null reason is appended as the text null.
        sb.append(errorReason);

        sb.append(PIPE_SEPARATOR);

        sb.append(errorStateInfo.shortMsg);

        sb.append(NEWLINE);

        sb.append(currentMainStack());
        return sb.toString();
    }

    //获取出现ANR时主线程的栈情况
    private static String currentMainStack() {

        // Reads the main thread's frames at the moment of the call, which in buildRecord comes
        // after the polling in findErrorProcess.
        StackTraceElement[] stackTraceElements = Looper.getMainLooper().getThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        if (stackTraceElements == null || stackTraceElements.length == 0) {
            return sb.toString();
        }

        for (StackTraceElement e : stackTraceElements) {
            // Because the check runs before each append, the mark only appears when at least one
            // frame is left out.
            if (sb.length() >= MAX_STACK_LENGTH) {
                sb.append(TRUNCATED_MARK);
                break;
            } else {
                sb.append(e.toString())
                        .append(NEWLINE);
            }
        }
        return sb.toString();
    }


    /**
     * Returns the first NOT_RESPONDING entry from getProcessesInErrorState. Returns null when the
     * context or the service is missing, or when every poll fails.
     */
    private static ActivityManager.ProcessErrorStateInfo findErrorProcess(Context pContext) {
        if (pContext == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) pContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        int retryCount = 0;
        //轮询处于 NOT_RESPONDING 状态的进程，拿到列表但未找到时间隔10秒再试
        do {
            List<ActivityManager.ProcessErrorStateInfo> list = activityManager
                    .getProcessesInErrorState();
            // A null list skips the sleep, so the next poll runs at once.
            if (list != null) {
                for (ActivityManager.ProcessErrorStateInfo info : list) {
                    if (info != null
                            && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        return info;
                    }
                }

                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (retryCount++ < MAX_POLL_COUNT);
        return null;
    }



}
