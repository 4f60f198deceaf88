/*
 * Instance poster whose constructor is internal to the module, with RdsAgentFactory keeping one;
 * both postEvent forms forward the event id and parameters to the shared RDSAgentDelegate.
 */
package com.dorvinia.lizhifm.rds

import android.content.Context
import com.dorvinia.lizhifm.rds.delegate.RDSAgentDelegate

/**
 * The event poster the live SDKs are handed (RdsAgentFactory).
 */
class RdsAgent internal constructor() {

    /**
     * Event parameters built at the time the event is posted.
     */
    interface RdsParamCallback {
        fun get(): RdsParam
    }

    /**
     * Posts an event with its parameters as a JSON object text.
     */
    fun postEvent(context: Context?, eventId: String, json: String?, flag: Int) {
        RDSAgentDelegate.instance.postEventPrivate(eventId, json)
    }

    fun postEvent(eventId: String, param: RdsParam?) {
        // A null param is handed on unchanged.
        RDSAgentDelegate.instance.postEventPrivate(eventId, param)
    }
}
