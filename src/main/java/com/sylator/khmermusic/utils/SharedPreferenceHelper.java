/*
 * Reads and writes int values by key in one private preferences file, fetching the file through
 * preferences() on every call. Writes use apply(), so the new value is seen in memory at once and
 * reaches disk later without blocking the caller.
 */
package com.sylator.khmermusic.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylator.khmermusic.constant.AndroidConstants;

/**
 * Integer values kept in the app's preferences file, AndroidConstants.myPreference.
 */
public class SharedPreferenceHelper {

    /**
     * A key that was never written yields defaultValue.
     */
    public static int getSharedPreferenceInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setSharedPreferenceInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(AndroidConstants.myPreference, Context.MODE_PRIVATE);
    }
}
