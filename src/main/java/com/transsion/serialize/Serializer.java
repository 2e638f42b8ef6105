package com.transsion.serialize;

import com.google.gson.Gson;
import com.transsion.push.bean.PushMessage;

/**
 * A push message as text, to hand it to another app.
 */
public final class Serializer {

    public static String serialize(PushMessage message) {
        return new Gson().toJson(message);
    }

    /**
     * PushMessage's field names are the format shared between apps, so renaming one breaks the
     * handover. Empty text gives null.
     */
    public static PushMessage deserialize(String text) {
        return new Gson().fromJson(text, PushMessage.class);
    }
}
