/*
 * Wraps one private SharedPreferences file per instance. getInstance creates a new wrapper on each
 * call, but wrappers for the same name share data because the platform returns the same
 * preferences object for a file name. Each put or remove is written with apply, so the value is
 * visible to reads in this process at once while the disk write may finish later.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file. */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(Context context, String file) {
        sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context, String file) {
        return new SPUtils(context, file);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as "" here, not null.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
