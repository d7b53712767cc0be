/*
 * Wraps Gson to turn objects into JSON, JSON into objects and read single top-level values,
 * returning null on any failure.
 */
package com.solrorel.me.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Json 操作
 */
public class JsonUtils {


    /**
     * Creates a new Gson for each call; any serialization exception yields null.
     */
    public static String toJson(Object o) {

        String string = null;
        try {
            Gson gson = new Gson();

            string = gson.toJson(o);
        } catch (Exception e) {

        }
        return string;
    }

    /**
     * Malformed JSON yields null, the same result as the literal null, so callers cannot tell the
     * two apart.
     */
    public static <T> T fromJson(String str, Class<T> cls) {

        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(str, cls);

        } catch (Exception e) {

        }
        return t;
    }

    /**
     * The value of a top-level key as text (an object or array as its JSON), or null.
     */
    public static String getValue(String json, String key) {
        try {
            JsonElement value = new JsonParser().parse(json).getAsJsonObject().get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            // Primitives come back unquoted, e.g. {"a":"x"} gives x and {"a":5} gives 5; a root
            // that is not an object throws and gives null.
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
