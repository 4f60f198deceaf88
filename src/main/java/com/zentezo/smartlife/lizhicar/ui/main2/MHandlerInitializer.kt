/*
 * Returns a new Handler bound to the calling thread's Looper.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.os.Handler

internal object MHandlerInitializer : () -> Handler {
    override fun invoke(): Handler {
        return Handler()
    }
}
