/*
 * Each call builds a new Handler tied to the calling thread's Looper.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import android.os.Handler

internal object HandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler()
}
