/*
 * Serializable event descriptor; EventRecord reads its timestamp, and loads cached data from files
 * only when flag is 1.
 */
package com.transsion.net.model;

import java.io.Serializable;

public final class EventConfig implements Serializable {

    public long timestamp;
    public String key;
    public int flag;
    public String value;
    private boolean sent = false;

    public EventConfig() {
    }

}
