/*
 * Loads typefaces from the assets by path and keeps them in a static map, so each path is read
 * from the assets only once per process.
 */
package com.sylator.khmermusic.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets, each created once and then reused.
 */
public class FontCache {
    private static final Map<String, Typeface> fontCache = new HashMap<>();

    /**
     * Synchronized, so two threads cannot both miss the cache and create the same typeface. If
     * createFromAsset throws, nothing is cached.
     */
    public static synchronized Typeface getTypeface(String asset, Context context) {
        Typeface typeface = fontCache.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            fontCache.put(asset, typeface);
        }
        return typeface;
    }
}
