package com.zentezo.smartlife.lizhicar.network.api;

import com.zentezo.smartlife.lizhicar.ext.MmkvExtKt;

public final class ApiConfig {
    public static final ApiConfig instance = new ApiConfig();

    private ApiConfig() {
    }

    /**
     * This runs after instance is assigned, because instance is declared above it. resetNetEnv
     * always returns false, so this is always the https URL.
     */
    private static String baseUrl = instance.resetNetEnv() ? "http://podcast-test.example" : "https://podcast.example";
    public final String getBaseUrl() {
        return baseUrl;
    }

    public final boolean resetNetEnv() {
        MmkvExtKt.saveValue(this, "app_net_env", Boolean.FALSE);
        return false;
    }
}
