/*
 * Sets up a shared base activity. It fixes the screen orientation, hides the system bars and
 * adapts screen density from channel settings, then inflates the subclass layout. onCreate applies
 * orientation and system UI flags before super.onCreate, reports the display size to
 * AutoSizeHelper, then calls getLayoutId and initView in that order. initData runs once, on the
 * first onResume. On automotive devices with drive mode enabled, a CarUxRestrictionsHelper is
 * started in onResume and stopped in onPause, and it shows or dismisses a full-screen cover dialog
 * as restrictions change. The cover dialog is built lazily, reused, and released in onDestroy.
 */
package com.zentezo.smartlife.lizhicar.base

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.car.uxrestrictions.CarUxRestrictionsHelper
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.showToastWith
import com.zentezo.smartlife.lizhicar.startup.AutoSizeHelper
import com.zentezo.smartlife.lzbk.car.R
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt

abstract class BaseActivity : AppCompatActivity(), CustomAdapt {

    private var mCoverDialog: Dialog? = null
    private var mCarHelper: CarUxRestrictionsHelper? = null
    private var mIsHasData = false

    override fun getResources(): Resources {
        // Density is converted only on the main thread and only when the channel check passes;
        // calls from other threads get the resources unchanged.
        if (ChannelManager.isDisabledByDefault() && Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        }
        return super.getResources()
    }

    /**
     * Tells the AutoSize library whether to scale by width, and logs the answer on every call.
     */
    override fun isBaseOnWidth(): Boolean {
        val result = ChannelManager.isScreenBaseOnWidth()
        Logger2.infoSelf(this, "isBaseOnWidth=$result")
        return result
    }

