/*
 * Gson model of one key's configuration: its values, a version and a code. Repository sends the
 * version back on the next request, and sends 0 when it is null.
 */
package com.zentezo.component.cloudconfig.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public final class Configuration {
    @SerializedName("configs")
    private HashMap<String, Object> configs;

    @SerializedName("version")
    private Integer version;

    /**
     * Gson builds this object through its no-argument constructor, so when an answer lacks a code
     * key the value stays -1.
     */
    @SerializedName("code")
    private Integer code = -1;

    public final Integer getCode() {
        return code;
    }

    public final HashMap<String, Object> getConfigs() {
        return configs;
    }

    public final Integer getVersion() {
        return version;
    }

    public final void setCode(Integer num) {
        this.code = num;
    }

    public final void setConfigs(HashMap<String, Object> hashMap) {
        this.configs = hashMap;
    }

    public final void setVersion(Integer num) {
        this.version = num;
    }
}
