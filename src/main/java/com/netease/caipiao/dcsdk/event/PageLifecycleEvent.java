/*
 * Builds page lifecycle events (created, resumed, paused and destroyed), each stamped with the
 * current time, an event name and a page name, and serializes them into a page protobuf message.
 * Page names come either from a caller-supplied string or from ActivityPageNames for an activity.
 * The React Native variants prefer the component name from RNManager and fall back to the
 * activity. The created-with-bundle factory also flattens the launch bundle into bundleInfo, which
 * only toString shows; toMessage sends the page, name, time, Sprite ids and any info items.
 */
package com.netease.caipiao.dcsdk.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.protobuf.MessageLite;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.circle.request.ImageUploader;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;
import com.netease.caipiao.dcsdk.rn.RNManager;
import com.netease.caipiao.dcsdk.utils.TimeUtils;

import java.util.Set;

public class PageLifecycleEvent extends Event {

    /**
     * Text of the form "key=value&&key=value"; stays null when no bundle was given.
     */
    private String bundleInfo;

    public static Event createdEventForPage(String pageName) {
        PageLifecycleEvent event = new PageLifecycleEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setPageName(pageName);

        event.setEventName(EventType.PAGE_CREATED.getEventName());

        return event;
    }

    /**
     * Passing null for the bundle gives a plain created event whose bundleInfo stays null.
     */
    public static Event createdEventWithBundle(Activity page, Bundle bundle) {
        PageLifecycleEvent event = new PageLifecycleEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setPageName(ActivityPageNames.getPageName(page));

        event.setEventName(EventType.PAGE_CREATED.getEventName());

        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            StringBuilder bundles = new StringBuilder();

            // Pairs follow the iteration order of the bundle's key set.
            for (String key : keys) {
                Object valueObj = bundle.get(key);
                // Null values are skipped entirely, key included.
                if (valueObj == null) {
                    continue;
                }
                String value = valueObj.toString();

                // Values of 64 or more characters are dropped, and the separator goes only between
                // kept pairs. So {id=7, title=<70 characters>, tab=2} gives "id=7&&tab=2", in
                // key-set order.
                if (value.length() < 64) {
                    if (bundles.length() > 0) {
                        bundles.append("&&");
                    }
                    bundles.append(key).append("=").append(value);
                }
            }
            event.setBundleInfo(bundles.toString());
        }

        return event;
    }

    public static Event resumedEventForPage(String pageName) {
        PageLifecycleEvent event = new PageLifecycleEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setPageName(pageName);

        event.setEventName(EventType.PAGE_RESUMED.getEventName());
        return event;
    }

    public static Event pausedEventForPage(String pageName) {
        PageLifecycleEvent event = new PageLifecycleEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setPageName(pageName);

        event.setEventName(EventType.PAGE_PAUSED.getEventName());

        return event;
    }

    public static Event destroyedEventForPage(String pageName) {
        PageLifecycleEvent event = new PageLifecycleEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setPageName(pageName);

        event.setEventName(EventType.PAGE_DESTROYED.getEventName());

        return event;
    }

    public static Event resumedEvent(Activity page) {
        PageLifecycleEvent event = new PageLifecycleEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setPageName(ActivityPageNames.getPageName(page));

        event.setEventName(EventType.PAGE_RESUMED.getEventName());

        return event;
    }

    public static Event pausedEvent(Activity page) {
        PageLifecycleEvent event = new PageLifecycleEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setPageName(ActivityPageNames.getPageName(page));

        event.setEventName(EventType.PAGE_PAUSED.getEventName());

        return event;
    }

    /**
     * Returns null for a null activity, so callers must check before using the event.
     */
    public static Event rnResumedEvent(Activity page){
        PageLifecycleEvent event = new PageLifecycleEvent();
        if (page == null) {
            return null;
        }
        event.setTime(TimeUtils.currentTimeMillis());

        // A non-empty component name wins over the activity's page name.
        String rnComponentName = RNManager.getRNComponentName();
        if (!TextUtils.isEmpty(rnComponentName)) {
            event.setPageName(rnComponentName);
        } else {
            event.setPageName(ActivityPageNames.getPageName(page));
        }

        event.setEventName(EventType.PAGE_RESUMED.getEventName());
        return event;
    }

    public static Event rnPausedEvent(Activity page){

        PageLifecycleEvent event = new PageLifecycleEvent();
        if (page == null) {
            return null;
        }
        event.setTime(TimeUtils.currentTimeMillis());
        String rnComponentName = RNManager.getRNComponentName();
        if (!TextUtils.isEmpty(rnComponentName)) {
            // When Sprite's configPageOrNot accepts the component name, the window's decor view is
            // uploaded under that name before the pause event is returned.
            if (Sprite.getInstance().configPageOrNot(rnComponentName)) {
                View currentView = page.getWindow().getDecorView();
                ImageUploader.uploadView(rnComponentName, null, currentView);
            }
            event.setPageName(rnComponentName);
        } else {
            event.setPageName(ActivityPageNames.getPageName(page));
        }
        event.setEventName(EventType.PAGE_PAUSED.getEventName());

        return event;
    }

    public static Event destroyedEvent(Activity page) {
        PageLifecycleEvent event = new PageLifecycleEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setPageName(ActivityPageNames.getPageName(page));

        event.setEventName(EventType.PAGE_DESTROYED.getEventName());

        return event;
    }

    public void setBundleInfo(String bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    /**
     * bundleInfo prints as "null" when no bundle was given.
     */
    @Override
    public String toString() {
        return super.toString() + "  Bundle:" + this.bundleInfo;
    }

    @Override
    public MessageLite toMessage() {
        ProtoEvent.PageMsg.Builder builder =  ProtoEvent.PageMsg.newBuilder()
                .setPage(getPageName())
                .setEventName(getEventName())
                .setEventTime(getTime() + "")
                .setAppKey(Sprite.getInstance().getAppKey())
                .setDeviceId(Sprite.getInstance().getDeviceId())
                .setSessionId(Sprite.getInstance().getSessionId());
        if (getInfo() != null && getInfo().size() > 0) {
            builder.addAllItem(getInfo());
        }
        return builder.build();
    }

    @Override
    public short getType() {
        return 7;
    }
}
