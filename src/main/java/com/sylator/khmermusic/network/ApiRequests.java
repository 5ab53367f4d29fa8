/*
 * Builds Volley GET requests for the music API and for a location lookup, each paired with a Gson
 * instance whose custom deserializer turns the response into app model objects. Callers assign the
 * shared static endPoint first, then call one of the factory methods, which rewrites it, appends
 * it to a base URL from App and hands the URL, the target list type and the matching Gson to
 * GsonGetRequest. The returned request is not queued here; the caller adds it to a RequestQueue,
 * and parsed results reach the given listener.
 */
package com.sylator.khmermusic.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sylator.khmermusic.base.App;
import com.sylator.khmermusic.modals.AlbumModal;
import com.sylator.khmermusic.modals.AlbumObjectDeserializer;
import com.sylator.khmermusic.modals.DummyObjectDeserializer;
import com.sylator.khmermusic.modals.DummySong;
import com.sylator.khmermusic.modals.LocationServiceModal;
import com.sylator.khmermusic.modals.LocationServiceObjectDeserializer;
import com.sylator.khmermusic.modals.ProductionModal;
import com.sylator.khmermusic.modals.ProductionObjectDeserializer;
import com.sylator.khmermusic.modals.SingerModal;
import com.sylator.khmermusic.modals.SingerObjectDeserializer;

import java.util.ArrayList;

public class ApiRequests {
    /**
     * Shared mutable path or query suffix that every API factory method reads and rewrites in
     * place, so it must be set right before each call; the rewritten value stays in the field
     * afterwards.
     */
    public static String endPoint = "";
    /**
     * Each Gson below registers exactly one deserializer, so the instance passed to a request must
     * match the model type being parsed.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DummySong.class, new DummyObjectDeserializer())
            .create();
    private static final Gson gsonProduction = new GsonBuilder()
            .registerTypeAdapter(ProductionModal.class, new ProductionObjectDeserializer())
            .create();
    private static final Gson gsonSinger = new GsonBuilder()
            .registerTypeAdapter(SingerModal.class, new SingerObjectDeserializer())
            .create();
    private static final Gson gsonAlbum = new GsonBuilder()
            .registerTypeAdapter(AlbumModal.class, new AlbumObjectDeserializer())
            .create();
    /**
     * Package-private rather than private so GsonGetRequestLocation can reuse it for
     * LocationServiceModal.
     */
    static final Gson gsonLocation = new GsonBuilder()
            .registerTypeAdapter(LocationServiceModal.class, new LocationServiceObjectDeserializer())
            .create();
    public static GsonGetRequest<ArrayList<DummySong>> getLatestSongs(@NonNull final Response.Listener<ArrayList<DummySong>> listener,
                                                                      @NonNull final Response.ErrorListener errorListener) {
        // Turns plus signs into encoded spaces before building the URL, e.g. "new+songs" becomes
        // "new%20songs"; other characters are left unescaped.
        endPoint = endPoint.replaceAll("\\+", "%20");
        String url = App.getApiDomainName()+endPoint;
        Log.d("URL",url);
        // The anonymous TypeToken keeps the full generic ArrayList<DummySong> type, which Gson
        // needs to build list elements through the registered deserializer.
        return new GsonGetRequest<>(url, new TypeToken<ArrayList<DummySong>>(){}.getType(), gson, listener, errorListener);
    }

    public static GsonGetRequest<ArrayList<ProductionModal>> getProduction(@NonNull final Response.Listener<ArrayList<ProductionModal>> listener,
                                                                           @NonNull final Response.ErrorListener errorListener) {
        endPoint = endPoint.replaceAll("\\+", "%20");
        String url = App.getApiDomainName()+endPoint;
        Log.d("URL",url);
        return new GsonGetRequest<>(url, new TypeToken<ArrayList<ProductionModal>>(){}.getType(), gsonProduction, listener, errorListener);
    }

    public static GsonGetRequest<ArrayList<SingerModal>> getSinger(@NonNull final Response.Listener<ArrayList<SingerModal>> listener,
                                                                   @NonNull final Response.ErrorListener errorListener) {
        endPoint = endPoint.replaceAll("\\+", "%20");
        String url = App.getApiDomainName()+endPoint;
        Log.d("URL",url);
        return new GsonGetRequest<>(url, new TypeToken<ArrayList<SingerModal>>(){}.getType(), gsonSinger, listener, errorListener);
    }

    public static GsonGetRequest<ArrayList<AlbumModal>> getAlbum(@NonNull final Response.Listener<ArrayList<AlbumModal>> listener,
                                                                 @NonNull final Response.ErrorListener errorListener) {
        endPoint = endPoint.replaceAll("\\+", "%20");
        String url = App.getApiDomainName()+endPoint;
        Log.d("URL",url);
        return new GsonGetRequest<>(url, new TypeToken<ArrayList<AlbumModal>>(){}.getType(), gsonAlbum, listener, errorListener);
    }

    public static GsonGetRequest<ArrayList<DummySong>> getSearchSong(@NonNull final Response.Listener<ArrayList<DummySong>> listener,
                                                                 @NonNull final Response.ErrorListener errorListener) {
        // Quotes become spaces first so the whitespace collapse below also absorbs them, e.g. "a
        // 'b'" becomes "a  b " and then "a%20b%20".
        endPoint = endPoint.replaceAll("\'", " ");
        endPoint = endPoint.replaceAll("\"", " ");
        // Any run of whitespace becomes a single %20, unlike the other methods, which only replace
        // plus signs.
        endPoint = endPoint.replaceAll("\\s+","%20");
        // Search uses a separate base URL from App rather than the general API domain.
        String url = App.getApiSearch()+endPoint;
        Log.d("URL getSearchSong",url);
        return new GsonGetRequest<>(url, new TypeToken<ArrayList<DummySong>>(){}.getType(), gson, listener, errorListener);
    }

    public static GsonGetRequestLocation<LocationServiceModal> getLocationService(@NonNull final Response.Listener<LocationServiceModal> listener,
                                                                 @NonNull final Response.ErrorListener errorListener) {
        // Ignores endPoint entirely; the location request always uses this fixed URL and parses
        // plain JSON through GsonGetRequestLocation.
        String url = "https://ipof.in/json";
        Log.d("URL", url);
        return new GsonGetRequestLocation<>(url, listener, errorListener);
    }

}
