/*
 * Per-thread method tracing: enterMethod pushes a new Trace on the calling thread's stack, and
 * exitMethod completes the top trace, pops it and uploads it through DataUploader. activityStart
 * and activityStop use the same enter and exit pair and tie lifecycle traces together with UUIDs.
 * An onCreate or onCreateView trace gets a UUID kept by class name and is held back from upload;
 * the first start of that class moves the UUID to a map keyed by the component's hash code and
 * carries the onCreate trace as previousTrace; a later stop with the same hash code gets the same
 * UUID. All state lives in ThreadLocals, and nothing runs while disabled is true, which is its
 * starting value.
 */
package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.upload.DataUploader;
import com.netease.mam.agent.android.background.ApplicationStateEvent;
import com.netease.mam.agent.util.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceMachine {

    private static class TraceStack extends Stack<Trace> {}
    private static class TraceMap extends HashMap<Integer, Trace> {}

    private static final ThreadLocal<Trace> threadLocalTrace = new ThreadLocal<Trace>();
    private static final ThreadLocal<TraceStack> threadLocalTraceStack = new ThreadLocal<TraceStack>();
    private static final ThreadLocal<TraceMachine> threadLocalTraceMachine = new ThreadLocal<TraceMachine>();
    private static final ThreadLocal<String> threadLocalThreadType = new ThreadLocal<String>();
    /**
     * Maps a class name to the UUID of its latest onCreate or onCreateView trace not yet matched
     * by a start; a later one of the same class replaces the earlier entry.
     */
    private static final ThreadLocal<Map<String, UUID>> createdViewWithName = new ThreadLocal<Map<String, UUID>>();
    /**
     * Maps a component hash code to the UUID given by its first matched start, reused for its
     * later starts and stops.
     */
    private static final ThreadLocal<Map<Integer, UUID>> createdViewWithCode = new ThreadLocal<Map<Integer, UUID>>();
    /**
     * onCreate and onCreateView traces held back from upload until a start of the same class takes
     * them.
     */
    private static final ThreadLocal<Map<UUID, Trace>> onCreateTraceMap = new ThreadLocal<Map<UUID, Trace>>();

    public static final AtomicBoolean disabled = new AtomicBoolean(true);

    private TraceMachine() {
    }

    private static void startTracing() {
        threadLocalTraceMachine.set(new TraceMachine());
        threadLocalTrace.remove();
        threadLocalTraceStack.set(new TraceStack());
        createdViewWithCode.set(new HashMap<Integer, UUID>());
        createdViewWithName.set(new HashMap<String, UUID>());
        onCreateTraceMap.set(new HashMap<UUID, Trace>());

        // Calls on the main thread get a "/foreground" suffix on their type, and calls on all
        // other threads get "/background".
        if (AgentConfig.getMainThreadId() == Thread.currentThread().getId()) {
            threadLocalThreadType.set("/foreground");
        } else {
            threadLocalThreadType.set("/background");
        }
    }

    /**
     * Drops all per-thread state, including pending onCreate links; the next enterMethod on this
     * thread starts again with empty maps.
     */
    public static void stopTracing() {
        threadLocalTrace.remove();
        threadLocalTraceStack.remove();
        threadLocalTraceMachine.remove();
        createdViewWithName.remove();
        createdViewWithCode.remove();
        onCreateTraceMap.remove();
    }

    public static void enterMethod(String methodClassName, String methodSignature, String typeName) {
        if (disabled.get()) {
            return;
        }

        if (isTracingInactive()) {
            startTracing();
        }

        // methodSignature must contain '#', or substring is given -1 and throws. Example:
        // "onCreate#(Landroid/os/Bundle;)V" splits into "onCreate" and "(Landroid/os/Bundle;)V",
        // and with class "Foo" the stored signature becomes "Foo#onCreate#(Landroid/os/Bundle;)V".
        String methodName = methodSignature.substring(0, methodSignature.indexOf("#"));
        String methodDescription = methodSignature.substring(methodSignature.indexOf("#") + 1, methodSignature.length());

        methodSignature = methodClassName + "#" + methodSignature;
        Trace trace = new Trace(methodSignature, typeName, System.currentTimeMillis(), threadLocalTraceMachine.get());
        // A null type name becomes "ViewLoading", so on the main thread the type reads
        // "ViewLoading/foreground".
        trace.setTypeName(((typeName == null) ? "ViewLoading" : typeName) + threadLocalThreadType.get());

        // Only these exact descriptors mark a creation trace; an overload with a different
        // descriptor is traced as an ordinary method.
        if ((methodName.equals("onCreate") && methodDescription.equals("(Landroid/os/Bundle;)V")) ||
                (methodName.equals("onCreateView") && methodDescription.equals("(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;"))) {
            trace.setUuID(UUID.randomUUID());
            onCreateTraceMap.get().put(trace.getUuID(), trace);
            createdViewWithName.get().put(methodClassName, trace.getUuID());
        }

        pushTrace(trace);
    }

    public static void exitMethod() {
        if (disabled.get()) {
            return;
        }

        Trace trace = threadLocalTrace.get();

        if (trace == null) {
            Logger2.logDebug("threadLocalTrace is null while calling exitMethod()");
            return;
        }
        trace.setExitTimestamp(System.currentTimeMillis());
        trace.complete();
        // Popping makes the enclosing trace current again, so nested calls unwind in order.
        popTrace();

        // onCreate traces are kept until the matching start event links them
        if (onCreateTraceMap.get().containsKey(trace.getUuID())) {
            return;
        }
        // Uploaded here are traces whose UUID is no longer in onCreateTraceMap, such as a start
        // trace that took its onCreate trace, and traces with no UUID, since no null key is ever
        // stored.
        DataUploader.getInstance().upload(trace);
    }

    private static void popTrace() {
        if (isTracingInactive()) {
            return;
        }

        TraceStack traceStack = threadLocalTraceStack.get();
        if (traceStack.empty()) {
            return;
        }

        traceStack.pop();
        if (traceStack.empty()) {
            // An empty stack leaves no current trace, so a further exitMethod only logs.
            threadLocalTrace.set(null);
        } else {
            Trace trace = traceStack.peek();
            threadLocalTrace.set(trace);
        }
    }


    private static void pushTrace(Trace trace) {
        if (isTracingInactive() || trace == null) {
            return;
        }
        TraceStack traceStack = threadLocalTraceStack.get();
        if (traceStack.empty()) {
            traceStack.push(trace);
        } else {
            Trace pushCheck = traceStack.peek();
            // The same Trace object already on top is not pushed again, but it is still made the
            // current trace.
            if (pushCheck != trace) {
                traceStack.push(trace);
            }
        }
        threadLocalTrace.set(trace);
    }

    private static boolean isTracingActive() {
        return threadLocalTraceMachine.get() != null;
    }

    private static boolean isTracingInactive() {
        return threadLocalTraceMachine.get() == null;
    }

    public static void activityStart(ApplicationStateEvent e) {
        if (disabled.get()) {
            return;
        }

        // enterMethod starts tracing if needed, so the maps read below exist and threadLocalTrace
        // holds the start trace just pushed.
        TraceMachine.enterMethod(e.getClassName(), e.getMethodSig(), e.getTypeName());

        Trace trace = TraceMachine.threadLocalTrace.get();
        // A known hash code means this component already matched its onCreate, so its UUID is
        // reused; otherwise the first start of a class created earlier on this thread claims that
        // class's UUID.
        if (TraceMachine.createdViewWithCode.get().containsKey(e.getHashCode())) {
            trace.setUuID(TraceMachine.createdViewWithCode.get().get(e.getHashCode()));
        } else if (TraceMachine.createdViewWithName.get().containsKey(e.getClassName())) {
            UUID uuid = TraceMachine.createdViewWithName.get().get(e.getClassName());
            trace.setUuID(uuid);
            TraceMachine.createdViewWithCode.get().put(e.getHashCode(), uuid);
            TraceMachine.createdViewWithName.get().remove(e.getClassName());

            if (TraceMachine.onCreateTraceMap.get().containsKey(uuid)) {
                trace.previousTrace = TraceMachine.onCreateTraceMap.get().get(uuid);
                TraceMachine.onCreateTraceMap.get().remove(uuid);
            } else {
                Logger2.logDebug("something went wrong !");
            }
        } else {
            Logger2.logDebug("can not find onCreate");
        }

        // The start trace's UUID is no longer in onCreateTraceMap, so exitMethod uploads it,
        // carrying the onCreate trace in previousTrace.
        TraceMachine.exitMethod();
    }

    public static void activityStop(ApplicationStateEvent e) {
        if (disabled.get()) {
            return;
        }

        TraceMachine.enterMethod(e.getClassName(), e.getMethodSig(), e.getTypeName());

        Trace trace = TraceMachine.threadLocalTrace.get();
        // A stop with no earlier matched start is closed and uploaded without a UUID.
        UUID uuid = TraceMachine.createdViewWithCode.get().get(e.getHashCode());
        if (uuid == null) {
            Logger2.logDebug("can not find the corresponding onStart\uff01");
            TraceMachine.exitMethod();
            return;
        }
        // The stop trace gets the UUID of the start with the same hash code, pairing the two in
        // uploads.
        trace.setUuID(uuid);

        TraceMachine.exitMethod();
    }
}
