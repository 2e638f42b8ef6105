/*
 * Keeps data-collection rules per page and uses them to attach extra values to events. register
 * files each DataDescription under its page name. fillEventInfo first has refreshViewDataPaths
 * pick the rules whose fit accepts the view and event type and cache their DataPaths on the view's
 * ViewInfo. It then resolves each path through FieldUtils.readField starting from the view and
 * appends a key/value item to the event. The single INSTANCE holds one concurrent map of
 * copy-on-write lists, so lookups can iterate while another thread registers.
 */
package com.netease.caipiao.dcsdk.customdata;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.netease.caipiao.dcsdk.callback.BaseListenerWrapper;
import com.netease.caipiao.dcsdk.callback.tagging.ActivityViewTagger;
import com.netease.caipiao.dcsdk.callback.type.ViewInfo;
import com.netease.caipiao.dcsdk.customdata.type.DataDescription;
import com.netease.caipiao.dcsdk.customdata.type.DataPath;
import com.netease.caipiao.dcsdk.customdata.type.json.Index;
import com.netease.caipiao.dcsdk.customdata.type.json.Node;
import com.netease.caipiao.dcsdk.event.Event;
import com.netease.caipiao.dcsdk.event.EventType;
import com.netease.caipiao.dcsdk.event.ProtoEvent;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.utils.FieldUtils;
import com.netease.caipiao.dcsdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public enum CustomDataRegistry {
    INSTANCE;

    /**
     * Maps a page name to its descriptions in registration order; findDescription returns the
     * first that fits, so order decides which wins.
     */
    private Map<String, CopyOnWriteArrayList<DataDescription>> descriptions;

    CustomDataRegistry() {
        this.descriptions = new ConcurrentHashMap<>();
    }

    public final DataDescription findDescription(View view, EventType eventType) {
        String pageName = ActivityPageNames.getPageName(view);
        List<DataDescription> descs = descriptions.get(pageName);
        if (descs != null && descs.size() > 0) {
            for (DataDescription desc : descs) {
                if (desc != null && desc.fit(view, eventType)) {
                    return desc;
                }
            }
        }
        return null;
    }

    /**
     * Walks the nodes from root: each node's name is read from the current value with
     * FieldUtils.readField, then an optional index picks an element of a List or Object[]. For
     * example, nodes a, b[2], c read a from the view, b from that, take element 2, then read c.
     * Any exception along the way, such as an index out of range or a non-Integer computed index,
     * is caught and yields null.
     */
    public final Object resolveNodes(Object root, List<Node> nodes) {
        try {
            Object value = root;
            for (Node node : nodes) {
                value = FieldUtils.readField(value, node.getName());
                Index index = node.getIndex();
                if (index != null) {
                    int i = -1;
                    if (index.getIndex() != -1) {
                        i = index.getIndex();
                    } else if (index.getNodes() != null) {
                        // A computed index is resolved from root, not from the current value, and
                        // must come out as an Integer.
                        i = (Integer) resolveNodes(root, index.getNodes());
                    }
                    // i stays -1 when the index has neither a fixed value nor nodes; then the
                    // whole collection is kept as the value.
                    if (i >= 0) {
                        if (value instanceof List) {
                            value = ((List) value).get(i);
                        } else if (value.getClass().isArray()) {
                            value = ((Object[]) value)[i];
                        }
                    }
                }
            }
            return value;
        } catch (Exception e) {
            Logger.debug("viewtree", "Exception when parse datapath !");
            return null;
        }
    }

    /**
     * Only the registry is emptied; DataPaths already cached on views stay until a refresh
     * replaces them.
     */
    public final void clear() {
        descriptions.clear();
    }

    /**
     * setDataPaths is called only when at least one fitting description has a data path; otherwise
     * the listener is left untouched.
     */
    @Deprecated
    public final void collectDataPaths(View view, EventType eventType, BaseListenerWrapper listener) {
        if (listener == null) {
            return;
        }
        String pageName = ActivityPageNames.getPageName(view);
        List<DataDescription> descs = descriptions.get(pageName);
        List<DataPath> dataPaths = null;
        if (descs != null && descs.size() > 0) {
            dataPaths = new ArrayList<>();
            for (DataDescription desc : descs) {
                if (desc != null && desc.fit(view, eventType) && desc.getDataPath() != null) {
                    dataPaths.add(desc.getDataPath());
                }
            }
        }
        if (dataPaths != null && dataPaths.size() > 0) {
            listener.setDataPaths(dataPaths);
        }
    }

    public final void fillEventInfo(View view, EventType eventType, Event event) {
        // Views inside a recyclable container and CompoundButtons are looked up again on every
        // event; other views reuse the paths cached for this event type.
        boolean needRefresh = ViewUtils.isInRecyclableView(view) || view instanceof CompoundButton;
        refreshViewDataPaths(view, eventType, needRefresh);
        // Relies on refreshViewDataPaths having tagged a ViewInfo when the view had none.
        ViewInfo viewInfo = ActivityViewTagger.getViewInfo(view);
        Map<String, List<DataPath>> dps = viewInfo.getDataPathes();
        if (dps != null && dps.size() > 0) {
            List<DataPath> dataPaths = dps.get(eventType.getEventName());
            if (dataPaths != null && dataPaths.size() > 0) {
                List<ProtoEvent.MapItem> infos;
                if (event.getInfo() == null) {
                    infos = new ArrayList<>();
                    event.setInfo(infos);
                } else {
                    infos = event.getInfo();
                }
                for (DataPath dp : dataPaths) {
                    // Paths with an empty key or no nodes are skipped. A value that fails to
                    // resolve arrives as null and is stored as the string "null".
                    if (dp != null && !TextUtils.isEmpty(dp.getKey()) && dp.getNodes() != null && dp.getNodes().size() > 0) {
                        Object value = resolveNodes(view, dp.getNodes());
                        ProtoEvent.MapItem item = ProtoEvent.MapItem.newBuilder()
                                .setKey(dp.getKey()).setValue(String.valueOf(value)).build();
                        infos.add(item);
                    }
                }
            }
        }
    }

    /**
     * Without refresh, a view that already has an entry for this event name keeps it and returns
     * at once, even if that entry is an empty list.
     */
    public final void refreshViewDataPaths(View view, EventType eventType, boolean refresh) {
        ViewInfo viewInfo = ActivityViewTagger.getViewInfo(view);
        if (!refresh && viewInfo != null && viewInfo.getDataPathes() != null
                && viewInfo.getDataPathes().containsKey(eventType.getEventName())) {
            return;
        }
        String pageName = ActivityPageNames.getPageName(view);
        List<DataDescription> descs = descriptions.get(pageName);
        List<DataPath> dataPaths = null;
        if (descs != null && descs.size() > 0) {
            dataPaths = new ArrayList<>();
            for (DataDescription desc : descs) {
                if (desc != null && desc.fit(view, eventType) && desc.getDataPath() != null) {
                    dataPaths.add(desc.getDataPath());
                }
            }
        }
        if (viewInfo == null) {
            viewInfo = new ViewInfo();
            ActivityViewTagger.setViewInfo(view, viewInfo);
        }
        // The map is replaced, not merged, so only the paths for the current event type remain
        // cached. An empty list still counts as cached, so later events of the same type on a view
        // with no match are not looked up again.
        Map<String, List<DataPath>> dataPathMap = new HashMap<>();
        dataPathMap.put(eventType.getEventName(), dataPaths != null ? dataPaths : new ArrayList<DataPath>());
        viewInfo.setDataPathes(dataPathMap);
    }

    public final void register(DataDescription desc) {
        // Null descriptions and those without a page name are ignored. No duplicate check is made,
        // so registering the same description twice yields its path twice.
        if (desc != null && !TextUtils.isEmpty(desc.getPageName())) {
            List<DataDescription> descs = descriptions.get(desc.getPageName());
            if (descs == null) {
                CopyOnWriteArrayList<DataDescription> newDescs = new CopyOnWriteArrayList<>();
                newDescs.add(desc);
                descriptions.put(desc.getPageName(), newDescs);
            } else {
                descs.add(desc);
            }
        }
    }

    /**
     * Uses the same append loop as fillEventInfo, but with paths supplied by the caller and no
     * lookup. Returns at once when any argument is null or the list is empty.
     */
    @Deprecated
    public final void appendDataItems(Event event, View view, List<DataPath> dataPaths) {
        if (dataPaths == null || dataPaths.size() <= 0 || event == null || view == null) {
            return;
        }

        List<ProtoEvent.MapItem> infos;
        if (event.getInfo() == null) {
            infos = new ArrayList<>();
            event.setInfo(infos);
        } else {
            infos = event.getInfo();
        }
        for (DataPath dp : dataPaths) {
            if (dp != null && !TextUtils.isEmpty(dp.getKey()) && dp.getNodes() != null && dp.getNodes().size() > 0) {
                Object value = resolveNodes(view, dp.getNodes());
                ProtoEvent.MapItem item = ProtoEvent.MapItem.newBuilder()
                        .setKey(dp.getKey()).setValue(String.valueOf(value)).build();
                infos.add(item);
            }
        }
    }
}
