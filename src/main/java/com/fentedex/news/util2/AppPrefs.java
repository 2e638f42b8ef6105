/*
 * Reads a string by key from the preference store named com.africanews.key, opening a new store
 * object per call with null as the default.
 */
package com.fentedex.news.util2;

import android.content.Context;

import com.fentedex.news.App;
import com.fentedex.news.data.impl.PreferenceStoreImpl;

public final class AppPrefs  {

    public static String getPreference(String key) {
        PreferenceStoreImpl pref = new PreferenceStoreImpl(App.getInstance(), "com.africanews.key",
                                                        Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

}
