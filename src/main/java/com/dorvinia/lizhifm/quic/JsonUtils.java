/*
 * Package-private helper that parses JSON object text into a JSONObject with fastjson.
 */
package com.dorvinia.lizhifm.quic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON parsing for the quic protocol.
 */
class JsonUtils {
    static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }
}
