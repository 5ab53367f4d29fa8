/*
 * Gson deserializer that fills a SingerModal from a JSON object's id, title_kh and image string
 * members. A missing member throws a NullPointerException at getAsString.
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

public class SingerObjectDeserializer implements JsonDeserializer<SingerModal> {

    @Override
    public SingerModal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final SingerModal dummyObject = new SingerModal();
        JsonObject jsonObject = json.getAsJsonObject();
        dummyObject.setId(jsonObject.get("id").getAsString());
        // From API 21 the raw title is kept; on earlier releases the result of
        // App.getKr().renderKhmer is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dummyObject.setTitle_kh(jsonObject.get("title_kh").getAsString());
        } else {
            dummyObject.setTitle_kh(App.getKr().renderKhmer(jsonObject.get("title_kh").getAsString()));
        }
        dummyObject.setImage(jsonObject.get("image").getAsString());
        return dummyObject;
    }
}
