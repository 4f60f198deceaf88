/*
 * Forwards media button broadcasts to this app's own MediaBrowserService. It finds the service by
 * asking the package manager for services in this package that handle the browse action, then
 * starts the same intent, aimed at that component, as a foreground service. Intents without the
 * action or the key event extra are logged and dropped.
 */
package com.prilania.opensdk.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.KeyEvent;

import com.prilania.opensdk.utils.LogUtils;

import java.util.List;

/**
 * 将收到的媒体按键事件转发给本应用的 MediaBrowserService（以前台服务方式启动）
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    private static final  String TAG="MediaButtonReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null
                || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                || !intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
            LogUtils.d(TAG,"Ignore unsupported intent: " + intent);
        } else {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            LogUtils.i(TAG,"receive media button "+keyEvent);
            PackageManager pm = context.getPackageManager();
            Intent queryIntent = new Intent("android.media.browse.MediaBrowserService");
            queryIntent.setPackage(context.getPackageName());
            // The query is limited to this package by setPackage and uses no flags, so only this
            // app's services are matched.
            List<ResolveInfo> resolveInfos = pm.queryIntentServices(queryIntent, 0);
            ComponentName component = null;
            // Exactly one match is used; no match leaves component null so nothing starts, and two
            // or more throw.
            if (resolveInfos.size() == 1) {
                ResolveInfo resolveInfo = resolveInfos.get(0);
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                component = new ComponentName(
                        serviceInfo.packageName, serviceInfo.name);
            } else if (!resolveInfos.isEmpty()) {
                throw new IllegalStateException("Expected 1 service that handles " + "android.media.browse.MediaBrowserService" + ", found " + resolveInfos.size());
            }

            if (component != null) {
                // The received intent is reused, so the service gets the same action and key event
                // extra.
                intent.setComponent(component);
                context.startForegroundService(intent);
            }
        }
    }
}
