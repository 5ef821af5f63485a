/*
 * A Gson adapter that stores a byte[] as one string field instead of Gson's default array of
 * numbers.
 */
package cn.renleno.www.serialization;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * byte[] 与 Base64 文本互转（不换行）；null 由 Gson 保持为 null
 */
public class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        // NO_WRAP leaves out line breaks, so even a long array stays one JSON string. For example,
        // the bytes {1, 2, 3} become "AQID".
        return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
    }

    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which is rethrown as
            // JsonParseException so Gson reports it as a parse error.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e);
        }
    }
}
