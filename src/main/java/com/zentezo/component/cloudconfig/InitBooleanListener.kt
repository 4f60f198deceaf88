/*
 * Network callback that refetches configs when passed true and ignores false.
 */
package com.zentezo.component.cloudconfig

internal object InitBooleanListener : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) {
            CloudConfig.fetchConfigs(CloudConfig)
        }
    }

}
