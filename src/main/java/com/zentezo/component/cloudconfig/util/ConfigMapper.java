package com.zentezo.component.cloudconfig.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zentezo.component.cloudconfig.data.ConfigResult;

import java.util.HashMap;

public final class ConfigMapper {
    private static final Gson gson = new Gson();
    private static final Gson readGson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        TypeToken<HashMap<String, Object>> type = new TypeToken<HashMap<String, Object>>() {
        };
        gsonBuilder.registerTypeAdapter(type.getType(), new ObjectTypeAdapter());
        readGson = gsonBuilder.create();
    }

    /**
     * Reads a config answer; config values keep their JSON types (whole numbers stay Integer or
     * Long). Null or empty text gives null.
     */
    public static final ConfigResult fromJson(String json) {
        return readGson.fromJson(json, ConfigResult.class);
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
