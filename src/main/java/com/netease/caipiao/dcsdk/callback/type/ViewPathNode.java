/*
 * Holds one step of a ViewPath, a view type name plus an index string, written as Type[index] by
 * toString and read back from that form by parse, or from JSON by fromJsonObject. The match method
 * treats an index of * on either side as a wildcard.
 */
package com.netease.caipiao.dcsdk.callback.type;

import com.netease.caipiao.dcsdk.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 形如：WeightPicker[2,3]的路径结构，分为：类型、类型序号
 */
public class ViewPathNode {

    private static Pattern compiledPattern;
    /**
     * The type allows letters, digits and underscore; the bracketed index allows digits, commas, *
     * and -, so ListView[-1,3] and TextView[*] parse while a bare DecorView does not. parse
     * compiles it on first use.
     */
    private static String pattern = "([A-Za-z_0-9]+)\\[([0-9,*-]+)\\]";
    private String index;
    private String viewType;

    public static ViewPathNode fromJsonObject(JSONObject obj) {
        if (obj != null) {
            ViewPathNode node = new ViewPathNode();
            node.setViewType(Utils.getStringFromJsonObject(obj, "viewType"));
            node.setIndex(Utils.getStringFromJsonObject(obj, "index"));
            return node;
        }
        return null;
    }

    public static ViewPathNode parse(String command) {
        if (compiledPattern == null) {
            compiledPattern = Pattern.compile(pattern);
        }

        Matcher matcher = compiledPattern.matcher(command);

        // find rather than matches, so the first Type[index] anywhere in the text is used and any
        // surrounding characters are ignored; no occurrence gives null.
        if (matcher.find()) {
            ViewPathNode node = new ViewPathNode();
            node.setViewType(matcher.group(1));
            node.setIndex(matcher.group(2));

            return node;
        }

        return null;
    }

    public String getIndex() {
        return index;
    }

    public String getViewType() {
        return viewType;
    }

    /**
     * Types must be equal, or both null, before indices are looked at; then * on either side
     * accepts any index, even null, so TextView[*] matches TextView[2] but not Button[2].
     */
    public boolean match(ViewPathNode node) {
        if (node == null) {
            return false;
        } else if (this == node) {
            return true;
        }

        if (viewType != null ? !viewType.equals(node.getViewType()) :
                node.getViewType() != null) {
            return false;
        }

        if ("*".equals(index)) {
            return true;
        } else if ("*".equals(node.getIndex())) {
            return true;
        }

        return index != null ? index.equals(node.getIndex()) : node.getIndex() == null;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("viewType", viewType);
            obj.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return viewType + "[" + index + "]";
    }
}
