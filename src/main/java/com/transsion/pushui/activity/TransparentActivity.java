package com.transsion.pushui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.transsion.base.AppContextProvider;
import com.transsion.push.bean.PushMessage;
import com.transsion.push.utils.PushStateUtils;
import com.transsion.serialize.Serializer;

/**
 * Where another app's push SDK hands this app a message: it is handled as this app's own, and the
 * activity closes at once.
 */
public class TransparentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is set here because this activity may be the first component started in the
        // process.
        AppContextProvider.init(this);
        String text = getIntent().getStringExtra("message");
        // A missing extra gives no message. finish runs in every case, so the activity never stays
        // on screen.
        PushMessage message = text == null ? null : Serializer.deserialize(text);
        if (message != null) {
            PushStateUtils.handleLocalMessage(message);
        }
        finish();
    }
}
