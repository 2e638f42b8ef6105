/*
 * Reads and writes typed key-value pairs in Android shared-preference files, caching each opened
 * file by name in a static map. Public methods target either a named file, whose name gets
 * DEFAULT_NAME appended, or the default file itself under DEFAULT_NAME. All of them route through
 * private read, write and remove helpers that resolve the file via openPreferences. Methods
 * without a Context use the agent's context, so MamAgent.get() must already return an agent when
 * they run. Every write commits synchronously, and an empty file name makes reads return the
 * default and writes do nothing.
 */
package com.netease.mam.agent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mam.agent.MamAgent;

import java.util.HashMap;
import java.util.Map;

public class PreferenceUtil {

    /**
     * Used unchanged as the default file's name, and also as the suffix for every named file, so
     * "NAPM-SDK" and "xNAPM-SDK" are distinct files.
     */
    private static final String DEFAULT_NAME = "NAPM-SDK";

    /**
     * Keyed by the final, already-suffixed file name and shared by every method; each name holds
     * the last instance opened for it, and nothing here removes entries.
     */
    private static Map<String, SharedPreferences> preferencesCache = new HashMap<String, SharedPreferences>();
    /**
     * Controls only the lookup: when false, each open goes to the context, but the opened instance
     * is still stored in the cache.
     */
    private static boolean cacheEnabled = true;

    /**
     * The suffix is applied first, so getPreferences("a") opens "aNAPM-SDK"; a null or empty name
     * gives null.
     */
    public static SharedPreferences getPreferences(final String name) {
        String prefName = buildPrefsName(name);
        return getSharedPreferences(prefName, true);
    }

    public static SharedPreferences getDefaultPreferences() {
        return getSharedPreferences(DEFAULT_NAME, true);
    }

    /**
     * Unlike the no-argument overload, this one uses the given context and never calls
     * MamAgent.get().
     */
    public static SharedPreferences getDefaultPreferences(Context context) {
        return openPreferences(context, DEFAULT_NAME, true);
    }

    public static void putString(String prefsFile, String key, String value) {
        String name = buildPrefsName(prefsFile);
        writeString(name, key, value);
    }

    /**
     * Context overloads open the file from the given context but share the same cache, so a file
     * opened here is reused by the context-less calls too.
     */
    public static void putString(Context context, String prefsFile, String key, String value) {
        String name = buildPrefsName(prefsFile);
        writeString(context, name, key, value);
    }

    /**
     * Returns defValue when prefsFile is empty, because the null name yields no preferences
     * object.
     */
    public static String getString(String prefsFile, String key, String defValue) {
        String name = buildPrefsName(prefsFile);
        return readString(name, key, defValue);
    }

    public static String getString(Context context, String prefsFile, String key, String defValue) {
        String name = buildPrefsName(prefsFile);
        return readString(context, name, key, defValue);
    }

    /**
     * The Long is unboxed when passed to writeLong, so a null value fails with
     * NullPointerException.
     */
    public static void putLong(String prefsFile, String key, Long value) {
        String name = buildPrefsName(prefsFile);
        writeLong(name, key, value);
    }

    public static long getLong(String prefsFile, String key, long defValue) {
        String name = buildPrefsName(prefsFile);
        return readLong(name, key, defValue);
    }

    public static void putInt(String prefsFile, String key, int value) {
        String name = buildPrefsName(prefsFile);
        writeInt(name, key, value);
    }

    public static int getInt(String prefsFile, String key, int defValue) {
        String name = buildPrefsName(prefsFile);
        return readInt(name, key, defValue);
    }

    public static void putBoolean(String prefsFile, String key, boolean value) {
        String name = buildPrefsName(prefsFile);
        writeBoolean(name, key, value);
    }

    public static boolean getBoolean(String prefsFile, String key, boolean defValue) {
        String name = buildPrefsName(prefsFile);
        return readBoolean(name, key, defValue);
    }

    public static void putFloat(String prefsFile, String key, float value) {
        String name = buildPrefsName(prefsFile);
        writeFloat(name, key, value);
    }

    public static float getFloat(String prefsFile, String key, float defValue) {
        String name = buildPrefsName(prefsFile);
        return readFloat(name, key, defValue);
    }

    public static void removeKey(String prefsFile, String key) {
        String name = buildPrefsName(prefsFile);
        removeValue(name, key);
    }

    /**
     * The Default* methods skip buildPrefsName and reach the file named exactly DEFAULT_NAME.
     */
    public static String getDefaultString(String key, String defValue) {
        return readString(DEFAULT_NAME, key, defValue);
    }

    public static String getDefaultString(Context context, String key, String defValue) {
        return readString(context, DEFAULT_NAME, key, defValue);
    }

