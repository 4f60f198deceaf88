/*
 * Process-wide helper for posting events through RdsAgentFactory. init sets up the singleton once,
 * with a context, a fresh transaction id and an empty per-event parameter cache; release clears it
 * so init can run again. cacheParams builds default fields for each event name. postRdsEvent
 * merges those fields into each outgoing JSON object, adds the transaction id and device brand,
 * and posts the result.
 */
package com.dorvinia.lizhifm.liveutilities;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dorvinia.lizhifm.rds.RdsAgentFactory;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.sdk.platformtools.UniqueIdGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RdsAgentUtils {
    private Context context;
    private long transactionId;
    private Map<String,JSONObject> commonParams;

    private static class InstanceHolder{
        private static final RdsAgentUtils INSTANCE = new RdsAgentUtils();
    }
    /**
     * Returns null when the object is already initialised, so a second init before release does
     * not replace the context or transaction id.
     */
    public static RdsAgentUtils init(Context context){
        return getInstance().setup(context) ? getInstance() : null;
    }
    public static void release(){
        getInstance().reset();
    }
    private void reset(){
        context = null;
        transactionId = 0;
        commonParams.clear();

    }
    /**
     * Initialisation is tied to a non-null context: passing null still builds the map but leaves
     * the object uninitialised.
     */
    private boolean setup(Context context){
        if(isInitialized()) return false;
        this.context = context;
        transactionId = UniqueIdGenerator.nextUniqueId();
        commonParams = new HashMap<>();
        return true;
    }

    public static RdsAgentUtils getInstance(){
        return InstanceHolder.INSTANCE;
    }
    private boolean isInitialized(){
        return null != context;
    }

    public void clearParams(){
        commonParams.clear();
    }


    public boolean  postRdsEvent(String eventName, JSONObject jsonObj) {
        if(!isInitialized()) {
            AppLogger.error("RDSAgentUtils postRdsEvent should do init first!");
            return false;
        }
        if (TextUtils.isEmpty(eventName) || null == jsonObj) {
            return false;
        }
        try {
            // Cached values overwrite same-named keys in the caller's object, which is modified in
            // place.
            if (commonParams.containsKey(eventName)) {
                JSONObject common = commonParams.get(eventName);
                Iterator<String> iterator = common.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    jsonObj.put(key,common.opt(key));
                }
            }
            // Written after the cached fields, so these two always win over any keys with the same
            // names.
            jsonObj.put("transactionId",transactionId);
            jsonObj.put("brand", Build.BRAND);
            RdsAgentFactory.getRdsAgent().postEvent(context,eventName,jsonObj.toString(),0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The first call for an event stores the caller's object itself, so later changes to it alter
     * the cache. Later calls copy keys into it, with newer values replacing older ones.
     */
    public void cacheParams(String eventName, JSONObject jsonObject) {
        if(!isInitialized()) return;
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (null == jsonObject) {
            return;
        }
        try {
            if (commonParams.containsKey(eventName)) {
                JSONObject common = commonParams.get(eventName);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    common.put(key, jsonObject.opt(key));
                }
            } else {
                commonParams.put(eventName, jsonObject);
            }
        } catch ( JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new id for all later events without touching the cached parameters.
     */
    public void refreshTransactionId(){
        transactionId = UniqueIdGenerator.nextUniqueId();
    }
}
