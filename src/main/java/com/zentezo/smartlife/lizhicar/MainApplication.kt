/*
 * Process entry point that sets up app-wide services and tracks the foreground activity.
 * attachBaseContext installs MultiDex and hands the base context to AppContext first, which
 * Constants.deviceId depends on. onCreate then publishes this instance through getContext, runs
 * StartUpManager and logs its duration, and initialises fonts, LitePal, voice control, an MMKV
 * flag and PrefsHolder. Of the activity callbacks, only onActivityResumed does anything: it
 * remembers the latest AppCompatActivity. The memory callbacks pass memory pressure on to Glide.
 */
package com.zentezo.smartlife.lizhicar

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.multidex.MultiDex
import com.bumptech.glide.Glide
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.mmkv
import com.zentezo.smartlife.lizhicar.startup.StartUpManager
import com.zentezo.smartlife.lizhicar.ui.main2.MainViewModel2
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontManager
import com.zentezo.smartlife.lizhicar.voice.VoiceControlManager
import com.dorvinia.lizhifm.sdk.platformtools.AppContext
import com.dorvinia.lizhifm.sdk.platformtools.PrefsHolder
import org.litepal.LitePal
import java.lang.ref.WeakReference

class MainApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Weak, so a finished activity can still be collected; readers must expect null or a
         * cleared reference.
         */
        var mCurrentActivity: WeakReference<AppCompatActivity>? = null
            private set

        var mainViewModel: MainViewModel2? = null

        /**
         * Creates the shared MainViewModel2 only on the first call; later calls keep the existing
         * instance.
         */
        fun initMainViewModel() {
            if (mainViewModel == null) {
                mainViewModel = MainViewModel2()
            }
        }

        /**
         * Set only in onCreate, so getContext returns null before that, for example during
         * attachBaseContext.
         */
        private var appContext: Application? = null

        @JvmStatic
        fun getContext(): Application? {
            return appContext
        }

        @JvmStatic
        fun setContext(mContext: Application?) {
            appContext = mContext
        }
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base)
        AppContext.init(base)
        AppContext.setApplication(this)
    }

    override fun onCreate() {
        super.onCreate()
        setContext(this)
        // nanoTime divided by 1,000,000 gives milliseconds; for example, 5,000,000 ns elapsed logs
        // 5.
        val before = System.nanoTime() / 1000000
        StartUpManager.init(this)

        Logger2.infoSelf(
            this,
            "StartUpManager init const:" +
                    (System.nanoTime() / 1000000 - before)
        )

        IconFontManager.loadTypeface(this, "smart.ttf")
        LitePal.initialize(this)
        VoiceControlManager.sInstance.init()

        // Written on every process start, so this flag is true again after each launch.
        mmkv().encode("MMKVKEY_SHOULD_GET_COMMENT_CONFIG", true)

        registerActivityLifecycleCallbacks(this)
        PrefsHolder.init(this)
    }


    override fun onActivityPaused(activity: Activity) {
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is AppCompatActivity)
            mCurrentActivity = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // When the UI is hidden the whole memory cache is dropped; trimMemory below still runs for
        // every level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 界面隐藏，清空 glide 内存缓存
            Logger2.debugSelf(this, "App目前置于后台，清空glide缓存")
            Glide.get(this).clearMemory()
        }
        Glide.get(this).trimMemory(level)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // 空间不足，清空 glide 内存缓存
        Logger2.debugSelf(this, "触发LM，清空glide缓存")
        Glide.get(this).clearMemory()
    }

}
