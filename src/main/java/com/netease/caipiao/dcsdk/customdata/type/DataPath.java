/*
 * Names one value to collect: key labels the reported item, and nodes is the chain of named reads,
 * with optional indexes, that CustomDataRegistry.resolveNodes walks from a view. It converts to
 * and from JSON.
 */
package com.netease.caipiao.dcsdk.customdata.type;

import android.view.View;

import com.netease.caipiao.dcsdk.customdata.type.json.Node;
import com.netease.caipiao.dcsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPath {
    private String key;
    private List<Node> nodes;

    /**
     * Null input gives null. With no nodes array or an empty one, nodes stays null and the
     * registry skips the path. Nodes that parse to null are dropped, and a JSONException on any
     * element discards the whole list, leaving nodes null.
     */
    public static DataPath fromJsonObject(JSONObject jsonObject) {
        if (jsonObject != null) {
            DataPath path = new DataPath();
            path.setKey(Utils.getStringFromJsonObject(jsonObject, "key"));
            JSONArray array = jsonObject.optJSONArray("nodes");
            if (array != null && array.length() > 0) {
                try {
                    List<Node> nodes = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Node node = Node.fromJsonObject(array.getJSONObject(i));
                        if (node != null) {
                            nodes.add(node);
                        }
                    }
                    path.setNodes(nodes);
                } catch (JSONException e) {
                    // Nothing to do.
                }
            }
            return path;
        }
        return null;
    }

    /**
     * equals and hashCode keep Object identity, so two paths with the same key and nodes are not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public String getKey() {
        return key;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public Object locateData(View view) {
        return null;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    /**
     * The nodes array is omitted when nodes is null or empty, and null entries are left out;
     * fromJsonObject reads an absent array back as nodes left null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            if (nodes != null && nodes.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < nodes.size(); i++) {
                    Node node = nodes.get(i);
                    if (node != null) {
                        array.put(node.toJsonObject());
                    }
                }
                jsonObject.put("nodes", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "DataPath{" +
                "key='" + key + '\'' +
                ", nodes=" + nodes +
                '}';
    }
}
