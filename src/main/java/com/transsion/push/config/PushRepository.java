/*
 * Keeps the push SDK's lasting state in the private "sp_push" preferences and talks to the push
 * server by JSON POST. register sends the stored token, saves the client id the server returns and
 * broadcasts it locally. syncConfig posts the client id and config version, keeps the parsed
 * config in memory and copies its intervals and the sync time into preferences. Both catch and log
 * every exception, so callers never see a failure. getConfig and getWhiteList return null until a
 * sync has succeeded in this process.
 */
package com.transsion.push.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.base.AppContextProvider;
import com.transsion.base.device.DeviceIds;
import com.transsion.push.bean.ConfigInfo;
import com.transsion.push.broadcast.IPushBroadcastReceiver;
import com.transsion.push.utils.HttpPoster;
import com.transsion.push.utils.PushConfigUtils;
import com.transsion.push.utils.PushLogUtils;

import org.json.JSONObject;

/**
 * The push SDK's state ("sp_push" preferences) and its calls to the push server, whose base URL
 * is the "push.server.url" setting.
 */
public final class PushRepository {
    /**
     * Created lazily under the class lock in getInstance, so all callers share one instance and
     * one in-memory config.
     */
    private static PushRepository instance;
    /**
     * Set only by a successful syncConfig and not stored, so after a restart it is null until the
     * next sync.
     */
    private ConfigInfo info;

    public static synchronized PushRepository getInstance() {
        if (instance == null) {
            instance = new PushRepository();
        }
        return instance;
    }

    public SharedPreferences getSp() {
        return AppContextProvider.getContext().getSharedPreferences("sp_push", Context.MODE_PRIVATE);
    }

    public int getSpValue(String key, int def) {
        return getSp().getInt(key, def);
    }

    public ConfigInfo.Config getConfig() {
        return info == null ? null : info.config;
    }

    public ConfigInfo.Whitelist getWhiteList() {
        return info == null ? null : info.whitelist;
    }

    public String getClientId() {
        return getSp().getString("client_id", "");
    }

    /**
     * POSTs the JSON body to the push server's path and returns its JSON answer.
     */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        // The path is appended directly to the base URL, so the base must end with whatever
        // separator the server needs; with no property set, the path alone is posted to.
        byte[] answer = HttpPoster.post(System.getProperty("push.server.url", "") + path, body.toString().getBytes("UTF-8"));
        // A null answer counts as a refusal, while an empty body becomes an empty JSON object, so
        // callers read missing fields through opt defaults.
        if (answer == null) {
            throw new java.io.IOException("push server refused " + path);
        }
        return new JSONObject(answer.length == 0 ? "{}" : new String(answer, "UTF-8"));
    }

    /**
     * Registers the stored token; the client id that the server gives is kept and handed to the
     * app's receivers.
     */
    public void register() {
        String token = getSp().getString("token", "");
        // With no token there is nothing to register; saveToken stores one first and then starts
        // this job.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            Context context = AppContextProvider.getContext();
            JSONObject answer = post("register", new JSONObject().put("token", token)
                    .put("pkg", context.getPackageName()).put("aid", DeviceIds.getAndroidId()));
            // optString gives an empty string for a missing field, so a missing id and an empty id
            // are both caught here.
            String clientId = answer.optString("client_id");
            if (TextUtils.isEmpty(clientId)) {
                PushLogUtils.LOG.warn("register: no client id");
                return;
            }
            // apply updates the in-memory preferences at once, so receivers that call getClientId
            // on the broadcast already see the new id.
            getSp().edit().putString("client_id", clientId).apply();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IPushBroadcastReceiver.ACTION_INIT)
                    .putExtra("client_id", clientId).putExtra("token", token));
        } catch (Exception e) {
            PushLogUtils.LOG.error(e);
        }
    }

    /**
     * Fetches the push config for this client; its intervals are also kept for later starts.
     */
    public void syncConfig() {
        try {
            JSONObject answer = post("config", new JSONObject().put("client_id", getClientId())
                    .put("pkg", AppContextProvider.getContext().getPackageName())
                    .put("version", PushConfigUtils.getConfigVersion()));
            ConfigInfo got = new Gson().fromJson(answer.toString(), ConfigInfo.class);
            // sync_time is written whenever the answer parses, even without a config part, so
            // isSyncNeeded then waits a full interval again.
            SharedPreferences.Editor editor = getSp().edit().putLong("sync_time", System.currentTimeMillis());
            if (got.config != null) {
                editor.putInt("app_upload_interval", got.config.uploadInterval)
                        .putInt("app_m_upload_interval", got.config.mobileUploadInterval)
                        .putInt("app_check_interval", got.config.alarmCheckInterval);
            }
            editor.apply();
            // Replaced only after the post and the parse succeed; a failure leaves the previous
            // config in place.
            info = got;
        } catch (Exception e) {
            PushLogUtils.LOG.error(e);
        }
    }
}
