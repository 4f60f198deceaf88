/*
 * Empty final subclass of ConnectivityManager.NetworkCallback that keeps every default platform
 * callback.
 */
package com.zentezo.smartlife.lizhicar.receiver;

import android.net.ConnectivityManager;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

}
