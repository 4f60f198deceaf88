/*
 * Pairs an environment name with its optional server host and config map.
 */
package com.zentezo.component.basetool.env

data class ServerEnv(
    val env: String,
    val serverHost:String?,
    val serverConfig: HashMap<String, Any>?
)
