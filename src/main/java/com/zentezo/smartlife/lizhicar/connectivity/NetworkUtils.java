package com.zentezo.smartlife.lizhicar.connectivity;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.zentezo.smartlife.lizhicar.MainApplication;
import com.zentezo.smartlife.lizhicar.ext.AndroidExtKt;
import com.zentezo.smartlife.lizhicar.utils.DialogUtils;

import java.lang.ref.WeakReference;

/**
 * Stateless singleton; all callers share this one instance.
 */
public final class NetworkUtils {
    public static final NetworkUtils instance = new NetworkUtils();

    private NetworkUtils() {
    }

    /**
     * Returns true when the network is available; otherwise shows a dialog on the current activity and returns false.
     */
    public final boolean checkLogin() {
        // If the application instance is null, the network counts as connected and the method
        // returns true.
        Application mApplicationContext = MainApplication.getContext();
        boolean disconnected = true;
        if (mApplicationContext == null || AndroidExtKt.isNetworkConnected(mApplicationContext)) {
            disconnected = false;
        }
        // Every disconnected path returns false. The dialog is shown only when a current activity
        // is still referenced.
        if (disconnected) {
            final WeakReference<AppCompatActivity> weakActivity = MainApplication.Companion.getMCurrentActivity();
            if (weakActivity == null) {
                return false;
            }
            final AppCompatActivity activity = weakActivity.get();
            if (activity == null) {
                return false;
            }
            // Only the third argument differs from the Kotlin defaults
            DialogUtils.INSTANCE.showSelectDialog(activity, "", 2, null, true);
            return false;
        }
        return true;
    }
}
