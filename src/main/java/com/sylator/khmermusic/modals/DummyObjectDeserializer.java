/*
 * Gson deserializer that turns one JSON song object into a DummySong, reading every member as a
 * string. The title and singer_title members are passed through App.getKr().renderKhmer below API
 * 21 and kept unchanged from API 21 up. The mp3_url member is also cleaned before storing. Any
 * missing member throws a NullPointerException at its getAsString call.
 */
package com.sylator.khmermusic.modals;

import android.os.Build;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sylator.khmermusic.base.App;

import java.lang.reflect.Type;

public class DummyObjectDeserializer implements JsonDeserializer<DummySong> {

    @Override
    public DummySong deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final DummySong dummyObject = new DummySong();
        JsonObject jsonObject = json.getAsJsonObject();
        dummyObject.setId(jsonObject.get("id").getAsString());
        // Same API 21 split as for singer_title below: newer releases keep the raw string, older
        // ones store the renderKhmer result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dummyObject.setTitle(jsonObject.get("title").getAsString());
        } else {
            dummyObject.setTitle(App.getKr().renderKhmer(jsonObject.get("title").getAsString()));
        }
        // The JSON key is artwork_url, and setArt_network_url writes the same artwork_url field
        // that getArtwork_url returns.
        dummyObject.setArt_network_url(jsonObject.get("artwork_url").getAsString());
        dummyObject.setDuration(jsonObject.get("duration").getAsString());
        dummyObject.setSinger_image(jsonObject.get("singer_image").getAsString());
        dummyObject.setAlbum(jsonObject.get("album").getAsString());
        dummyObject.setPlayCount(jsonObject.get("play_count").getAsString());
        // Spaces are trimmed from the ends, then percent-encoded so the player receives a usable
        // URL, e.g. " a b.mp3 " becomes "a%20b.mp3".
        dummyObject.setMp3_url(jsonObject.get("mp3_url").getAsString().trim().replaceAll(" ", "%20"));
        // The singer title follows the same version check as the song title, so both strings are
        // always stored in the same form on a given device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dummyObject.setSinger_title(jsonObject.get("singer_title").getAsString());
        } else {
            dummyObject.setSinger_title(App.getKr().renderKhmer(jsonObject.get("singer_title").getAsString()));
        }
        return dummyObject;
    }
}
