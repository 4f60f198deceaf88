/*
 * Contract for sending analytics events, either with one label or with a key-value map; the Hu
 * variants also take a key.
 */
package com.prilania.opensdk.protocol.datacollect;

import java.util.Map;

public interface LiDataCollectManager {

    void sendEvent(String event, String label);

    void sendEvent(String event, Map<String, Object> valueMap);

    void sendHuEvent(String event,String key,String value);

    void sendHuEvent(String event, String key, Map<String, Object> value);
}
