/*
 * MainActivity2 hosts the main screen: it picks the theme before super.onCreate, then in initView
 * dismisses a restored login dialog, applies the current UI mode, starts the version check and
 * either shows the privacy dialog or puts MainFragment into the container. The version info is
 * requested once per view model through privacyAgreed and observed once per activity through
 * versionObserved. A version that needs an update shows a dialog that can't be cancelled and whose
 * buttons both exit the process. Back presses and media-session keys go to mainFragment, which is
 * set only once the privacy step passes. Receivers registered in initView react to theme change,
 * voice mix and kill requests, and a process observer clears Glide memory when the app goes to
 * background.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.base.BaseActivity
import com.zentezo.smartlife.lizhicar.bean.v2.Version
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.manager.mediasession.IMediaSessionListener
import com.zentezo.smartlife.lizhicar.receiver.KillAppReceiver
import com.zentezo.smartlife.lizhicar.receiver.ThemeChangeReceiver
import com.zentezo.smartlife.lizhicar.receiver.VoiceControlReceiver
import com.zentezo.smartlife.lizhicar.receiver.VoiceMixReceiver
import com.zentezo.smartlife.lizhicar.service.MediaSessionManager
import com.zentezo.smartlife.lizhicar.startup.DayNightThemeConfig
import com.zentezo.smartlife.lizhicar.ui.privacy.PrivacyAgreeDialogFragment
import com.zentezo.smartlife.lizhicar.utils.DialogUtils
import com.zentezo.smartlife.lizhicar.widget.LxWidgetManager
import com.zentezo.smartlife.lzbk.car.R
import me.jessyan.autosize.utils.ScreenUtils
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

class MainActivity2: BaseActivity(), IMediaSessionListener {

    private val mainFragmentTag: String = "MainFragment"

    /**
     * The init block runs at construction, before onCreate. The receiver object is not kept in a
     * field; it only gets the activity lifecycle.
     */
    init {
        //监听语音唤醒的广播事件
        VoiceControlReceiver(lifecycle)
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        MainApplication.initMainViewModel()
        // 恢复时，关闭残留的登录弹窗
        if (savedInstanceState != null) {
            // After recreation, the FragmentManager restores a dialog fragment still tagged
            // "loginDialog". Dismissing it here stops it from showing again over the restored
            // screen.
            val loginDialog = supportFragmentManager.findFragmentByTag("loginDialog") as DialogFragment?
            if (loginDialog != null) {
                loginDialog.dismiss()
                Logger2.infoSelf(this, "loginDialog.dismiss()")
            }
        }

        // The `!!` throws if the application context is null.
        DayNightThemeConfig.applyUiMode(MainApplication.getContext()!!.resources.configuration.uiMode)

        // This is also called from every onResume; the two guard flags make repeated calls cheap.
        checkVersion()

        // When show is true, content setup waits for the privacy dialog result.
        setupContent(savedInstanceState, PrivacyAgreeDialogFragment.isPrivacyDialogShown())

        //监听主题切换的广播事件
        ThemeChangeReceiver(this).setCallback {
            this.let {
                Logger2.infoSelf(this, "onThemeChange ->recreate")
                DayNightThemeConfig().updateDayNightTheme()
            }
        }

        // 收到混音广播后通知页面
        VoiceMixReceiver(this).setCallback {
            // The posted empty string carries no data; receivers only react to the event itself.
            LiveEventBus.get().with("EVENT_KEY_VOICE_MIXED", String::class.java).postValue("")
        }
        // 初始化音乐服务
        MediaSessionManager.instance.startMediaService(this)

        // 初始化桌面微件管理者context
        LxWidgetManager.instance.setContext(this)

        //区分前后台
        ProcessLifecycleOwner.get().lifecycle.addObserver(ProcessLifecycleObserver(this))

        registerKillAppReceiver()
    }

    /**
     * The view model lives in the activity's ViewModelStore, so it survives recreation.
     * privacyAgreed therefore stays true across recreation, while versionObserved resets with each
     * new activity and lets that activity observe again.
     */
    private val viewModel: MainActivityViewModel2 by lazy {
        ViewModelProvider(this).get(MainActivityViewModel2::class.java)
    }

    private var versionObserved = false


    /**
     * 检查版本升级信息
     */
    private fun checkVersion() {
        // Only the call that registers the observer has its lambda capture this time. For example,
        // if initView runs at t=1000 ms and the result arrives at t=1350 ms, the logged cost is
        // 350 ms, and later calls from onResume don't change it.
        val currentTimeMillis = System.currentTimeMillis()
        //版本信息只请求一次
        if (!viewModel.privacyAgreed) {
            viewModel.privacyAgreed = true
            viewModel.loadVersionInfo()
        }
        if (versionObserved) return
        versionObserved = true
        // A failed load posts null, so `it` may be null; setVersion receives null and
        // `it?.isNeedUpd` keeps the dialog from showing.
        viewModel.versionInfo.observe(this){
            val cost = System.currentTimeMillis() - currentTimeMillis
            Logger2.infoSelf(this, "versionInfo is $it  cost time $cost")
            VersionState.INSTANCE.setVersion(it)
            if (it?.isNeedUpd == true) {
                val description =
                    if (it.updDescription.isNullOrEmpty()) {
                        getString(R.string.tips_force_update)
                    } else {
                        it.updDescription
                    }
                //强制更新
                DialogUtils.showCommonDialog(activity = this, title = "提示", message = description,
                    positiveButton = "确认", cancelString = "取消",
                    positiveButtonClick = { dialog ->
                        dialog.dismiss()
                        exitProcess(0)
                    },
                    negativeButtonClick = { dialog ->
                        dialog.dismiss()
                        exitProcess(0)
                    }, cancelable = false)
            }
        }
    }

    override fun onBackPressed() {
        // super is not called. While mainFragment is null (privacy dialog still open), back does
        // nothing.
        mainFragment?.handleBackPress()
    }

    private var mainFragment: MainFragment? = null

    /**
     * This calls itself: with show true it only shows the dialog and returns; a grant re-enters
     * with show false, and a refusal finishes and kills the process.
     */
    private fun setupContent(savedInstanceState: Bundle?, show: Boolean) {
        Logger2.infoSelf(this, "show_privacy_dialog = $show")
        if (show) {
            // 同意PrivacyDialog后，再继续启动
            PrivacyAgreeDialogFragment.showPrivacyDialog(supportFragmentManager) { granted ->
                if (granted) {
                    setupContent(savedInstanceState, false)
                } else {
                    finish()
                    exitProcess(0)
                }
            }
            return
        }

        // On restore, the FragmentManager has already re-added the fragment under mainFragmentTag.
        // Reusing it avoids a second instance; if none was saved, a new one is created below.
        mainFragment = if (savedInstanceState == null) {
            MainFragment()
        } else {
            supportFragmentManager.findFragmentByTag(mainFragmentTag) as MainFragment?
        }
        if (mainFragment == null) {
            mainFragment = MainFragment()
        }
        mainFragment?.let { showFragment(it) }
    }

    private fun showFragment(fragment: Fragment) {
        // replace uses the same tag so the lookup above finds the fragment after the next
        // recreation.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            .replace(R.id.flContainer, fragment, mainFragmentTag)
            .commit()

        // Runs the commit at once, so the fragment is attached before setupContent returns.
        supportFragmentManager.executePendingTransactions()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {

        super.onConfigurationChanged(newConfig)

        Logger2.infoSelf(this, "onConfigurationChanged,screenWidthDp=${newConfig.screenWidthDp},screenHeightDp=${newConfig.screenHeightDp}")

        // The toast appears only for a theme change, but the new uiMode is applied for every
        // configuration change.
        if (ChannelManager.isThemeChange(newConfig)){
            toast("系统主题切换")
        }
        DayNightThemeConfig.applyUiMode(newConfig.uiMode)
    }

    /**
     * The nested class (not inner) holds the context only weakly. ProcessLifecycleOwner lives as
     * long as the process, so a strong reference would keep a destroyed activity alive.
     */
    class ProcessLifecycleObserver(context: Context) : LifecycleObserver {

        private val weakContext = WeakReference<Context>(context)

        /**
         * The process-wide ON_STOP arrives when no activity of the app is started any more.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            Logger2.infoSelf(this, "onBackground")
            // Errors, including the `!!` on a null application context, are caught and logged so
            // backgrounding never crashes.
            try {
                weakContext.get()?.let { context -> Glide.get(context).clearMemory() }
                Glide.get(MainApplication.getContext()!!).clearMemory()
            } catch (e: Exception) {
                Logger2.errorSelf(this, "onBackground,e=${e.message}")
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            Logger2.infoSelf(this, "onForeground")
        }
    }

    /**
     * The theme is set before super.onCreate so the views inflated afterwards use it. On
     * theme-limited channels this happens only from API 28; below that the previous theme stays.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if(ChannelManager.isThemeLimitedChannel()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setTheme(R.style.AppTheme)
            }
        }else{
            setTheme(R.style.AppTheme)
        }
        super.onCreate(savedInstanceState)
        Logger2.infoSelf(this, "getStatusBarHeight=" + ScreenUtils.getStatusBarHeight())
        val screenSize = ScreenUtils.getScreenSize(this)
        Logger2.infoSelf(this, "getScreenSize,${screenSize[0]} x ${screenSize[1]}")
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (ChannelManager.isEnabledByDefault()) {
            return super.onKeyUp(keyCode, event)
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The media session is released first, then playback is paused through the shared view
        // model; the safe call skips a null mainViewModel.
        MediaSessionManager.instance.release()
        //退出app暂停播放
        MainApplication.mainViewModel?.pausePlay()
        Logger2.infoSelf(this, "onDestroy,pausePlay")
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        Logger2.infoSelf(this, "onMultiWindowModeChanged，isInMultiWindowMode=$isInMultiWindowMode")
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        //从后台到前台，取消全局弹窗
        LiveEventBus.get().with("EVENT_HIDE_LIVE_DIALOG_FROM_BACK_TO_FRONT", String::class.java).postValue("")

        // 每次回到前台检查版本信息
        checkVersion()

        //记录当前播放页为MainActivity2
        @Suppress("UNCHECKED_CAST")
        MediaSessionManager.instance.setSessionActivity2(MainActivity2::class.java as Class<Activity>)
    }

    override fun onMediaSessionKeyUp(keyCode: Int, event: Intent?): Boolean {
        // The key counts as handled even when mainFragment is null.
        mainFragment?.onMediaSessionKeyUp(keyCode, event)
        return true
    }


    private fun registerKillAppReceiver() {
        // Only a true flag acts: the activity finishes and the process exits; false is ignored.
        KillAppReceiver.registerKillAppCallback { _kill ->
            if (_kill) {
                finish()
                System.exit(0)
            }
        }
    }
}
