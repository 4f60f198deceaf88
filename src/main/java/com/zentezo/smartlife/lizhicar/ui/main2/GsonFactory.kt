package com.zentezo.smartlife.lizhicar.ui.main2

import com.google.gson.Gson

/**
 * Gson factory for main ViewModel
 */
object GsonFactory : () -> Gson {
    override fun invoke(): Gson {
        // Each call returns a new Gson, and none is cached.
        return Gson()
    }
}
