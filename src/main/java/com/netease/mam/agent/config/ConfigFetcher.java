/*
 * Downloads the remote agent configuration on each fetch call and turns it into a RemoteConfig, or
 * returns null on any failure. The reply must be JSON with code 200 and a data object. isconnect
 * and errorStackSamplingRate are copied only when present, so a missing key keeps RemoteConfig's
 * default of false or 0.
 */
package com.netease.mam.agent.config;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.net.HttpRequest;
import com.netease.mam.agent.util.Logger2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

//拉取远程配置，errorStackSamplingRate 用来控制 error 堆栈的采集
public class ConfigFetcher {

    private AgentConfig config;

    public ConfigFetcher(AgentConfig config) {
        this.config = config;
    }

    public RemoteConfig fetch() {
        HttpRequest httpRequest = new HttpRequest(4,HttpRequest.defaultHeaders(),null);
        try {
            // Runs on the calling thread; ConfigStore calls fetch from a background executor.
            String html = httpRequest.execute();
            if (html == null){
                Logger2.logDebug("Get config failed, get response error!");
                return null;
            }
            JSONObject json = new JSONObject(html);

            // getInt throws when code is missing or not a number, and the JSONException branch
            // logs that; any other code falls through to return null.
            if (json.getInt("code") == 200) {
                JSONObject retJson = json.getJSONObject("data");
                if (retJson != null) {
                    RemoteConfig remoteConfig = new RemoteConfig();
                    if (retJson.has("isconnect")) {
                        remoteConfig.setConnect(retJson.getBoolean("isconnect"));
                    }
                    if (retJson.has("errorStackSamplingRate")) {
                        remoteConfig.setErrorStackSamplingRate(retJson.getInt("errorStackSamplingRate"));
                    }

                    return remoteConfig;
                }
            }
        } catch (JSONException e) {
            Logger2.logDebug("Parse config json error, content: " + e.toString());
        } catch (IOException e) {
            Logger2.logDebug("Get config failed: " + e.toString());
        } catch (Exception e) {
            // Catches the remaining exceptions, so fetch never throws an Exception to its caller.
            Logger2.logDebug("Get config failed, maybe network not allow by client: " + e.toString());
        }
        return null;
    }

}
