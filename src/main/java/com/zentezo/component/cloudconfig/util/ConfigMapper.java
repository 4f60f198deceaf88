package com.zentezo.component.cloudconfig.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class ConfigMapper {
    private static final Gson gson = new Gson();

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        TypeToken<HashMap<String, Object>> type = new TypeToken<HashMap<String, Object>>() {
        };
        gsonBuilder.registerTypeAdapter(type.getType(), new ObjectTypeAdapter());
        gsonBuilder.create();
    }

    /**
     * Null input gives null, not the string "null" that Gson would return.
     */
    public static final String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        return gson.toJson(obj);
    }
}
