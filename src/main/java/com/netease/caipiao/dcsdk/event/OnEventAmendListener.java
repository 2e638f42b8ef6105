package com.netease.caipiao.dcsdk.event;

import android.view.View;

import java.util.List;

/**
 * Lets the app change or drop (by returning null) an event recorded on a view.
 */
public interface OnEventAmendListener {
    /**
     * Items, view and description come with the event so the listener can decide what to keep.
     */
    Event onEventAmend(View view, Event event, EventAmendDescription description, List<ProtoEvent.MapItem> items);
}
