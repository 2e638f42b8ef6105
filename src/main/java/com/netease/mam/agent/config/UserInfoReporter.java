/*
 * Sends the app's product key and user id to the server as a UTF-8 JSON body. report returns false
 * when the body can't be built or the request throws. It returns true whenever execute returns,
 * whatever the response says.
 */
package com.netease.mam.agent.config;

import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoReporter {

    private static final String APP_ID_KEY = "appId";
    private static final String USER_ID_KEY = "userId";
    private static final int DEFAULT_FLAG = 1;

    private static final String CONTENT_TYPE_KEY = "Content-Type";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    public static boolean report() {

        JSONObject content = new JSONObject();
        byte[] bytes;
        try {
            content.put(APP_ID_KEY, MamAgent.get().getConfig().getProductKey());
            content.put(USER_ID_KEY, MamAgent.get().getConfig().getProductUserId());
            // getBytes with a charset name declares UnsupportedEncodingException, though every
            // Java platform supports UTF-8.
            bytes = content.toString().getBytes("UTF-8");

        } catch (JSONException e) {
            return false;
        } catch (UnsupportedEncodingException e) {
            return false;
        }

        // Initial capacity of 1, sized for the single Content-Type header.
        Map<String, String> requestHeads = new HashMap<>(DEFAULT_FLAG);
        requestHeads.put(CONTENT_TYPE_KEY, JSON_CONTENT_TYPE);


        HttpRequest httpRequest = new HttpRequest(8,requestHeads,bytes);

        try {
            httpRequest.execute();
            return true;
        }catch (Exception e){
            return false;
        }

    }
}
