/*
 * Builds one Gson instance when the class loads and hands that same instance to every caller. Only
 * the exact type HashMap<String, Object> goes through ObjectTypeAdapter; every other type uses
 * Gson's defaults.
 */
package com.zentezo.component.basetool.env;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class GsonProvider {
    private static final Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        TypeToken<HashMap<String, Object>> type = new TypeToken<HashMap<String, Object>>() {
        };
        gsonBuilder.registerTypeAdapter(type.getType(), new ObjectTypeAdapter());
        gson = gsonBuilder.create();
    }

    public static final Gson getGson() {
        return gson;
    }
}
