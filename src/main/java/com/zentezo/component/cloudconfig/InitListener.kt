/*
 * Environment-switch callback: clears cached configs, then resolves the new environment's host and
 * refetches.
 */
package com.zentezo.component.cloudconfig

import android.content.Context

internal class InitListener(private val context: Context) : (String) -> Unit {
    override fun invoke(env: String) {
        CloudConfig.clearAllCache()
        CloudConfig.setupEnvironment(CloudConfig, context, env)
    }

}
