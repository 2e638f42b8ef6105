package com.netease.caipiao.dcsdk.callback;

/**
 * The listeners the SDK wraps, with the field of View.ListenerInfo each is kept in.
 */
public enum ListenerType {
    /**
     * These strings must match View.ListenerInfo's field names exactly.
     */
    ON_CLICK("mOnClickListener"),
    ON_LONG_CLICK("mOnLongClickListener");

    private final String fieldName;

    ListenerType(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
