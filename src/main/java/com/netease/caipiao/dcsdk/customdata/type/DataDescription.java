/*
 * Describes one collection rule: on page pageName, when an event named eventType hits a view whose
 * path matches viewPath, dataPath says which value to read. Instances come from JSON via
 * parseFromJson, are filed by page in the registry, and are tested with fit. toJsonObject writes
 * the same keys back.
 */
package com.netease.caipiao.dcsdk.customdata.type;

import android.text.TextUtils;
import android.view.View;

import com.netease.caipiao.dcsdk.callback.type.ViewInfo;
import com.netease.caipiao.dcsdk.callback.type.ViewPath;
import com.netease.caipiao.dcsdk.constants.Constants;
import com.netease.caipiao.dcsdk.event.EventType;
import com.netease.caipiao.dcsdk.log.Logger;
import com.netease.caipiao.dcsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDescription {
    // pageName + viewPath => dataPath
    private String pageName;
    private String eventType;
    private ViewPath viewPath;
    private DataPath dataPath;
    /**
     * Defaults to 1, both here and when the JSON lacks cellPerRow; fit does not use it.
     */
    private int cellPerRow = 1;

    /**
     * Returns null for empty or malformed JSON. A missing or null viewPath leaves the field null,
     * so fit then always fails. A missing dataPath leaves that field null, and the registry skips
     * such descriptions.
     */
    public static DataDescription parseFromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                DataDescription desc = new DataDescription();
                JSONObject jsonObject = new JSONObject(json);
                desc.setPageName(Utils.getStringFromJsonObject(jsonObject, "pageName"));
                desc.setEventType(Utils.getStringFromJsonObject(jsonObject, "eventType"));
                if (jsonObject.has("viewPath") && !jsonObject.isNull("viewPath")) {
                    desc.setViewPath(ViewPath.fromJsonObject(jsonObject.optJSONObject("viewPath")));
                }
                if (jsonObject.has("dataPath") && !jsonObject.isNull("dataPath")) {
                    desc.setDataPath(DataPath.fromJsonObject(jsonObject.optJSONObject("dataPath")));
                }
                desc.setCellPerRow(jsonObject.optInt("cellPerRow", 1));
                return desc;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The page name is not checked here, since the registry has already picked descriptions by
     * page. A view matches only if it carries a ViewInfo tag, the event name equals eventType
     * exactly, and viewPath.match accepts the view's computed path.
     */
    public boolean fit(View view, EventType eventType) {
        if (view == null || TextUtils.isEmpty(this.eventType) || viewPath == null) {
            return false;
        }
        if (view.getTag(Constants.TAG_ID_VIEWINFO) instanceof ViewInfo
                && this.eventType.equals(eventType.getEventName())
                && viewPath.match(ViewPath.getPath(view))) {
            Logger.debug("viewtree", "DataDescription matched,view=%s,%s", view, this);
            return true;
        }
        return false;
    }

    public int getCellPerRow() {
        return cellPerRow;
    }

    public DataPath getDataPath() {
        return dataPath;
    }

    public String getEventType() {
        return eventType;
    }

    public String getPageName() {
        return pageName;
    }

    public ViewPath getViewPath() {
        return viewPath;
    }

    public void setCellPerRow(int cellPerRow) {
        this.cellPerRow = cellPerRow;
    }

    public void setDataPath(DataPath dataPath) {
        this.dataPath = dataPath;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setViewPath(ViewPath viewPath) {
        this.viewPath = viewPath;
    }

    /**
     * Writes the keys parseFromJson reads, including cellPerRow, and delegates the nested paths to
     * their own toJsonObject.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageName", pageName);
            jsonObject.put("eventType", eventType);
            jsonObject.put("viewPath", viewPath.toJsonObject());
            jsonObject.put("dataPath", dataPath.toJsonObject());
            jsonObject.put("cellPerRow", cellPerRow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // viewPath is appended without a label and relies on its own toString.
        return "DataDescription{" +
                "pageName='" + pageName + '\'' +
                ", eventType='" + eventType + '\'' +
                "," + viewPath +
                ", dataPath=" + dataPath +
                '}';
    }
}
