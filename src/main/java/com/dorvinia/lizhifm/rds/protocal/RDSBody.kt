/*
 * Factory for one-event records; every overload ends in the (id, params, time) form.
 */
package com.dorvinia.lizhifm.rds.protocal

/**
 * One event as written to the file: e = event id, t = time, p = parameters.
 */
class RDSBody private constructor(val e: Event?) {

    class Event(val e: String, val t: Long, val p: Map<*, *>?)

    companion object {
        @JvmStatic
        fun createRDSEvent(eventId: String, params: Map<*, *>?, time: Long): RDSBody =
            RDSBody(Event(eventId, time, params))

        /**
         * Stamps the current time, in milliseconds since the epoch.
         */
        @JvmStatic
        fun createRDSEvent(eventId: String, params: Map<*, *>?): RDSBody =
            createRDSEvent(eventId, params, System.currentTimeMillis())

        /**
         * A failure becomes an ordinary event whose parameters are the failed event's id and
         * message; the message may be null.
         */
        @JvmStatic
        fun createRDSEvent(eventId: String, error: ErrorEvent): RDSBody =
            createRDSEvent(eventId, mapOf("eventId" to error.eventId, "message" to error.message))
    }
}
