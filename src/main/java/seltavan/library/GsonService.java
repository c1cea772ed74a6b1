/*
 * Supplies one shared Gson instance that reads and writes Joda DateTime values as strings. The
 * instance is built on the first getGsonObject call and reused afterwards.
 */
package seltavan.library;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public class GsonService {

    private static Gson gsonObject = null;

    public static Gson getGsonObject(){
        if(gsonObject == null){
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter());
            gsonObject = builder.create();
        }
        return gsonObject;
    }

    private GsonService() {

    }

    /**
     * Handles both directions, so a value written by serialize is read back by deserialize.
     */
    public static final class DateTimeTypeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

        @Override
        public JsonElement serialize(DateTime obj, Type type, JsonSerializationContext context) throws JsonParseException {
        	// Writes the ISO 8601 text that DateTime.toString produces.
        	return obj == null ? null : new JsonPrimitive(obj.toString());
        }

        @Override
        public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        	// An empty string decodes to null; any other text is parsed by the DateTime
        	// constructor, so malformed text throws.
        	return json == null || json.getAsString().isEmpty() ? null : new DateTime(json.getAsString());
        }
    }
}
