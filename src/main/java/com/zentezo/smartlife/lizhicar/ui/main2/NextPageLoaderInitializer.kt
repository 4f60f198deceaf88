package com.zentezo.smartlife.lizhicar.ui.main2

/**
 * Each call creates a separate loader, so callers must hold it to reuse it.
 */
internal object NextPageLoaderInitializer : () -> NextPageLoader {
    override fun invoke(): NextPageLoader {
        return NextPageLoader()
    }
}
