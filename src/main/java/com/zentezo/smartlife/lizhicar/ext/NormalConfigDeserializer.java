/*
 * A Gson JsonDeserializer for INormalConfig that reads the integer "type" field and hands the
 * whole element to GsonUtils.fromJsonElement with the chosen concrete class. The context argument
 * is not used.
 */
package com.zentezo.smartlife.lizhicar.ext;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentezo.smartlife.lizhicar.bean.v2.ConfigPrivacyText;
import com.zentezo.smartlife.lizhicar.bean.v2.ConfigVoiceDuration;
import com.zentezo.smartlife.lizhicar.bean.v2.ConfigVoiceEntrance;
import com.zentezo.smartlife.lizhicar.bean.v2.INormalConfig;

import java.lang.reflect.Type;

/**
 * Picks the {@link INormalConfig} implementation from the "type" field.
 */
final class NormalConfigDeserializer implements JsonDeserializer<INormalConfig> {

    public NormalConfigDeserializer() {}

    @Override
    public INormalConfig deserialize(JsonElement json, Type typeOfT,
                                     JsonDeserializationContext context) {
        // A null element yields null. A non-object element makes getAsJsonObject throw
        // IllegalStateException instead of falling back.
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        JsonElement typeElement = jsonObject == null ? null : jsonObject.get("type");
        // A "type" value that is not numeric makes getAsInt throw rather than reach the default
        // below.
        Integer type = typeElement == null ? null : typeElement.getAsInt();
        // With no "type" field the result is null, so callers must handle a missing config.
        if (type != null) {
            switch (type) {
                case 0:
                    // Types 0 and 2 map to the same class.
                    return GsonUtils.fromJsonElement(json, ConfigPrivacyText.class);
                case 1:
                    return GsonUtils.fromJsonElement(json, ConfigVoiceDuration.class);
                case 2:
                    return GsonUtils.fromJsonElement(json, ConfigPrivacyText.class);
                case 3:
                    return GsonUtils.fromJsonElement(json, ConfigVoiceEntrance.class);
            }
            // Any other number, for example 7 or -1, also becomes ConfigPrivacyText, so unknown
            // types never produce null.
            return GsonUtils.fromJsonElement(json, ConfigPrivacyText.class);
        }
        return null;
    }
}
