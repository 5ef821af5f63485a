/*
 * A Gson adapter for Date that uses one fixed, second-precision pattern in both directions.
 * Milliseconds are therefore dropped on write and come back as zero on read.
 */
package cn.renleno.www.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * java.util.Date 与 "yyyy-MM-dd HH:mm:ss" 文本互转（默认时区）；null 由 Gson 保持为 null
 */
public class UtilDateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // SimpleDateFormat is not thread-safe, so each call makes its own.
        return new JsonPrimitive(new SimpleDateFormat(PATTERN).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            // Lenient parsing is left on, so an out-of-range field such as month 13 rolls into the
            // next year instead of failing.
            return new SimpleDateFormat(PATTERN).parse(json.getAsString());
        } catch (ParseException e) {
            // Text that does not match the pattern raises ParseException, which is rethrown as
            // JsonParseException so Gson treats it as bad input.
            throw new JsonParseException(e);
        }
    }
}
