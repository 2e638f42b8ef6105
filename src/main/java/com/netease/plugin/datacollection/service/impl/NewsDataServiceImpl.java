package com.netease.plugin.datacollection.service.impl;

import android.os.Bundle;

import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.event.ProtoEvent;
import com.netease.plugin.datacollection.service.NewsDataService;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the app's content events to the data collection SDK: each becomes an event named by its
 * action (ACTION_UNDEFINED when none is given) that carries the bundle's values, and is reported
 * with the SDK's next batch.
 */
public class NewsDataServiceImpl implements NewsDataService {

    @Override
    public void uploadNewsData(Bundle bundle) {
        // A null bundle records no event at all.
        if (bundle == null) {
            return;
        }
        List<ProtoEvent.MapItem> items = new ArrayList<ProtoEvent.MapItem>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // The action names the event, so it is kept out of the values. Null values are dropped
            // too.
            if (value != null && !PARAM_ACTION.equals(key)) {
                // Every value goes in its string form, e.g. an int 5 becomes "5".
                items.add(ProtoEvent.MapItem.newBuilder().setKey(key).setValue(String.valueOf(value)).build());
            }
        }
        Event event = new Event();
        // The time is taken when the app hands the event over, not when the batch is sent.
        event.setTime(System.currentTimeMillis());
        event.setEventName(bundle.getString(PARAM_ACTION, ACTION_UNDEFINED));
        event.setInfo(items);
        EventCache.getInstance().add(event);
    }
}
