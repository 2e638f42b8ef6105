/*
 * Declares typed reads and writes of app settings by key, where each read takes a default value.
 */
package com.fentedex.news.data;

/**
 * Key-value settings of the app.
 */
public interface PreferenceStore {

    boolean getBoolean(String key, boolean defValue);

    void setBoolean(String key, boolean value);

    String getString(String key, String defValue);

    void putString(String key, String value);

    int getInt(String key, int defValue);

    void putInt(String key, int value);
}
