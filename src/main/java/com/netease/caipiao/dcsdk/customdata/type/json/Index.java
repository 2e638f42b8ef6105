/*
 * Tree model for a JSON description. An Index carries an integer index and a list of Node
 * children, and each Node may carry a nested Index. fromJsonObject and toJsonObject recurse
 * through both classes to parse the structure and rebuild it.
 */
package com.netease.caipiao.dcsdk.customdata.type.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Index {

    /**
     * index
     */
    private int index = -1;

    /**
     * 节点列表
     */
    private List<Node> nodes;

    /**
     * Returns null for null input. A missing index becomes -1, and nodes stays null unless the
     * "nodes" array exists and is non-empty. Entries that are not objects are skipped, because
     * optJSONObject gives null and Node.fromJsonObject then returns null.
     */
    public static Index fromJsonObject(JSONObject json) {
        if (null != json) {
            Index index = new Index();
            index.setIndex(json.optInt("index", -1));
            if (json.has("nodes") && !json.isNull("nodes")) {
                JSONArray jsonArray = json.optJSONArray("nodes");
                if (null != jsonArray && jsonArray.length() > 0) {
                    List<Node> nodeList = new ArrayList<Node>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Node node = Node.fromJsonObject(jsonArray.optJSONObject(i));
                        if (null != node) {
                            nodeList.add(node);
                        }
                    }
                    index.setNodes(nodeList);
                }
            }
            return index;
        } else {
            return null;
        }
    }

    /**
     * 不含小数点的 index 视为简单索引
     */
    public static boolean isSimpleIndex(String index) {
        // For example, "3" is simple, "3.1" is not, and null gives false.
        return index != null && !index.contains(".");
    }

    public int getIndex() {
        return index;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("index", index);
            // A null or empty list leaves out the "nodes" key entirely, and fromJsonObject reads
            // that back as null nodes rather than an empty list.
            if (null != nodes && nodes.size() > 0) {
                JSONArray nodeJson = new JSONArray();
                for (Node node : nodes) {
                    if (null != node) {
                        nodeJson.put(node.toJsonObject());
                    }
                }
                json.put("nodes", nodeJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "Index{" +
                "index=" + index +
                ", nodes=" + nodes +
                '}';
    }
}
