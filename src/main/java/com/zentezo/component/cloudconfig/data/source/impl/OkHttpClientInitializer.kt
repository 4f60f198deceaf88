/*
 * Factory that builds an OkHttpClient with default settings on every call.
 */
package com.zentezo.component.cloudconfig.data.source.impl

import okhttp3.OkHttpClient

internal object OkHttpClientInitializer : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        return OkHttpClient.Builder().build();
    }

}
