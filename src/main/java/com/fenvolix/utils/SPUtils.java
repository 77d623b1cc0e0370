/*
 * A thin wrapper that reads and writes strings in one named SharedPreferences file.
 */
package com.fenvolix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one SharedPreferences file.
 */
public class SPUtils {
    private final SharedPreferences sp;

    public SPUtils(Context context, String name, int mode) {
        sp = context.getSharedPreferences(name, mode);
    }

    public String get(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes the file in the background, so a following get
        // sees the value.
        sp.edit().putString(key, value).apply();
    }
}
