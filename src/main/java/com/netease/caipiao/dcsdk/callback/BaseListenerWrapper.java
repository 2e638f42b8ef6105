/*
 * Base for wrappers that sit in front of an app listener. A subclass builds an Event in
 * createEvent, runs it through applyAmendments, may append the configured data items through
 * report, and then calls the stored listener. The data paths and amend listeners are set from
 * outside and apply to every event the wrapper records.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;

import com.netease.caipiao.dcsdk.customdata.CustomDataRegistry;
import com.netease.caipiao.dcsdk.customdata.type.DataPath;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventAmendDescription;
import com.netease.caipiao.dcsdk.event.OnEventAmendListener;
import com.netease.caipiao.dcsdk.event.ProtoEvent.MapItem;

import java.util.List;
import java.util.Map;

@Deprecated
public abstract class BaseListenerWrapper<T> {

    /**
     * The app's original listener; subclasses check it for null before recording anything.
     */
    protected T listener;
    protected List<DataPath> dataPaths;
    protected Map<EventAmendDescription, OnEventAmendListener> amendListeners;

    public BaseListenerWrapper(T listener) {
        this.listener = listener;
    }

    protected abstract Event createEvent(View view);

    /**
     * Each amend listener may replace the event, and the next one gets the result, so the map's
     * iteration order decides which change comes last; a null or empty map returns the event
     * unchanged.
     */
    protected Event applyAmendments(Event event, View view) {
        if (amendListeners != null && amendListeners.size() > 0) {
            for (Map.Entry<EventAmendDescription, OnEventAmendListener> entry: amendListeners.entrySet()) {
                List<MapItem> amendItems = buildAmendItems(entry.getKey(), view);
                event = entry.getValue().onEventAmend(view, event, entry.getKey(), amendItems);
            }
        }
        return event;
    }

    public T getListener() {
        return listener;
    }

    /**
     * Returns null here, so amend listeners receive no items unless a subclass overrides this.
     */
    protected List<MapItem> buildAmendItems(EventAmendDescription description, View view) {
        return null;
    }

    public void setDataPaths(List<DataPath> dataPaths) {
        this.dataPaths = dataPaths;
    }

    public void setAmendListeners(Map<EventAmendDescription, OnEventAmendListener> amendListeners) {
        this.amendListeners = amendListeners;
    }

    /**
     * Appends items for the configured data paths to the event; callers run this after
     * applyAmendments.
     */
    protected void report(Event event, View view) {
        CustomDataRegistry.INSTANCE.appendDataItems(event, view, dataPaths);
    }
}
