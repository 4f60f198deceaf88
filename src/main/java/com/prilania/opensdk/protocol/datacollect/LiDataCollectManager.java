package com.prilania.opensdk.protocol.datacollect;

import java.util.Map;

public interface LiDataCollectManager {

    void sendEvent(String event, String label);

    /**
     * Raw Map overloads, so the compiler checks neither key nor value types.
     */
    void sendEvent(String event, Map valueMap);

    void sendHuEvent(String event,String key,String value);

    void sendHuEvent(String event, String key, Map value);
}
