/*
 * Captures a scroll gesture on a view as an event holding the view's class, screen frame, resource
 * name, layout path and a single direction word, then serializes it into a scroll protobuf
 * message. createScrollEvent collects the view facts first and reduces the scroll deltas to one
 * direction last. Here viewId holds the resource entry name and viewIdentifier holds the value
 * derived from the page name and the path, the reverse of the list event. toMessage sends
 * viewIdentifier in the message's view id field.
 */
package com.netease.caipiao.dcsdk.event;

import android.view.View;

import com.google.protobuf.MessageLite;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.callback.type.ViewPath;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;
import com.netease.caipiao.dcsdk.utils.TimeUtils;
import com.netease.caipiao.dcsdk.utils.ViewUtils;

public class ScrollEvent extends Event {

    private String direction = "";

    private String viewClass = "";
    private String path = "";
    private String viewIdentifier = "";

    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Has no default, so it stays null when the resource name lookup fails, and toString then
     * prints "null".
     */
    private String viewId;

    public static Event createScrollEvent(View sender, float scrollX,
            float scrollY) {
        ScrollEvent scrollEvent = new ScrollEvent();
        scrollEvent.setTime(TimeUtils.currentTimeMillis());
        scrollEvent.setPageName(ActivityPageNames.getPageName(sender));
        scrollEvent.setEventName(EventType.VIEW_SCROLL.getEventName());
        scrollEvent.setViewClass(sender.getClass().getSimpleName());
        int[] coordinates = new int[2];
        sender.getLocationOnScreen(coordinates);
        scrollEvent.setX(coordinates[0]);
        scrollEvent.setY(coordinates[1]);
        scrollEvent.setWidth(sender.getWidth());
        scrollEvent.setHeight(sender.getHeight());
        // A failure here is ignored, and the path lookup below then receives the unset viewId.
        try {
            scrollEvent.setViewId(sender.getContext().getResources()
                    .getResourceEntryName(sender.getId()));
        } catch (Exception e) {
            // Not Error.
        }
        ViewPath path = ViewPath.getPath(sender, scrollEvent.getViewId());
        if (path != null) {
            scrollEvent.setPath(path.toString());
        }
        // Needs the path set just above, since the identifier is derived from the page name and
        // the path.
        scrollEvent.setViewIdentifier(ViewUtils.getViewIdentifier(scrollEvent.getPageName(), scrollEvent.getPath()));
        // The larger absolute delta picks the axis, and ties go to the vertical one. scrollX=30,
        // scrollY=-10 gives "left", while scrollX=5, scrollY=-5 ties and, with scrollY not above
        // zero, gives "down".
        String direction = Math.abs(scrollX) > Math.abs(scrollY) ? (scrollX > 0 ? "left": "right"): (scrollY > 0 ? "up" : "down");
        scrollEvent.setDirection(direction);
        return scrollEvent;
    }

    @Override
    public String toString() {
        return super.toString() + "  Direction:" + direction
                + "  ViewClassName:" + viewClass + "  viewPath:" + path
                + "  viewIdentifier:" + viewIdentifier + "  ViewId:"
                + viewId + "  x:" + x + "  y:" + y + "  Width:" + width
                + "  Height:" + height;
    }

    @Override
    public short getType() {
        return 5;
    }

    @Override
    public MessageLite toMessage() {

        // viewIdentifier, not viewId, fills the view id field, and the frame uses the same
        // "{x,y,width,height}" text as the list event.
        ProtoEvent.ViewItem viewMsg = ProtoEvent.ViewItem
                .newBuilder()
                .setViewClass(viewClass)
                .setPath(path)
                .setViewId(viewIdentifier)
                .setFrame(
                        "{" + x + "," + y + "," + width + ","
                                + height + "}").build();

        return ProtoEvent.ScrollViewMsg.newBuilder()
                .setEventName(getEventName()).setView(viewMsg)
                .setAppKey(Sprite.getInstance().getAppKey())
                .setDeviceId(Sprite.getInstance().getDeviceId())
                .setSessionId(Sprite.getInstance().getSessionId())
                .setPage(getPageName()).setDirection(direction)
                .setEventTime(getTime() + "").build();
    }

    public void setViewClass(String viewClass) {
        this.viewClass = viewClass;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getViewId() {
        return this.viewId;
    }

    public void setViewIdentifier(String identifier) {
        this.viewIdentifier = identifier;
    }

    public String getPath() {
        return this.path;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
