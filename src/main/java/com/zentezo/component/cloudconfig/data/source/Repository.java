/*
 * Keeps an in-memory map of configurations by key and syncs it through a ConfigurationDataSource.
 * fetch sends the key and version pairs it holds, then on success stores the answer in the data
 * source and merges it into the map. Reads by key go to the data source directly, and clearCache
 * empties both stores.
 */
package com.zentezo.component.cloudconfig.data.source;

import com.zentezo.component.cloudconfig.data.ConfigResult;
import com.zentezo.component.cloudconfig.data.Configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class Repository {
    private final ConfigurationDataSource dataSource;
    /**
     * Holds the versions that fetch reports; only fetch's success path and clearCache change it
     * here.
     */
    private final ConcurrentHashMap<String, Configuration> cached = ConfigMapInitializer.INSTANCE.invoke();
    /**
     * Volatile, so a host set on one thread is seen by the next fetch started on another.
     */
    private volatile String host = "https://appconfig.example";

    public Repository(ConfigurationDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    /**
     * Sends the cached namespaces with their versions. On success the answer is cached and handed
     * on with true; on failure the cached configurations are handed on with false.
     */
    public final void fetch(String appId, String version, String token, String sign, String platform, Function2<? super Map<String, Configuration>, ? super Boolean, Unit> callback) {
        // Null versions are sent as 0; for example, cached {a: version 3, b: version null} sends
        // {a=3, b=0}.
        HashMap<String, Integer> configKeys = new HashMap<>();
        for (Map.Entry<String, Configuration> entry : cached.entrySet()) {
            Integer configVersion = entry.getValue().getVersion();
            configKeys.put(entry.getKey(), configVersion == null ? 0 : configVersion);
        }
        dataSource.requestConfiguration(host, appId, version, token, sign, platform, configKeys, new ConfigurationDataSource.Callback() {
            @Override
            public void onError(Exception exc) {
                // Hands over a copy, so later changes to the map do not reach what the caller
                // received.
                callback.invoke(new HashMap<>(cached), false);
            }

            @Override
            public void onSuccess(ConfigResult configResult) {
                // A missing data block counts as empty: nothing is merged, and the callback gets
                // an empty map with true.
                HashMap<String, Configuration> data = configResult.getData() == null ? new HashMap<>() : configResult.getData();
                dataSource.cacheConfiguration(configResult);
                // putAll replaces entries with the same key and keeps keys the answer left out;
                // the callback then gets only the answer's entries, not the merged map.
                cached.putAll(data);
                callback.invoke(data, true);
            }
        });
    }

    /**
     * Reads from the data source, not from the in-memory map.
     */
    public final String getConfiguration(String namespace) {
        return dataSource.getConfiguration(namespace);
    }

    public final void clearCache() {
        cached.clear();
        dataSource.clearCaches();
    }
}
