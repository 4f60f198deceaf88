/*
 * Event with JSON text parameters; time is taken when the object is created.
 */
package com.dorvinia.lizhifm.rds.delegate

/**
 * An event posted with its parameters as JSON text, stamped when it was posted.
 */
class JsonEvent(val eventId: String, val json: String?) {
    val time: Long = System.currentTimeMillis()
}
