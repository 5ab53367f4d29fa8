/*
 * Creates the app-wide objects in onCreate and exposes them through static getters: a Volley
 * request queue with an image loader over an in-memory bitmap cache, a PlaylistManager, the Khmer
 * font and renderer. Screens queue requests through addRequest with a tag and cancel them with
 * cancelAllRequests using the same tag. Every static here stays null until onCreate has run. The
 * API URLs are built from a base address that a system property can replace.
 */
package com.sylator.khmermusic.base;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sylator.khmermusic.manager.PlaylistManager;
import com.sylator.khmermusic.utils.FontCache;
import com.sylator.khmermusic.utils.KhmerRender;

/**
 * The Application: one Volley queue and image loader, one playlist manager, the app font and the
 * Khmer renderer, all reached through statics once onCreate has run.
 */
public class App extends Application {
    /**
     * System property that points the songs API at another address, e.g. "http://127.0.0.1:8080".
     */
    public static final String API_DOMAIN_PROPERTY = "khmermusic.api.domain";
    /**
     * Base address used when the system property is not set.
     */
    private static final String API_DOMAIN = "https://songs-api.example";

    public static Location mLocation;
    private static App mInstance;
    private static KhmerRender kr;
    private static Typeface font;
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static PlaylistManager playlistManager;
    private static Activity frontActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        kr = new KhmerRender();
        // Lollipop and later load a different font asset from older releases. FontCache keeps
        // whichever one is loaded.
        font = FontCache.getTypeface(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? "font/Kh-BattambangNewAPI.ttf" : "font/Kh-Battambang.ttf", this);
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // With the default sizeOf, LruCache counts entries, so at most 20 bitmaps are kept and
            // the least recently used one is evicted first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
        playlistManager = new PlaylistManager();
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    public static Application getApplication() {
        return mInstance;
    }

    public static KhmerRender getKr() {
        return kr;
    }

    public static Typeface getFont() {
        return font;
    }

    /** No analytics service here: the screen name goes to the log. */
    public void trackScreenView(String screenName) {
        Log.i("ScreenView", screenName);
    }

    public static void addRequest(Request<?> request, String tag) {
        // The tag is set before queueing so that cancelAll with the same tag can match the
        // request.
        request.setTag(tag);
        requestQueue.add(request);
    }

    public static void cancelAllRequests(String tag) {
        requestQueue.cancelAll(tag);
    }

    public ImageLoader getVolleyImageLoader() {
        return imageLoader;
    }

    public static String getApiDomainName() {
        // The property is read on every call, so changing it affects the next URL built. The
        // search URL appends "/apiv4/searchSong/" to this one.
        return System.getProperty(API_DOMAIN_PROPERTY, API_DOMAIN) + "/ks/ksv2/index.php";
    }

    public static String getApiSearch() {
        return getApiDomainName() + "/apiv4/searchSong/";
    }

    public static PlaylistManager getPlaylistManager() {
        return playlistManager;
    }

    public static void activityResumed(Activity activity) {
        // Holds the activity that was last resumed. activityPaused sets it back to null.
        frontActivity = activity;
    }

    public static void activityPaused() {
        frontActivity = null;
    }
}
