/*
 * Sends each batch through HttpRequest with JSON and default headers, gzipping the body when the
 * shared config asks for it. Success means execute returned a non-null result.
 */
package com.netease.mam.agent.handler;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.net.HttpRequest;
import com.netease.mam.agent.util.DataUtil;
import com.netease.mam.agent.util.Logger2;

import java.util.Map;

/**
 * Posts each batch to the agent's collector, gzipped unless the config turns compression off.
 */
public class DefaultDataHandler implements DataHandler {
    private final AgentConfig config;

    public DefaultDataHandler(AgentConfig config) {
        this.config = config;
    }

    @Override
    public boolean handle(int type, byte[] body) {
        try {
            Map<String, String> headers = HttpRequest.defaultHeaders();
            headers.put("Content-Type", "application/json; charset=utf-8");
            // The body is replaced by its gzip form before sending, and Content-Encoding is set
            // only in that case, so the header always matches the bytes.
            if (config.isCompressed()) {
                body = DataUtil.gzip(body);
                headers.put("Content-Encoding", "gzip");
            }
            return new HttpRequest(type, headers, body).execute() != null;
        } catch (Exception e) {
            Logger2.logDebug("upload failed: " + e);
            return false;
        }
    }
}
