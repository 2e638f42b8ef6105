/*
 * Holds the server's reply to a page query: a result code and description, a data string and a
 * list of page names. parseFromJson builds it from the JSON text, filling each field through the
 * setters.
 */
package com.netease.caipiao.dcsdk.circle.request.response;

import android.text.TextUtils;

import com.netease.caipiao.dcsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagesGetResponse {

    String data;
    List<String> dataList;
    String resultCode;
    String resultDesc;

    public static PagesGetResponse parseFromJson(String json) {
        // Empty or null input returns null, as does text that is not a JSON object, since the
        // JSONException is caught and only printed.
        if (!TextUtils.isEmpty(json)) {
            try {
                PagesGetResponse response = new PagesGetResponse();
                JSONObject jsonObject = new JSONObject(json);
                response.setResultCode(Utils.getStringFromJsonObject(jsonObject, "resultCode"));
                response.setResultDesc(Utils.getStringFromJsonObject(jsonObject, "resultDesc"));
                response.setData(Utils.getStringFromJsonObject(jsonObject, "data"));
                JSONArray array = jsonObject.optJSONArray("dataList");
                // dataList stays null when the array is missing or empty, so callers must check
                // for null rather than for an empty list.
                if (array != null && array.length() > 0) {
                    List<String> pages = new ArrayList<>();
                    int l = array.length();
                    for (int i = 0; i < l; i++) {
                        String s = array.getString(i);
                        // Empty entries are skipped: ["a", "", "b"] gives the list [a, b]. If
                        // every entry is empty, the list is set but empty.
                        if (!TextUtils.isEmpty(s)) {
                            pages.add(s);
                        }
                    }
                    response.setDataList(pages);
                }
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getData() {
        return data;
    }

    public List<String> getDataList() {
        return dataList;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
