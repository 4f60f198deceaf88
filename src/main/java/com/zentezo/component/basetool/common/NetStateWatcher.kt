/*
 * Watches network connectivity and passes each change to registered listeners.
 * registerNetWatcherInternal first reads the current active network into `connected`. It then
 * registers exactly one mechanism chosen by API level: the default-network callback on O and
 * later, a general network callback on Lollipop up to O, or a connectivity broadcast receiver
 * before that. Every mechanism updates `connected` before notifying listeners, so isConnected
 * matches what they were just told.
 */
package com.zentezo.component.basetool.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import java.util.concurrent.CopyOnWriteArrayList

object NetStateWatcher {

    class NetCallback : ConnectivityManager.NetworkCallback() {
        /**
         * Both overrides set the shared flag and then pass the new state, true or false, to every
         * listener.
         */
        override fun onAvailable(network: Network) {
            connected = true
            netWatcherList.forEach { it.invoke(true) }
        }

        override fun onLost(network: Network) {
            connected = false
            netWatcherList.forEach { it.invoke(false) }
        }
    }

    private var registered = false

    private val netWatcherList by lazy { CopyOnWriteArrayList<(available: Boolean) -> Unit>() }

    /**
     * Reads true until registration replaces it with the actual state.
     */
    private var connected = true

    @JvmStatic
    fun addNetListener(onChange: (boolean: Boolean) -> Unit) {
        netWatcherList.add(onChange)
    }

    fun isConnected(): Boolean {
        return connected
    }

    fun registerNetWatcherInternal(context: Context) {
        // The check-and-set makes every call after the first return at once, so only one mechanism
        // is ever registered.
        synchronized(registered) {
            if (registered) return
            registered = true
        }
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // With no active network, the state starts as false.
        connected = activeNetworkInfo?.isAvailable ?: false

        var netCallback: NetCallback? = null
        // NetworkCallback only exists from API 21, so below that netCallback stays null; the
        // pre-Lollipop branch never uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            netCallback = NetCallback()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.registerDefaultNetworkCallback(netCallback as ConnectivityManager.NetworkCallback)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val request = NetworkRequest.Builder().build()
            connectivityManager.registerNetworkCallback(request, netCallback as ConnectivityManager.NetworkCallback)
        } else {
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            val receiver = object : BroadcastReceiver() {
                // Each broadcast reads the active network again instead of trusting the intent's
                // extras.
                override fun onReceive(context: Context, intent: Intent) {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    val available = activeNetworkInfo?.isAvailable ?: false
                    connected = available
                    netWatcherList.forEach { it.invoke(available) }
                }
            }
            context.registerReceiver(receiver, filter)
        }
    }

}
