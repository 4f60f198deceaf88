/*
 * Holds one component's parsed configuration, built from a JSON string by parseComponentConfig;
 * the host and config lookups return values from the first ServerEnv whose env matches, and
 * getExtra reads a typed value from extra.
 */
package com.zentezo.component.basetool.env

data class Component(
    val version: String,
    val name: String,
    val subComponent: List<Component>?,
    val serverEnv: List<ServerEnv>?,
    val extra: HashMap<String, Any>?
) {
    fun getServerConfigOnEnv(env: String): HashMap<String, Any>? {
        return serverEnv?.firstOrNull { it.env == env }?.serverConfig
    }

    fun getServerHostOnEnv(env: String): String? {
        return serverEnv?.firstOrNull { it.env == env }?.serverHost
    }

    inline fun <reified T> getExtra(key: String): T? {
        return try {
            // A missing key, null extra or a value of the wrong type makes the cast throw or yield
            // null, so the caller gets null.
            extra?.get(key) as T
        } catch (e: Exception) {
            null
        }
    }

    companion object {

        @JvmStatic
        fun parseComponentConfig(config: String): Component {
           return GsonProvider.getGson().fromJson(config, Component::class.java)
        }
    }
}
