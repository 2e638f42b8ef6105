/*
 * Named element of the Index tree. Parsing reads the name through Utils and recurses into a nested
 * "index" object when one is present. Serialization writes the name and the nested Index back out.
 */
package com.netease.caipiao.dcsdk.customdata.type.json;

import com.netease.caipiao.dcsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Node {

    private String name;

    private Index index;

    public Node() {
    }

    public static Node fromJsonObject(JSONObject json) {
        if (null != json) {
            Node node = new Node();
            node.setName(Utils.getStringFromJsonObject(json, "name"));

            // A missing or JSON-null index leaves the field null. A value that is not an object
            // also ends up null through optJSONObject.
            if (json.has("index") && !json.isNull("index")) {
                Index index = Index.fromJsonObject(json.optJSONObject("index"));
                node.setIndex(index);
            }
            return node;
        } else {
            return null;
        }
    }

    public Index getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setIndex(Index index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // With org.json, a null name removes the key, so it is absent from the output.
            json.put("name", name);
            // Only a non-null nested Index is written, so leaf nodes serialize with just a name.
            if (null != index) {
                json.put("index", index.toJsonObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "Node{" +
                "name='" + name + '\'' +
                ", index=" + index +
                '}';
    }
}
