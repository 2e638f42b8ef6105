package com.transsion.push.service;

import android.app.IntentService;
import android.content.Intent;

import com.transsion.push.config.PushRepository;

/**
 * Runs the push SDK's server work off the main thread: "sync_config" fetches the push config,
 * "register" registers the token for a client id.
 */
public class PushIntentService extends IntentService {

    public PushIntentService() {
        super("PushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown type does nothing. IntentService handles the intents one at
        // a time on its worker thread.
        String type = intent == null ? null : intent.getStringExtra("service_type");
        if ("sync_config".equals(type)) {
            PushRepository.getInstance().syncConfig();
        } else if ("register".equals(type)) {
            PushRepository.getInstance().register();
        }
    }
}
