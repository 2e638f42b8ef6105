/*
 * Records which items of a list view were shown or hidden, along with the list's class, screen
 * frame, resource name and layout path, and turns them into a list-scanning protobuf message.
 * create gathers the view facts in a fixed order because later values are derived from earlier
 * ones. The resource name feeds the path lookup, and the page name plus the path feed the
 * identifier. toMessage nests a view item inside the message and adds only the item lists that
 * have entries.
 */
package com.netease.caipiao.dcsdk.event;

import android.widget.AbsListView;

import com.google.protobuf.MessageLite;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.callback.type.ViewPath;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;
import com.netease.caipiao.dcsdk.utils.TimeUtils;
import com.netease.caipiao.dcsdk.utils.ViewUtils;

import java.util.List;

public class ListScanningEvent extends Event {

    /**
     * Text fields default to empty so the message builder gets a string even when a lookup is
     * skipped.
     */
    private String viewClass = "";
    private int x;
    private int y;
    private int width;
    private int height;
    private String viewId = "";
    private String path = "";
    private String viewIdentifier = "";

    /**
     * Item lists handed in by the caller, kept as the same list references.
     */
    private List<ProtoEvent.MapItem> showItems;
    private List<ProtoEvent.MapItem> hideItems;

    public static ListScanningEvent create(final AbsListView hostListView,
                                           final List<ProtoEvent.MapItem> itemList1,
                                           final List<ProtoEvent.MapItem> itemList2) {

        // Returns null when neither list has an entry, so callers must check before caching; one
        // non-empty list is enough to build an event.
        if ((itemList1 == null || itemList1.size() <= 0)
                && (itemList2  == null || itemList2.size() <= 0)) {
            return null;
        }

        ListScanningEvent event = new ListScanningEvent();

        event.setEventName(EventType.LIST_SCANNING.getEventName());
        event.setTime(TimeUtils.currentTimeMillis());
        event.setPageName(ActivityPageNames.getPageName(hostListView));

        event.setViewClass(hostListView.getClass().getSimpleName());

        int[] coordinates = new int[2];
        // Screen position of the top-left corner; a list at the left edge placed 200 px down the
        // screen gives x=0, y=200.
        hostListView.getLocationOnScreen(coordinates);
        event.setX(coordinates[0]);
        event.setY(coordinates[1]);

        event.setWidth(hostListView.getWidth());
        event.setHeight(hostListView.getHeight());
        // A view without a resource entry name makes the lookup throw, which leaves viewIdentifier
        // at its empty default.
        try {
            event.setViewIdentifier(hostListView.getContext().getResources()
                    .getResourceEntryName(hostListView.getId()));
        } catch (Exception e) {
            // Not Error.
        }

        ViewPath path = ViewPath.getPath(hostListView, event.getViewIdentifier());
        if (path != null) {
            event.setPath(path.toString());
        }
        // Must run after the path is set, since the identifier is derived from the page name and
        // the path.
        event.setViewId(ViewUtils.getViewIdentifier(event.getPageName(),
                event.getPath()));

        event.setShowItems(itemList1);
        event.setHideItems(itemList2);

        return event;
    }

    @Override
    public MessageLite toMessage() {
        // Frame text is "{x,y,width,height}", for example "{0,200,1080,1600}".
        ProtoEvent.ViewItem viewItem = ProtoEvent.ViewItem.newBuilder()
                .setViewClass(viewClass)
                .setPath(path).setViewId(viewId)
                .setFrame("{" + x + "," + y + "," + width + ","
                        + height + "}").build();

        ProtoEvent.ListScanningMsg.Builder builder = ProtoEvent.ListScanningMsg.newBuilder()
                .setEventName(getEventName())
                .setAppKey(Sprite.getInstance().getAppKey())
                .setDeviceId(Sprite.getInstance().getDeviceId())
                .setSessionId(Sprite.getInstance().getSessionId())
                .setPage(getPageName())
                .setEventTime(getTime() + "")
                .setView(viewItem);
        if (showItems != null && showItems.size() > 0) {
            builder.addAllShow(showItems);
        }
        if (hideItems != null && hideItems.size() > 0) {
            builder.addAllHide(hideItems);
        }
        // Extra info items from the base event are attached only when present.
        if (getInfo() != null && getInfo().size() > 0) {
            builder.addAllItem(getInfo());
        }
        return builder.build();
    }

    @Override
    public short getType() {
        return 15;
    }

    public void setViewClass(String viewClass) {
        this.viewClass = viewClass;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setViewIdentifier(String identifier) {
        this.viewIdentifier = identifier;
    }

    public String getViewIdentifier() {
        return this.viewIdentifier;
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

    public void setShowItems(List<ProtoEvent.MapItem> showItems) {
        this.showItems = showItems;
    }

    public void setHideItems(List<ProtoEvent.MapItem> hideItems) {
        this.hideItems = hideItems;
    }
}
