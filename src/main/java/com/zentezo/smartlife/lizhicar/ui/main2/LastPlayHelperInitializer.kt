/*
 * Factory function object returning a new LastPlayItemHelper on each invocation.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

internal object LastPlayHelperInitializer : () -> LastPlayItemHelper {
    override fun invoke(): LastPlayItemHelper {
        return LastPlayItemHelper()
    }
}
