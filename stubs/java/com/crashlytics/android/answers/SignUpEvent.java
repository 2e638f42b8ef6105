/*
 * Stand-in for Crashlytics Answers' SignUpEvent (not served): a sign-up with attributes.
 */
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public class SignUpEvent {
    public final Map<String, String> attributes = new HashMap<>();

    public SignUpEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
