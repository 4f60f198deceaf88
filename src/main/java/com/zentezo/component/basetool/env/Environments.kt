/*
 * Keeps the current environment name in private shared preferences and loads component configs
 * from assets. getCurrentEnv falls back to productEnv when nothing is stored, and switchEnv stores
 * a new name before notifying listeners added through addEnvListener. loadComponent takes the
 * first asset under env whose name starts with the component name, decodes it when needed and
 * parses it into a Component; loadComponentAsync does the same on a background thread.
 */
package com.zentezo.component.basetool.env

import android.content.Context
import android.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object Environments {
    /**
     * A single thread runs async loads one at a time, in the order they were submitted.
     */
    private val executors: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * Copy-on-write lets listeners be added while switchEnv is iterating.
     */
    private val callbacks by lazy {
        CopyOnWriteArrayList<(String) -> Unit>()
    }

    @JvmStatic
    fun getCurrentEnv(context: Context): String {
        return context.getSharedPreferences("env", Context.MODE_PRIVATE)
            .getString("currEnv", "productEnv") ?: "productEnv"
    }

    /**
     * Stores env as the current environment and tells every env listener, in the order they were
     * added, on the calling thread.
     */
    @JvmStatic
    fun switchEnv(context: Context, env: String) {
        context.getSharedPreferences("env", Context.MODE_PRIVATE).edit().putString("currEnv", env).apply()
        callbacks.forEach { it.invoke(env) }
    }

    @JvmStatic
    fun addEnvListener(listener: (String) -> Unit) {
        callbacks.add(listener)
    }

    @JvmStatic
    fun loadComponentAsync(
        context: Context,
        componentName: String,
        callback: (Component?) -> Unit
    ) {
        executors.execute {
            // The callback runs on the executor thread, not on the caller's thread.
            callback(loadComponent(context, componentName))
        }
    }

    @JvmStatic
    fun loadComponent(
        context: Context,
        componentName: String
    ): Component? {
        try {
            val assets = context.assets
            val files = assets.list("env") ?: return null
            // This is a prefix match: with assets pay.env and payment.env, the name pay gets
            // whichever of the two comes first in the listing.
            val env = files.asSequence().firstOrNull {
                it.startsWith(componentName)
            } ?: return null
            var envContent = ""
            // "envs" files hold Base64-encoded config, "env" files hold plain config
            if (env.endsWith("envs")) {
                envContent = String(
                    Base64.decode(assets.open("env/$env").bufferedReader().readText(), Base64.NO_WRAP)
                )
            } else if (env.endsWith("env")) {
                envContent = assets.open("env/$env").bufferedReader().readText()
            }
            return Component.parseComponentConfig(envContent)
        } catch (e: Exception) {
            // A failure, such as a missing asset or bad Base64 or JSON, is printed and the method
            // returns null.
            e.printStackTrace()
        }
        return null
    }

}
