/*
 * Reports when a network is gained or lost, driven by a lifecycle. On start it asks the
 * connectivity service for a network and passes the callback object. On stop it unregisters that
 * same object, and on destroy it drops the listener and the manager. Each network event is posted
 * to the main thread before the listener runs. A channel setting picks the request: either
 * internet-capable Wi-Fi or cellular networks only, or a default request.
 */
package com.zentezo.smartlife.lizhicar.receiver

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NetWorkChangeManager : LifecycleObserver {

    /**
     * Called on the main thread with true when a network becomes available and false when it is
     * lost. When it is null, events are dropped.
     */
    var connectionListener: ((Boolean) -> Unit)? = null
    private var lifecycle: Lifecycle? = null

    private var connectivityManager: ConnectivityManager? = null

    // reports network availability to the listener from a coroutine
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // register and unRegister both use this one instance, so it must stay the same object
        // across a start/stop pair.
        override fun onAvailable(network: Network) {
            GlobalScope.launch(Dispatchers.Main) {
                connectionListener?.invoke(true)
            }
        }

        override fun onLost(network: Network) {
            GlobalScope.launch(Dispatchers.Main) {
                connectionListener?.invoke(false)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger2.infoSelf(this, "onDestroy")
        lifecycle?.removeObserver(this)
        // After this, any event still queued for the main thread finds a null listener and does
        // nothing.
        connectionListener = null
        connectivityManager = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun register(){
        Logger2.infoSelf(this, "register")
        connectivityManager =
            MainApplication.getContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val builder = NetworkRequest.Builder()
        // With the setting on, a network counts only if it has internet capability and uses Wi-Fi
        // or cellular. With the setting off, the request has no extra constraints.
        val request = if (ChannelManager.needInternetCapability()) {
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()
        } else {
            builder.build()
        }
        try {
            // The callback stays registered until unregisterNetworkCallback is called. Registering
            // the same callback again without unregistering throws; the catch logs it.
            connectivityManager?.requestNetwork(request, networkCallback)
        }catch (e:Exception){
            Logger2.errorSelf(this, "requestNetwork,e=${e.message}")
            e.printStackTrace()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun unRegister(){
        Logger2.infoSelf(this, "unRegister")
        try {
            // Unregistering a callback that was never registered throws, for example when register
            // failed. That exception is logged and ignored.
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        }catch (e:Exception){
            Logger2.errorSelf(this, "unRegister,e=${e.message}")
        }
    }
}
