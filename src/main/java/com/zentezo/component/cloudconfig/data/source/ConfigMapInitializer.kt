/*
 * Factory that returns a new, empty concurrent map of configurations keyed by string on every
 * call.
 */
package com.zentezo.component.cloudconfig.data.source

import com.zentezo.component.cloudconfig.data.Configuration
import java.util.concurrent.ConcurrentHashMap

internal object ConfigMapInitializer : () -> ConcurrentHashMap<String, Configuration> {
    override fun invoke(): ConcurrentHashMap<String, Configuration> {
        return ConcurrentHashMap<String, Configuration>()
    }

}
