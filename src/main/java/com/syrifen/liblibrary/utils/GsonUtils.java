/*
 * Wraps one shared Gson instance. The two parsers catch any runtime error, log it through LogUtils
 * and return null. toJson lets errors through.
 */
package com.syrifen.liblibrary.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through Gson. Parse failures give null.
 */
public class GsonUtils {

    /**
     * Gson keeps no per-call state, so one instance serves every thread.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            LogUtils.e("GsonUtils.fromJson: " + e);
            return null;
        }
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** Parses a JSON array into a new, modifiable list; null if the text is not a JSON array. */
    public static <T> List<T> jsonToList(String jsonArray, Class<T> cls) {
        try {
            List<T> list = new ArrayList<>();
            // Elements are converted one by one with the class given; a JSON null element becomes
            // a null entry in the list.
            for (JsonElement e : JsonParser.parseString(jsonArray).getAsJsonArray()) {
                list.add(GSON.fromJson(e, cls));
            }
            return list;
        } catch (RuntimeException e) {
            LogUtils.e("GsonUtils.jsonToList: " + e);
            return null;
        }
    }
}
