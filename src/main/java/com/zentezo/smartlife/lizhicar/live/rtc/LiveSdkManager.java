/*
 * Starts the RTC and RTM managers at most once per process, passing each the application context
 * taken from MainApplication.
 */
package com.zentezo.smartlife.lizhicar.live.rtc;

import android.app.Application;

import com.zentezo.smartlife.lizhicar.MainApplication;
import com.zentezo.smartlife.lizhicar.ext.Logger2;
import com.zentezo.smartlife.lizhicar.live.rtm.LiZhiRtmManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LiveSdkManager {
    public static final LiveSdkManager instance = new LiveSdkManager();

    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private LiveSdkManager() {
    }

    public final void init() {
        // compareAndSet lets only the first caller through, even across threads. The flag is set
        // before the context check, so if the context is null on that first call, later calls skip
        // initialization too.
        if (initialized.compareAndSet(false, true)) {
            final Application appCtx = MainApplication.getContext();
            if (appCtx != null) {
                Logger2.infoSelf(this, "LiveSdkManager init");
                // RTC is initialized before RTM, and both receive the same application context.
                DoreRtcManager.Companion.getInstance().init(appCtx);
                LiZhiRtmManager.Companion.getSInstance().init(appCtx);
            }
        }
    }
}
