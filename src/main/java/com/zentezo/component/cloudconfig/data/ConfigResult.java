/*
 * Gson model of a configuration answer: data maps each key to its Configuration, with msg and
 * rcode alongside. Gson fills the fields by their serialized names, and the setters store the
 * given references as they are.
 */
package com.zentezo.component.cloudconfig.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public final class ConfigResult {
    @SerializedName("data")
    private HashMap<String, Configuration> data;

    @SerializedName("msg")
    private String msg;

    @SerializedName("rcode")
    private Integer rcode;

    /**
     * Null when the answer has no data key; Repository then works with an empty map instead.
     */
    public final HashMap<String, Configuration> getData() {
        return data;
    }

    public final String getMsg() {
        return msg;
    }

    public final Integer getRcode() {
        return rcode;
    }

    public final void setData(HashMap<String, Configuration> hashMap) {
        this.data = hashMap;
    }

    public final void setMsg(String str) {
        this.msg = str;
    }

    public final void setRcode(Integer num) {
        this.rcode = num;
    }
}
