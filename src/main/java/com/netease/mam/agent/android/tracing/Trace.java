/*
 * Holds one traced call: its signature, type name, entry and exit times in wall-clock millis, an
 * optional UUID, the owning TraceMachine and an optional earlier linked trace. complete marks it
 * finished once, filling in the exit time with the current time if none was set; a second call
 * logs and changes nothing.
 */
package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.util.Logger2;

import java.util.UUID;

public class Trace {
    private String signature;
    private String typeName;
    private long entryTimestamp = 0;
    private long exitTimestamp = 0;
    private boolean isComplete = false;
    /**
     * Null unless TraceMachine linked the trace to an activity lifecycle event.
     */
    private UUID uuID;
    public TraceMachine traceMachine;
    /**
     * Set by TraceMachine on an activity start trace to the onCreate trace of the same activity.
     */
    public Trace previousTrace;

    public Trace(String signature, String typeName, long entryTimestamp, TraceMachine traceMachine) {
        this.signature = signature;
        this.typeName = typeName;
        this.entryTimestamp = entryTimestamp;
        this.traceMachine = traceMachine;
    }

    public UUID getUuID() {
        return uuID;
    }

    public void setUuID(UUID uuID) {
        this.uuID = uuID;
    }

    public long getEntryTimestamp() {
        return entryTimestamp;
    }

    public void setEntryTimestamp(long entryTimestamp) {
        this.entryTimestamp = entryTimestamp;
    }

    public long getExitTimestamp() {
        return exitTimestamp;
    }

    public void setExitTimestamp(long exitTimestamp) {
        this.exitTimestamp = exitTimestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void complete() {
        if (isComplete) {
            Logger2.logDebug("Attempted to double complete trace " + uuID.toString());
            return;
        }

        if (exitTimestamp == 0) {
            exitTimestamp = System.currentTimeMillis();
        }
        isComplete = true;
    }
}
