/*
 * Gson deserializer that builds a LocationServiceModal from a JSON array rather than an object.
 * The array holds point, latitude and longitude at indexes 0 to 2, then city, state and country at
 * indexes 3 to 5. An array with fewer than six elements fails with an index exception.
 */
package com.sylator.khmermusic.modals;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class LocationServiceObjectDeserializer implements JsonDeserializer<LocationServiceModal> {

    @Override
    public LocationServiceModal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final LocationServiceModal dummyObject = new LocationServiceModal();
        JsonArray jsonArray = json.getAsJsonArray();
        Log.i("LocatoinService", "" + jsonArray.get(0));
        // Each number is parsed from the element's JSON text. A numeric element such as 11.5
        // parses directly. A string element keeps its quotes in toString, and parseDouble then
        // throws NumberFormatException.
        dummyObject.setPoint(Double.parseDouble(jsonArray.get(0).toString()));
        dummyObject.setLat(Double.parseDouble(jsonArray.get(1).toString()));
        dummyObject.setLon(Double.parseDouble(jsonArray.get(2).toString()));
        // The context turns the element into a Java String, so a JSON string arrives without its
        // surrounding quotes.
        dummyObject.setCity(context.<String>deserialize(jsonArray.get(3), String.class));
        dummyObject.setState(context.<String>deserialize(jsonArray.get(4), String.class));
        dummyObject.setCountry(context.<String>deserialize(jsonArray.get(5), String.class));
        return dummyObject;
    }
}
