/*
 * Carries one foreground or background change, with the ApplicationStateMonitor as its EventObject
 * source. Component fields stay null or 0 until a setter runs.
 */
package com.netease.mam.agent.android.background;

import java.util.EventObject;

/**
 * A foreground or background change; a per-component event also names the component's class,
 * lifecycle method and hash code.
 */
public class ApplicationStateEvent extends EventObject {
    /**
     * EventObject is Serializable, so the version id is fixed here.
     */
    private static final long serialVersionUID = 1L;
    private String className;
    private String methodSig;
    private String typeName;
    /**
     * A stored value read through getHashCode; it does not override Object.hashCode.
     */
    private int hashCode;

    public ApplicationStateEvent(ApplicationStateMonitor source) {
        super(source);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodSig() {
        return methodSig;
    }

    public void setMethodSig(String methodSig) {
        this.methodSig = methodSig;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getHashCode() {
        return hashCode;
    }

    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }
}
