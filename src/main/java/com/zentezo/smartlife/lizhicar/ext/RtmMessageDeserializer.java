/*
 * A Gson JsonDeserializer for IRtmMessage that routes each message by its integer "bizType" field
 * to a concrete message class. The whole original element, not just part of it, is passed to
 * GsonUtils.fromJsonElement with the class chosen by the switch. Known bizType values map to
 * MessageType classes, and unmatched values fall back to MessageAny. A message with no "bizType"
 * yields null instead of an object. The context argument is not used.
 */
package com.zentezo.smartlife.lizhicar.ext;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentezo.smartlife.lizhicar.live.data.IRtmMessage;
import com.zentezo.smartlife.lizhicar.live.data.MessageAny;
import com.zentezo.smartlife.lizhicar.live.data.MessageType1;
import com.zentezo.smartlife.lizhicar.live.data.MessageType10;
import com.zentezo.smartlife.lizhicar.live.data.MessageType12;
import com.zentezo.smartlife.lizhicar.live.data.MessageType13;
import com.zentezo.smartlife.lizhicar.live.data.MessageType15;
import com.zentezo.smartlife.lizhicar.live.data.MessageType18;
import com.zentezo.smartlife.lizhicar.live.data.MessageType2;
import com.zentezo.smartlife.lizhicar.live.data.MessageType3;
import com.zentezo.smartlife.lizhicar.live.data.MessageType4;
import com.zentezo.smartlife.lizhicar.live.data.MessageType6;
import com.zentezo.smartlife.lizhicar.live.data.MessageType8;

import java.lang.reflect.Type;

final class RtmMessageDeserializer implements JsonDeserializer<IRtmMessage> {

    public RtmMessageDeserializer() {}

    @Override
    public IRtmMessage deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) {
        // A null element yields null. An element that is not a JSON object makes getAsJsonObject
        // throw IllegalStateException, so arrays and primitives are not accepted.
        JsonObject jsonObject = json == null ? null : json.getAsJsonObject();
        JsonElement bizTypeElement = jsonObject == null ? null : jsonObject.get("bizType");
        // getAsInt returns an int that is autoboxed to Integer here. A non-numeric "bizType"
        // throws during this read instead of reaching the MessageAny fallback.
        Number bizType = bizTypeElement == null ? null : bizTypeElement.getAsInt();
        // A null bizType means the field was absent, and the method returns null at the end.
        if (bizType != null) {
            switch (bizType.intValue()) {
                case 1:
                    return GsonUtils.fromJsonElement(json, MessageType1.class);
                case 2:
                    return GsonUtils.fromJsonElement(json, MessageType2.class);
                case 3:
                    return GsonUtils.fromJsonElement(json, MessageType3.class);
                // bizType 4 and 5 share MessageType4. No separate class exists for 5.
                case 4:
                case 5:
                    return GsonUtils.fromJsonElement(json, MessageType4.class);
                case 6:
                    return GsonUtils.fromJsonElement(json, MessageType6.class);
                case 8:
                    return GsonUtils.fromJsonElement(json, MessageType8.class);
                case 10:
                    return GsonUtils.fromJsonElement(json, MessageType10.class);
                case 12:
                    return GsonUtils.fromJsonElement(json, MessageType12.class);
                case 13:
                    return GsonUtils.fromJsonElement(json, MessageType13.class);
                case 15:
                    return GsonUtils.fromJsonElement(json, MessageType15.class);
                case 18:
                    return GsonUtils.fromJsonElement(json, MessageType18.class);
            }
            // Unlisted numbers reach this line, such as 7, 9, 11, 14, 16 and 17, or any value
            // above 18. Tracing bizType 9 through the switch finds no case, so it becomes
            // MessageAny and unknown message types are never dropped as null.
            return GsonUtils.fromJsonElement(json, MessageAny.class);
        }
        return null;
    }
}
