/*
 * Stores simple key-value settings in a single SharedPreferences file opened at construction. Each
 * getter returns the default when the key is absent. Each setter writes one value with apply(), so
 * the in-memory value changes at once and the disk write happens in the background.
 */
package com.fentedex.news.data.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.news.data.PreferenceStore;

/**
 * A PreferenceStore kept in one SharedPreferences file.
 */
public class PreferenceStoreImpl implements PreferenceStore {

    /**
     * Opened once by name and mode; every method of this object reads and writes this same file.
     */
    private final SharedPreferences preferences;

    public PreferenceStoreImpl(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
