package com.sylator.khmermusic.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sylator.khmermusic.modals.LocationServiceModal;

import java.io.UnsupportedEncodingException;

/**
 * Request for the location lookup. The body is plain JSON, and its "geoip" array is read by the
 * location deserializer. The cast to T holds only when T is LocationServiceModal, as in
 * ApiRequests.getLocationService.
 */
public class GsonGetRequestLocation<T> extends Request<T> {
    private final Response.Listener<T> listener;

    public GsonGetRequestLocation(@NonNull String url,
                          @NonNull Response.Listener<T> listener,
                          @NonNull Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.d("GsonGetRequest", json);

            JsonParser parser = new JsonParser();
            // "geoip" must be an array of at least six elements; a shorter one throws on the index
            // lookups.
            JsonElement projectElement = parser.parse(json).getAsJsonObject().get("geoip");
            Log.d("GsonGetRequest", projectElement.getAsJsonArray().get(0)+"");

            return Response.success((T) getLocationServiceModal(projectElement),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e){
            return Response.error(new ParseError(e));
        }
    }

    /**
     * The array (point, lat, lon, city, state, country) is read by the
     * LocationServiceObjectDeserializer that ApiRequests registers for LocationServiceModal.
     */
    public LocationServiceModal getLocationServiceModal(JsonElement jsonElement){
        return ApiRequests.gsonLocation.fromJson(jsonElement, LocationServiceModal.class);
    }


}