    public static void putDefaultString(String key, String value) {
        writeString(DEFAULT_NAME, key, value);
    }

    public static long getDefaultLong(String key, long defValue) {
        return readLong(DEFAULT_NAME, key, defValue);
    }

    public static void putDefaultLong(String key, long value) {
        writeLong(DEFAULT_NAME, key, value);
    }

    public static int getDefaultInt(String key, int defValue) {
        return readInt(DEFAULT_NAME, key, defValue);
    }

    public static void putDefaultInt(String key, int value) {
        writeInt(DEFAULT_NAME, key, value);
    }

    public static float getDefaultFloat(String key, float defValue) {
        return readFloat(DEFAULT_NAME, key, defValue);
    }

    public static void putDefaultFloat(String key, float value) {
        writeFloat(DEFAULT_NAME, key, value);
    }

    public static boolean getDefaultBoolean(String key, boolean defValue) {
        return readBoolean(DEFAULT_NAME, key, defValue);
    }

    public static void putDefaultBoolean(String key, boolean value) {
        writeBoolean(DEFAULT_NAME, key, value);
    }

    public static void removeDefaultKey(String key) {
        removeValue(DEFAULT_NAME, key);
    }

    /**
     * Removing an absent key still commits and leaves the file unchanged.
     */
    private static void removeValue(String name, String key) {
        SharedPreferences prefs = getSharedPreferences(name, true);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            // commit writes to disk before returning, so the removal is persisted once this call
            // ends.
            editor.commit();
        }
    }

    /**
     * Returns defValue when the name is empty or the key is absent; if the key holds another type,
     * the platform getter throws ClassCastException.
     */
    private static boolean readBoolean(String prefsFile, String key, boolean defValue) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            return prefs.getBoolean(key, defValue);
        }
        return defValue;
    }

    private static void writeBoolean(String prefsFile, String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    private static float readFloat(String prefsFile, String key, float defValue) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            return prefs.getFloat(key, defValue);
        }
        return defValue;
    }

    private static void writeFloat(String prefsFile, String key, float value) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, value);
            editor.commit();
        }
    }

    private static int readInt(String prefsFile, String key, int defValue) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            return prefs.getInt(key, defValue);
        }
        return defValue;
    }

    private static void writeInt(String prefsFile, String key, int value) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    private static long readLong(String prefsFile, String key, long defValue) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            return prefs.getLong(key, defValue);
        }
        return defValue;
    }

    private static void writeLong(String prefsFile, String key, long value) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    private static String readString(String prefsFile, String key, String defValue) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            return prefs.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * Same as the overload above but resolves the file through the given context instead of the
     * agent's.
     */
    private static String readString(Context context, String prefsFile, String key, String defValue) {
        SharedPreferences prefs = openPreferences(context, prefsFile, true);
        if (prefs != null) {
            return prefs.getString(key, defValue);
        }
        return defValue;
    }

    private static void writeString(String prefsFile, String key, String value) {
        SharedPreferences prefs = getSharedPreferences(prefsFile, true);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    private static void writeString(Context context, String prefsFile, String key, String value) {
        SharedPreferences prefs = openPreferences(context, prefsFile, true);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    // Appends the SDK suffix to the given file name; empty names yield null.
    private static String buildPrefsName(String prefsFile) {
        // For example, "config" becomes "configNAPM-SDK"; null or "" becomes null, which
        // openPreferences treats as no file.
        if (TextUtils.isEmpty(prefsFile)) {
            return null;
        }
        return prefsFile + DEFAULT_NAME;
    }

    /**
     * Dereferences MamAgent.get() directly, so every context-less read or write throws
     * NullPointerException if no agent exists yet.
     */
    private static SharedPreferences getSharedPreferences(String name, boolean create) {
        return openPreferences(MamAgent.get().getAgentContext(), name, create);
    }

    /**
     * With createIfNotFound false and no cache hit, this returns null; every caller in this class
     * passes true.
     */
    private static SharedPreferences openPreferences(Context context, String name, boolean createIfNotFound) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        SharedPreferences prefs = null;
        if (cacheEnabled) {
            prefs = preferencesCache.get(name);
        }
        if (prefs == null && createIfNotFound) {
            // MODE_MULTI_PROCESS asks the platform to reload the file when another process has
            // changed it.
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            preferencesCache.put(name, prefs);
        }
        return prefs;
    }

    /**
     * Takes effect on the next open; instances already cached stay in the map.
     */
    public static void setCacheEnabled(boolean cacheEnabled) {
        PreferenceUtil.cacheEnabled = cacheEnabled;
    }
}