    /**
     * The channel's panel height is the design size in dp that the library scales against.
     */
    override fun getSizeInDp(): Float {
        val result = ChannelManager.getPanelHeight()
        Logger2.infoSelf(this, "getSizeInDp:$result")
        return result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate, so the activity is created in the
        // channel's fixed orientation.
        requestedOrientation =
            if (ChannelManager.isPortraitScreen()) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        initWeiMaConfig()
        super.onCreate(savedInstanceState)
        supportMultiWindowMode()
        // The layout is inflated before initView runs, so subclasses can look up their views
        // there.
        setContentView(getLayoutId())
        initView(savedInstanceState)

        // 车机驾驶模式下监听 UX 限制
        if (ChannelManager.isDriveModeSupported() &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)
        ) {
            Logger2.infoSelf(this, "Prepare driver mode")
            // A failure while building the helper is logged and swallowed, so the activity keeps
            // running with no cover.
            try {
                createCarHelper()
            } catch (e: Exception) {
                Logger2.errorSelf(this, "Switch to drive model failed,the error is" + e)
                e.printStackTrace()
            }
        }
    }

    /**
     * 适配全屏配置
     */
    private fun initWeiMaConfig() {
        //隐藏底部虚拟按键和状态栏
        if (ChannelManager.isHideSystemBar()) {
            // With sticky immersive mode, a swipe brings the bars back for a while. The flags are
            // reapplied on resume and on focus gain, so hiding holds after the system resets them.
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            window.decorView.systemUiVisibility = uiOptions
            Logger2.infoSelf(this, "initWeiMaConfig end")
        }
    }

    private fun createCarHelper() {
        // Below Android N no helper is built, so the cover is never shown on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return
        }
        mCarHelper = CarUxRestrictionsHelper(this) { actions ->
            Logger2.infoSelf(this@BaseActivity, "OnUxRestrictionsChangedListener,the actions $actions")
            val isDriving = actions.isRequiresDistractionOptimization
            // When isRequiresDistractionOptimization is false, the cover is dismissed whatever the flags hold.
            if (!isDriving) {
                dismissCoverDialog()
                return@CarUxRestrictionsHelper
            }

            // Only bits 16 and 4 of activeRestrictions are tested, and either one alone shows the
            // cover. For example, flags 20 has both bits and 4 has one, so both show it. Flags 8
            // has neither, so the cover is dismissed even while driving.
            val flags = actions.activeRestrictions
            val withVideoRestriction = (16 and flags) == 16
            val limitString = (4 and flags) == 4
            Logger2.infoSelf(
                this@BaseActivity,
                "驾驶模式开启状态：" + isDriving +
                    " \n Ux限制的组合code:" + flags
            )

            if (withVideoRestriction || limitString) {
                showCover()
            } else {
                dismissCoverDialog()
            }
        }
    }

    private fun dismissCoverDialog() {
        val coverDialog = mCoverDialog
        // The dialog is only dismissed here, not cleared, so the next showCover reuses the same
        // instance.
        if (coverDialog != null && coverDialog.isShowing) {
            mCoverDialog?.dismiss()
        }
    }

    /**
     * 生成遮盖视图
     */
    private fun showCover() {
        // The dialog is built on the first call only; later calls just show the existing one
        // again.
        if (mCoverDialog == null) {
            val textView = TextView(this)
            textView.run {
                text = getString(R.string.tips_option_forbidden)
                textSize = 50F
                setBackgroundResource(R.color.black_80)
                setTextColor(textView.resources.getColor(R.color.white))
                gravity = Gravity.CENTER
            }
            // It is neither cancelable nor closed by an outside touch, so only a restriction
            // change or onDestroy removes it.
            mCoverDialog = Dialog(this,R.style.CustomDialog).also {
                it.setContentView(textView)
                it.setCanceledOnTouchOutside(false)
                it.setCancelable(false)
                // The window is centred without dimming and sized MATCH_PARENT. The changed
                // attributes are assigned back, so the window applies them and the cover fills the
                // screen.
                it.window?.also { window ->
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    window.setGravity(Gravity.CENTER)
                }?.attributes?.also { p ->
                    p.width = WindowManager.LayoutParams.MATCH_PARENT
                    p.height = WindowManager.LayoutParams.MATCH_PARENT
                }?.also { attrs ->
                    it.window?.attributes = attrs
                }
            }
        }
        mCoverDialog?.show()
    }

    /**
     * Supplies the layout resource that onCreate passes to setContentView.
     */
    abstract fun getLayoutId(): Int

    /**
     * Called once per instance, from the first onResume, after initView.
     */
    abstract fun initData()

    abstract fun initView(savedInstanceState: Bundle?)

    fun toast(content :String?) {
        showToastWith(this, content)
    }

    fun showLoading() {
    }

    fun hideLoading() {
    }

    override fun onDestroy() {
        // Dismissing before dropping the reference keeps the cover window from outliving the
        // activity.
        mCoverDialog?.dismiss()
        mCoverDialog = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // stop() runs on every pause and start() on every resume. Both are skipped when no helper exists.
        mCarHelper?.stop()
    }

    override fun onResume() {
        super.onResume()
        // lazyLoadData runs before the helper starts, so initData has already run when the first
        // restriction callback can arrive.
        lazyLoadData()
        mCarHelper?.start()
        initWeiMaConfig()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            Logger2.debugSelf(this, "onWindowFocusChanged hasFocus initWeiMaConfig")
            initWeiMaConfig()
        }
        super.onWindowFocusChanged(hasFocus)
    }


    /**
     * 不保存 fragment 状态
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes null over whatever super stored under this key, so that entry carries no fragment
        // state into a recreated activity.
        outState.putParcelable("android:support:fragments", null)
        Logger2.infoSelf(this, "onSaveInstanceState remove fragments")
    }

    /**
     * 适配多窗口模式
     */
    private fun supportMultiWindowMode() {
        // The mode is read only for the log line below; the size passed on does not depend on it.
        val isInMultiWindowMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isInMultiWindowMode
        } else {
            false
        }
        val point = Point()
        // The current display width and height in pixels go to AutoSizeHelper on each onCreate.
        windowManager.defaultDisplay.getSize(point)
        val width = point.x
        val height = point.y
        Logger2.infoSelf(this, "supportMultiWindowMode isInMultiWindowMode=$isInMultiWindowMode,width=$width,height=$height")
        AutoSizeHelper.onConfigChanged(width, height)
    }

    private fun lazyLoadData() {
        // The flag is never reset, so later resumes skip initData.
        if (!mIsHasData) {
            mIsHasData = true
            initData()
        }
    }

}
