/*
 * Holds the request credentials and one repository, fetches configurations for the current
 * environment's host, and hands each namespace's configs as JSON to the listener registered for
 * it. init stores the credentials, creates the repository on its first call only, and registers
 * the environment, network and foreground callbacks that lead back to fetchConfigs. A fetch
 * resolves the host asynchronously, sets it on the repository, and only then sends the request.
 * Before init runs, repository is null and every repository call does nothing.
 */
package com.zentezo.component.cloudconfig

import android.content.Context
import com.zentezo.component.basetool.common.AppStateWatcher
import com.zentezo.component.basetool.common.NetStateWatcher
import com.zentezo.component.basetool.env.Environments
import com.zentezo.component.cloudconfig.data.Configuration
import com.zentezo.component.cloudconfig.data.source.Repository
import com.zentezo.component.cloudconfig.data.source.impl.ConfigurationDataSourceImpl
import com.zentezo.component.cloudconfig.util.ConfigMapper
import com.zentezo.component.cloudconfig.util.ForegroundRefreshAction
import com.zentezo.component.cloudconfig.util.Logger2
import com.zentezo.component.cloudconfig.util.TimeToRefreshCheck
import java.util.concurrent.ConcurrentHashMap

object CloudConfig {
    /**
     * Read by InitTimeoutProvider; null turns off the interval check in TimeToRefreshCheck.
     */
    private var timeoutMillis: Long? = null
    private var platform: String? = null
    private var sign: String? = null
    private var token: String? = null
    private var appId: String? = null
    private var repository: Repository? = null
    /**
     * Keyed by namespace, so a namespace holds at most one listener; it is concurrent because
     * fetch callbacks iterate it while callers may add listeners.
     */
    private val listenerMap by lazy { ConcurrentHashMap<String, (String) -> Unit>() }

    /**
     * These internal helpers take the object explicitly and forward to its private members; the
     * Init callbacks pass CloudConfig itself.
     */
    internal fun listenersOf(cloudConfig: CloudConfig): ConcurrentHashMap<String, (String) -> Unit> {
        return cloudConfig.listenerMap
    }

    internal fun getTimeoutMillis(cloudConfig: CloudConfig): Long? {
        return cloudConfig.timeoutMillis
    }

    internal fun setupEnvironment(cloudConfig: CloudConfig, context: Context, env: String) {
        return cloudConfig.applyEnvironment(context, env)
    }

    internal fun fetchConfigs(cloudConfig: CloudConfig) {
        return cloudConfig.sendRequest()
    }

    /**
     * InitListener calls this on an environment switch, before the new host is resolved.
     */
    internal fun clearAllCache() {
        Logger2.log("清除所有缓存")
        repository?.clearCache()
    }

    private fun applyEnvironment(context: Context, env: String) {
        Logger2.log("当前环境为$env")
        // The lookup is asynchronous; when the component or its host for env is null, a fixed
        // default host is used.
        Environments.loadComponentAsync(
            context,
            "cloudconfig"
        ) { component ->
            val host = component?.getServerHostOnEnv(env) ?: "https://appconfig.example"
            setServerHost(host)
            // Fetching only after setServerHost sends the request to the host just resolved.
            fetchConfigs(this)
        }
    }

    private fun sendRequest() {
        // Every credential must be set; if init has not run, the method returns without a request
        // or any listener call.
        val currentAppId = appId ?: return
        val currentToken = token ?: return
        val currentSign = sign ?: return
        val currentPlatform = platform ?: return
        Logger2.log("发起请求")
        repository?.fetch(
            currentAppId,
            "0",
            currentToken,
            currentSign,
            currentPlatform
        ) { configMap: Map<String, Configuration>, isSuccess ->
            for ((namespace, listener) in listenersOf(this)) {
                val conf = configMap[namespace]?.configs
                // On success every listener is called, with null configs when the answer lacks its
                // namespace; on failure only namespaces whose entry has code 0 are delivered, and
                // missing entries are skipped.
                if (isSuccess) {
                    listener.invoke(ConfigMapper.toJson(conf))
                } else if (configMap[namespace]?.code == 0) {
                    listener.invoke(ConfigMapper.toJson(conf))
                }
            }
        }
    }

    fun setServerHost(hostName: String) {
        repository?.setHost(hostName)
    }

    /**
     * Sets the request credentials, fetches from the host of the current environment, and refetches
     * when the environment switches, when the network comes back, and when the app comes to the
     * foreground once refreshIntervalMillis (when set) or 30 minutes have passed since the last
     * refresh.
     */
    @JvmStatic
    fun init(
        context: Context,
        appId: String,
        token: String,
        sign: String,
        platform: String,
        refreshIntervalMillis: Long?
    ) {
        this.appId = appId
        this.token = token
        this.sign = sign
        this.platform = platform
        this.timeoutMillis = refreshIntervalMillis
        // Guards one-time setup: a later init updates credentials and refetches without adding
        // duplicate callbacks or replacing the repository and its cache.
        if (repository == null) {
            repository = Repository(ConfigurationDataSourceImpl())
            // The listener keeps the application context, not the caller's context.
            Environments.addEnvListener(InitListener(context.applicationContext))
            NetStateWatcher.addNetListener(InitBooleanListener)
            AppStateWatcher.addForegroundListener(
                ForegroundRefreshAction(TimeToRefreshCheck(InitTimeoutProvider), InitRequestAction)
            )
        }
        // Runs on every init, so each call triggers a fresh host lookup and fetch.
        setupEnvironment(this, context.applicationContext, Environments.getCurrentEnv(context))
    }

    /**
     * listener gets the JSON object of the namespace's configs after each fetch (null when the
     * answer lacks the namespace). One listener a namespace: a later one replaces it.
     */
    @JvmStatic
    fun addConfigListener(namespace: String, listener: (String) -> Unit) {
        listenerMap[namespace] = listener
    }

    /** The JSON object of the namespace's last fetched configs, or null. */
    @JvmStatic
    fun getConfig(namespace: String): String? {
        return repository?.getConfiguration(namespace)
    }

}
