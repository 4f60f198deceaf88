/*
 * Supplies the refresh interval given to init, or null if none.
 */
package com.zentezo.component.cloudconfig

internal object InitTimeoutProvider : () -> Long? {
    override fun invoke(): Long? {
        return CloudConfig.getTimeoutMillis(CloudConfig)
    }

}
