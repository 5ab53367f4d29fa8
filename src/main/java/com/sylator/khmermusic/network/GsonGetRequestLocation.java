package com.sylator.khmermusic.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sylator.khmermusic.modals.LocationServiceModal;

import java.io.UnsupportedEncodingException;

/**
 * Request for the location lookup. The body is plain JSON and is mapped by hand. The cast to T
 * holds only when T is LocationServiceModal, as in ApiRequests.getLocationService.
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
     * Numeric fields go through JsonElement.toString, so they must be JSON numbers, because a
     * quoted "1.5" fails Double.parseDouble. String fields are read without their JSON quotes,
     * and a JSON null gives null.
     */
    public LocationServiceModal getLocationServiceModal(JsonElement jsonElement){

        LocationServiceModal dummyObject = new LocationServiceModal();

            // Array layout: point, lat, lon, city, state, country
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            Log.i("LocatoinService", jsonArray.get(0)+"");
            dummyObject.setPoint(Double.parseDouble(jsonArray.get(0)+""));
            dummyObject.setLat(Double.parseDouble(jsonArray.get(1)+""));
            dummyObject.setLon(Double.parseDouble(jsonArray.get(2)+""));
            Gson gson = new Gson();
            dummyObject.setCity(gson.fromJson(jsonArray.get(3), String.class));
            dummyObject.setState(gson.fromJson(jsonArray.get(4), String.class));
            dummyObject.setCountry(gson.fromJson(jsonArray.get(5), String.class));

        return dummyObject;
    }


}
