/*
 * Foreground refresh action that starts a config fetch when invoked.
 */
package com.zentezo.component.cloudconfig

internal object InitRequestAction : () -> Unit {
    override fun invoke() {
        CloudConfig.fetchConfigs(CloudConfig)
    }

}
