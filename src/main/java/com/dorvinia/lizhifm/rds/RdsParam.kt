/*
 * Chained builder of event parameters; LinkedHashMap keeps keys in insertion order.
 */
package com.dorvinia.lizhifm.rds

/**
 * Event parameters; a null value is left out.
 */
class RdsParam private constructor() {

    val params: MutableMap<String, Any> = LinkedHashMap()

    fun put(key: String, value: Any?): RdsParam {
        // Putting an existing key again replaces the value but keeps its first position.
        if (value != null) {
            params[key] = value
        }
        return this
    }

    companion object {
        @JvmStatic
        fun create(key: String, value: Any?): RdsParam = RdsParam().put(key, value)
    }
}
