/*
 * Holds the application context and options that LiAutoOpenSDK delegates to, and forwards each
 * service lookup to ServiceRegistry by the class's simple name.
 */
package com.prilania.opensdk.services;

import android.content.Context;
import android.text.TextUtils;

import com.prilania.opensdk.LiSdkOptions;
import com.prilania.opensdk.protocol.car.LiCarManager;
import com.prilania.opensdk.utils.LogUtils;
import com.prilania.opensdk.utils.TimeTag;

public class OpenSdkImpl {

    private Context context;
    private LiSdkOptions options;

    public void init(Context context, LiSdkOptions options) {
        TimeTag timeTag = new TimeTag();
        timeTag.start();
        // Mutates the caller's options object: a null or empty tag becomes the package name, which
        // also becomes the log prefix.
        if (TextUtils.isEmpty(options.mAppTag)) {
            options.mAppTag = context.getPackageName();
        }
        LogUtils.APP_TAG = options.mAppTag + "-";
        LogUtils.i("OpenSdkImpl", "sdk init start, ver : 0.8.3");
        // Keeps the application context rather than the passed one; every later getService passes
        // this context on to the factories.
        this.context = context.getApplicationContext();
        this.options = options;
        // Creates the car service during init, so the first later lookup for LiCarManager returns
        // the already cached instance.
        ServiceRegistry.get(this.context, LiCarManager.class.getSimpleName());
        LogUtils.i("OpenSdkImpl", "sdk init end,spend time " + timeTag.stop() + " ms");
    }

    public LiSdkOptions getSdkOptions() {
        return options;
    }

    public Context getAppContext() {
        return context;
    }

    public Object getService(Class c) {
        // Only the simple name is used as the key, e.g. "LiAudioManager"; a class with no
        // registered factory yields null.
        return ServiceRegistry.get(context, c.getSimpleName());
    }
}
