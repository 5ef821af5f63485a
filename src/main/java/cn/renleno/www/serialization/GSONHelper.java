/*
 * Supplies Gson instances. One is shared, built lazily, and has adapters for Date and byte arrays.
 * The other is new on each call and has a Date deserializer for the "yyyy-MM-dd HH:mm:ss" pattern.
 */
package cn.renleno.www.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GSONHelper {
    private static Gson gson;

    private GSONHelper() {
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. Registering for the type
     * hierarchy also applies the adapters to subclasses of Date.
     */
    public static synchronized Gson getInstance() {
        if (gson == null) {
            GsonBuilder gb = new GsonBuilder();
            // 日期类型为util.Date
            gb.registerTypeHierarchyAdapter(Date.class,
                    new UtilDateTypeAdapter());
            gb.registerTypeHierarchyAdapter(byte[].class,
                    new ByteArrayToBase64TypeAdapter());
            gson = gb.create();
        }

        return gson;
    }

    /**
     * 会议使用Gson，日期按 yyyy-MM-dd HH:mm:ss 解析
     */
    public static Gson getMeetingGson() {
        // A string that does not match the pattern, or a non-string element, gives a null Date
        // instead of aborting the whole parse.
        JsonDeserializer<Date> jsonDeserializer = new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
                Date date = null;
                try {
                    date = getTimeFormat(json.getAsString());
                } catch (Exception e) {
                }
                return date;
            }
        };
        return new GsonBuilder().registerTypeAdapter(Date.class, jsonDeserializer).create();
    }

    private static Date getTimeFormat(String time) throws Exception {
        // Built on each call, so no SimpleDateFormat, which is not thread-safe, is shared between
        // threads. It uses the default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.parse(time);
    }
}
