/*
 * The base class records one view event, and its static factories build every kind of event.
 * fromView takes the time, event name, page, view class, on-screen frame and view path, plus an id
 * derived from the page and path, and an optional position string. The other factories hand off to
 * ScrollEvent, PageLifecycleEvent, AppStateEvent or LocationEvent. toMessage builds the protobuf
 * message and toByteArray frames it with getType; both are public and can be overridden by
 * subclasses.
 */
package com.netease.caipiao.dcsdk.event;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.google.protobuf.MessageLite;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.callback.type.ViewPath;
import com.netease.caipiao.dcsdk.constants.Constants;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;
import com.netease.caipiao.dcsdk.utils.TimeUtils;
import com.netease.caipiao.dcsdk.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * One recorded event. This class itself is a view event (a click, long click or list item
 * click); the page, app state, scroll, list and location events extend it. The factories build
 * each kind from what the app's callbacks give.
 */
public class Event {
    /**
     * Milliseconds, taken from TimeUtils when the event is built.
     */
    private long time;
    private String eventName;
    private String pageName;
    private List<ProtoEvent.MapItem> info;
    private String viewClass;
    private String path;
    private String viewId;
    /**
     * Screen frame of the view as "{x,y,width,height}", built by fromView.
     */
    private String frame;
    /**
     * Null unless the event comes from a list item or a tab.
     */
    private String position;

    public static Event fromClick(View view) {
        return fromView(view, EventType.VIEW_CLICK, null);
    }

    public static Event fromLongClick(View view) {
        return fromView(view, EventType.VIEW_LONG_CLICK, null);
    }

    /**
     * The position is "group,child" for an expandable list and "-1,position" for a plain one.
     */
    public static Event fromItemClick(View view, int groupPosition, long childPosition) {
        // For example, group 2 and child 5 give "2,5", and group -1 with child 7 gives "-1,7".
        return fromView(view, EventType.LIST_ITEM_CLICK, groupPosition + "," + childPosition);
    }

    public static Event fromItemLongClick(View view, int position, long id) {
        // The item id is not recorded; position 3 gives "-1,3".
        return fromView(view, EventType.LIST_ITEM_LONG_CLICK, "-1," + position);
    }

    public static Event fromCompoundButtonClick(CompoundButton button) {
        Event event = fromView(button, EventType.VIEW_CLICK, null);
        // Any earlier info is replaced by a new list holding the single "state" item.
        event.setInfo(new java.util.ArrayList<ProtoEvent.MapItem>());
        event.getInfo().add(ProtoEvent.MapItem.newBuilder().setKey("state")
                .setValue(button.isChecked() ? Constants.CHECKED : Constants.UNCHECKED).build());
        return event;
    }

    /**
     * Credited to the button checked, or to the group when that is not found.
     */
    public static Event fromRadioGroupClick(RadioGroup group, int checkedId) {
        // findViewById returns null for an id that matches no view, such as -1 after the group's
        // check is cleared, so the group itself is credited.
        View checked = group.findViewById(checkedId);
        return fromClick(checked != null ? checked : group);
    }

    public static Event fromTabSelected(TabLayout layout, int position) {
        // A tab is recorded like a plain list position; tab 2 gives "-1,2".
        return fromView(layout, EventType.VIEW_CLICK, "-1," + position);
    }

    public static Event fromScroll(View view, float scrollX, float scrollY) {
        return ScrollEvent.createScrollEvent(view, scrollX, scrollY);
    }

    public static Event fromActivityResumed(Activity activity) {
        return PageLifecycleEvent.resumedEvent(activity);
    }

    public static Event fromActivityPaused(Activity activity) {
        return PageLifecycleEvent.pausedEvent(activity);
    }

    public static Event fromFragmentResumed(String pageName) {
        return PageLifecycleEvent.resumedEventForPage(pageName);
    }

    public static Event fromFragmentPaused(String pageName) {
        return PageLifecycleEvent.pausedEventForPage(pageName);
    }

    public static Event fromAppColdStart(Context context) {
        Event event = AppStateEvent.foregroundEvent(context);
        // A cold start is a foreground event with a different name; all its other fields stay the
        // same.
        event.setEventName(EventType.APP_COLD_START.getEventName());
        return event;
    }

    public static Event fromAppForground(Context context) {
        return AppStateEvent.foregroundEvent(context);
    }

    public static Event fromAppBackground(Context context) {
        return AppStateEvent.backgroundEvent(context);
    }

    /**
     * The location is looked up and the event cached once it is known.
     */
    public static void addLocationEvent() {
        LocationEvent.report();
    }

    private static Event fromView(View view, EventType type, String position) {
        Event event = new Event();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setEventName(type.getEventName());
        event.setPageName(ActivityPageNames.getPageName(view));
        event.viewClass = view.getClass().getSimpleName();
        int[] location = new int[2];
        // The view's top-left corner on screen; for example, a view at (0,120) that is 1080 by 200
        // gives "{0,120,1080,200}".
        view.getLocationOnScreen(location);
        event.frame = "{" + location[0] + "," + location[1] + "," + view.getWidth() + "," + view.getHeight() + "}";
        ViewPath path = ViewPath.getPath(view, ViewPath.getEntryNameForView(view));
        event.path = path == null ? null : path.toString();
        // Relies on the page name set above, so that step must come first; a missing path leaves
        // path null but still produces an id.
        event.viewId = ViewUtils.getViewIdentifier(event.getPageName(), event.path);
        event.position = position;
        return event;
    }

    public short getType() {
        // Written as the first two bytes of toByteArray, where it identifies the event as a view
        // event.
        return 1;
    }

    public MessageLite toMessage() {
        ProtoEvent.ViewItem.Builder view = ProtoEvent.ViewItem.newBuilder();
        // Protobuf builders reject null, so each optional field is set only when present; the
        // fields set unconditionally below rely on Sprite's getters returning "" rather than null.
        if (viewClass != null) view.setViewClass(viewClass);
        if (path != null) view.setPath(path);
        if (viewId != null) view.setViewId(viewId);
        if (frame != null) view.setFrame(frame);
        ProtoEvent.ViewEventMsg.Builder builder = ProtoEvent.ViewEventMsg.newBuilder()
                .setEventName(getEventName()).setEventTime(getTime() + "")
                .setAppKey(Sprite.getInstance().getAppKey())
                .setDeviceId(Sprite.getInstance().getDeviceId())
                .setSessionId(Sprite.getInstance().getSessionId())
                .setView(view);
        if (getPageName() != null) builder.setPage(getPageName());
        if (position != null) builder.setPosition(position);
        if (getInfo() != null) builder.addAllItem(getInfo());
        return builder.build();
    }

    /**
     * The event as the collector reads it from a batch: its type as two bytes, then its message
     * with a length prefix; null when it can't be written.
     */
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            short type = getType();
            // The type is written big-endian; write(int) keeps only the low 8 bits, so type 1
            // becomes the bytes 0x00 and 0x01.
            out.write(type >> 8);
            out.write(type);
            // writeDelimitedTo puts the message's varint length before it, so the events in a
            // batch can be split apart again.
            toMessage().writeDelimitedTo(out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public List<ProtoEvent.MapItem> getInfo() {
        return info;
    }

    public void setInfo(List<ProtoEvent.MapItem> info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // The view part is added only when the event has a view id.
        return getClass().getSimpleName() + " Name:" + eventName + "  Page:" + pageName + "  Time:" + time
                + (viewId == null ? "" : "  View:" + viewId);
    }
}
