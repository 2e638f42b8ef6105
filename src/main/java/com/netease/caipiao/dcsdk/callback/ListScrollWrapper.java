/*
 * Tracks which rows of an AbsListView come into view and which leave it, and reports a scanning
 * event each time scrolling stops. Scroll callbacks are only passed through. When the state turns
 * idle, the new visible range is compared with the range saved at the previous idle. Rows that
 * entered are listed with values read from the adapter through the configured nodes; rows that
 * left are listed by position only.
 */
package com.netease.caipiao.dcsdk.callback;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.netease.caipiao.dcsdk.customdata.CustomDataRegistry;
import com.netease.caipiao.dcsdk.customdata.type.json.Node;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.event.ListScanningEvent;
import com.netease.caipiao.dcsdk.event.ProtoEvent.MapItem;
import com.netease.caipiao.dcsdk.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ListScrollWrapper extends BaseListenerWrapper<OnScrollListener> implements OnScrollListener {

    /**
     * Visible range saved at the last idle; -1 means none yet, so the first idle reports every
     * visible row as shown and nothing as hidden.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    /**
     * Paths used to pull a value out of each adapter item; null or empty leaves every value as an
     * empty string.
     */
    private List<Node> nodes = null;
    /**
     * Number of adapter items per list row, as in a grid: row r covers items r*itemsPerRow up to
     * (r+1)*itemsPerRow-1.
     */
    private int itemsPerRow = 1;

    public ListScrollWrapper(OnScrollListener listener) {
        super(listener);
    }

    /**
     * Builds one entry per position from begin to end inclusive, keyed by position; returns null
     * when begin is negative or end is below begin, so a -1 range or an empty side of the split
     * gives no list.
     */
    private List<MapItem> buildScanningList(int begin, int end, boolean withNodes, AbsListView absListView) {
        if (begin >= 0 && end >= begin) {
            List<MapItem> scannings = new ArrayList<MapItem>();
            for (int i = begin; i <= end; i++) {
                String value = "";
                // Values are resolved only for shown rows (withNodes) and only when nodes are set.
                if (withNodes && nodes != null && nodes.size() > 0 && absListView != null) {
                    ListAdapter adapter = absListView.getAdapter();
                    int headers = 0;
                    // Header rows are subtracted so positions map onto the wrapped adapter, and
                    // rows inside the headers get no value. For example, with 2 headers and
                    // itemsPerRow 3, position 4 is row 2 and reads items 6, 7 and 8.
                    if (adapter instanceof HeaderViewListAdapter) {
                        headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
                        adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                    }
                    int row = i - headers;
                    if (adapter != null && row >= 0) {
                        try {
                            for (int j = itemsPerRow * row; j < (row + 1) * itemsPerRow; j++) {
                                Object item = adapter.getItem(j);
                                Object target = CustomDataRegistry.INSTANCE.resolveNodes(item, nodes);
                                if (target != null) {
                                    // Non-null results are joined with semicolons, so targets A,
                                    // null, C give "A;C".
                                    value = j == itemsPerRow * row ? (value + target) : (value + ";" + target);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the adapter or from resolving nodes is logged,
                            // and the value built up to that point is kept.
                            Logger.debug("exception", "getScanningList", e, new Object[0]);
                        }
                    }
                }
                MapItem.Builder builder = MapItem.newBuilder();
                builder.setKey(String.valueOf(i));
                builder.setValue(value);
                scannings.add(builder.build());
            }
            return scannings;
        }
        return null;
    }

    /**
     * Appends second to first in place and returns first; either may be null, and two nulls give
     * null.
     */
    private static List<MapItem> joinScanningLists(List<MapItem> first, List<MapItem> second) {
        if (first == null) {
            return second;
        }
        if (second != null) {
            first.addAll(second);
        }
        return first;
    }

    @Override
    protected Event createEvent(View view) {
        return null;
    }

    public void setItemsPerRow(int itemsPerRow) {
        this.itemsPerRow = itemsPerRow;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener != null) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state triggers a report, so each drag or fling is reported once, when it
        // settles.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            int newFirst = view.getFirstVisiblePosition();
            int newLast = view.getLastVisiblePosition();
            List<MapItem> hidden = null;
            List<MapItem> showed = null;
            // compare the new visible range with the previous one to find rows that left and entered the screen
            if (newFirst > lastVisible || newLast < firstVisible) {
                // Disjoint ranges: the whole old range left and the whole new range entered, so
                // 0..5 then 10..15 hides 0..5 and shows 10..15.
                hidden = buildScanningList(firstVisible, lastVisible, false, view);
                showed = buildScanningList(newFirst, newLast, true, view);
            } else {
                // Old rows outside the new range were hidden and new rows outside the old range were
                // shown. For example, going from 0..5 to 3..8 hides 0..2 and shows 6..8.
                hidden = joinScanningLists(buildScanningList(firstVisible, newFirst - 1, false, view),
                        buildScanningList(newLast + 1, lastVisible, false, view));
                showed = joinScanningLists(buildScanningList(newFirst, firstVisible - 1, true, view),
                        buildScanningList(lastVisible + 1, newLast, true, view));
            }
            // Saved only on idle, so scroll positions in between play no part in the next
            // comparison.
            firstVisible = newFirst;
            lastVisible = newLast;
            ListScanningEvent event = ListScanningEvent.create(view, showed, hidden);
            // A null event is skipped; the app's listener is still told about the state change
            // below.
            if (event != null) {
                EventCache.getInstance().add(event);
            }
        }
        if (listener != null) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

}
