/*
 * Volley request that fetches an encoded body, strips one character, Base64-decodes it, and maps
 * the "results" member of the decoded JSON object to T using the Gson and Type supplied by
 * ApiRequests. Parsing runs in parseNetworkResponse, and the parsed value is later passed to
 * deliverResponse, which forwards it to the listener.
 */
package com.sylator.khmermusic.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sylator.khmermusic.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GsonGetRequest<T> extends Request<T> {
    private final Gson gson;
    /**
     * Full generic target type, such as a list of a model class, used in place of a Class so
     * element types survive erasure.
     */
    private final Type type;
    private final Response.Listener<T> listener;

    public GsonGetRequest(@NonNull String url,
                          @NonNull Type type,
                          @NonNull Gson gson,
                          @NonNull Response.Listener<T> listener,
                          @NonNull Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.gson = gson;
        this.type = type;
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
            // The payload is Base64 with one padding character inserted at index 20.
            json = Utils.deleteCharAt(json, 20);
            json = Utils.base64Decode(json);
            Log.d("GsonGetRequest", json);

            JsonParser parser = new JsonParser();
            // Only the "results" member is mapped; any other top-level fields in the decoded
            // object are discarded.
            JsonElement projectElement = parser.parse(json).getAsJsonObject().get("results");

            // Cache headers from the HTTP response let Volley cache the parsed result under its
            // usual rules.
            return Response.success(gson.<T>fromJson(projectElement, type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Charset and JSON syntax failures both become ParseError, so the caller's error
            // listener receives them instead of a crash.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e){
            return Response.error(new ParseError(e));
        }
    }
}
