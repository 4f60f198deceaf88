/*
 * Factory function object that builds a new ListRepository each time it is invoked.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.network.api2.ListRepository

internal object ListRepositoryInitializer : () -> ListRepository {
    override fun invoke(): ListRepository {
        return ListRepository()
    }
}
