package com.zentezo.smartlife.lizhicar.network.api;

import com.zentezo.smartlife.lizhicar.ext.MmkvExtKt;

public final class ApiConfig {
    public static final ApiConfig instance = new ApiConfig();

    private ApiConfig() {
    }

    /**
     * This runs after instance is assigned, because instance is declared above it. The
     * "app_net_env" setting (the env switch) selects the test server, whose address the
     * "app_net_host" setting may name, e.g. the replacement server on this machine.
     */
    private static String baseUrl = instance.resetNetEnv() ? MmkvExtKt.getMmkvValue(instance, "app_net_host", "http://podcast-test.example") : "https://podcast.example";
    public final String getBaseUrl() {
        return baseUrl;
    }

    public final boolean resetNetEnv() {
        return MmkvExtKt.getMmkvValue(this, "app_net_env", Boolean.FALSE);
    }
}
