/*
 * Contract that Repository uses to request, store, read and clear configurations;
 * requestConfiguration reports its outcome through Callback.
 */
package com.zentezo.component.cloudconfig.data.source;

import com.zentezo.component.cloudconfig.data.ConfigResult;

import java.util.HashMap;

public interface ConfigurationDataSource {

    interface Callback {
        void onError(Exception exc);

        void onSuccess(ConfigResult configResult);
    }

    void cacheConfiguration(ConfigResult configResult);

    void clearCache(String str);

    void clearCaches();

    String getConfiguration(String str);

    /**
     * Repository passes host, app id, version, token, sign and platform in that order, then each
     * cached key mapped to its version.
     */
    void requestConfiguration(String str, String str2, String str3, String str4, String str5, String str6, HashMap<String, Integer> hashMap, Callback callback);
}
