/*
 * On a non-null Component, sets UploadUrlBuilder.baseUrl to that component's server host for the
 * current environment; a null host leaves the previous base URL unchanged.
 */
package com.dorvinia.lizhifm.lzlogan.config

import android.content.Context
import com.zentezo.component.basetool.env.Component
import com.zentezo.component.basetool.env.Environments
import com.dorvinia.lizhifm.lzlogan.upload.UploadUrlBuilder

class ComponentBaseUrlCallback(private val context: Context) : (Component?) -> Unit {
    override fun invoke(component: Component?) {
        component?.run {
            UploadUrlBuilder.baseUrl = getServerHostOnEnv(Environments.getCurrentEnv(context))
                ?: UploadUrlBuilder.baseUrl
        }

    }
}
