package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.ui.operate.OperationalVM

/**
 * Each call builds a new OperationalVM, so callers keep the result to share it.
 */
internal object OperationalVmInitializer: () -> OperationalVM {
    override fun invoke(): OperationalVM {
        return OperationalVM()
    }
}
