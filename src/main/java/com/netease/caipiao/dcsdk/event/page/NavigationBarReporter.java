/*
 * Reads the framework's own navigation bar config and height through getIdentifier and builds one
 * Event named navigation_bar. The event carries two string map items and is handed to EventCache.
 */
package com.netease.caipiao.dcsdk.event.page;

import android.content.res.Resources;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.event.ProtoEvent;
import com.netease.caipiao.dcsdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports once whether the device shows a navigation bar, with its height in pixels.
 */
public class NavigationBarReporter {
    public static void reportNavigationBar() {
        Resources res = Sprite.getInstance().getApplicationContext().getResources();
        // getIdentifier returns 0 when this system lacks the resource, and the checks below treat
        // 0 as not shown or zero height.
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        int heightId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        boolean shown = showId != 0 && res.getBoolean(showId);
        // Height is reported only when the bar is shown: shown false gives height "0" even if the
        // dimen exists.
        int height = shown && heightId != 0 ? res.getDimensionPixelSize(heightId) : 0;
        Event event = new Event();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setEventName("navigation_bar");
        List<ProtoEvent.MapItem> info = new ArrayList<ProtoEvent.MapItem>();
        info.add(ProtoEvent.MapItem.newBuilder().setKey("shown").setValue(String.valueOf(shown)).build());
        info.add(ProtoEvent.MapItem.newBuilder().setKey("height").setValue(String.valueOf(height)).build());
        event.setInfo(info);
        EventCache.getInstance().add(event);
    }
}
