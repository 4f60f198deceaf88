/*
 * Base full-screen dialog fragment that picks its dialog style and dialog class by channel, and
 * registers itself with DialogTracker from onCreate until it is dismissed. onViewCreated runs
 * initView first, so errorViewParent is set before the retry button, the exit button and the
 * network-error observer use it. The network-error event and checkNetworkAvailable both drive
 * errorViewParent: a non-empty event message or no connectivity shows it, and a retry click hides
 * it and checks again one second later through mHandler. checkLogin runs a callback only after a
 * login, and checks connectivity first when the user is already logged in.
 */
package com.zentezo.smartlife.lizhicar.base

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.manager.DialogTracker
import com.zentezo.smartlife.lizhicar.ui.login.showLoginDialog
import com.zentezo.smartlife.lizhicar.view.LoadingView
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

/**
 * 全屏的DialogFragment
 */
open class BaseDialogFragment : DialogFragment() {

    private var errorViewParent: View? = null

    /**
     * Built lazily on the first retry click, with this fragment passed as its owner.
     */
    private val mHandler: LifecycleHandler by lazy {
        LifecycleHandler(
            this
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 默认显示全屏
        if (ChannelManager.isLegacyFullScreenChannel() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setStyle(STYLE_NO_TITLE, com.zentezo.smartlife.lzbk.car.R.style.DialogFullScreen_byd_before_p)
        }else{
            setStyle(STYLE_NO_TITLE, com.zentezo.smartlife.lzbk.car.R.style.DialogFullScreen)
        }
        // Paired with removeDialog in onDismiss.
        DialogTracker.addDialog(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Custom-dialog channels get a WeimaDialog built with the theme chosen in onCreate.
        if (ChannelManager.isCustomDialogChannel()) {
            return WeimaDialog(
                requireContext(),
                this.theme
            )
        }
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Any exception, including the one context!! throws when no context is attached, is
            // caught and only logged, so onDestroy itself never fails.
            Glide.get(context!!).clearMemory()
            Logger2.debugSelf(this, "onDestroy Glide clearMemory")
        } catch (e: Exception) {
            Logger2.errorSelf(this, "onDestroy Glide clearMemory,e=${e.message}")
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        DialogTracker.removeDialog(this)
    }

    /**
     * Order matters: initView fills errorViewParent, which the later init steps read.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initErrorView()
        initListener()
        initDataListener()
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    private fun initDataListener() {
        // For example, a message "timeout" shows the error view, and an empty string hides it.
        LiveEventBus.get().with("EVENT_NETWORK_ERROR", String::class.java).observe2(this) {
            if (it.isNotEmpty()) {
                errorViewParent?.makeVisible()
            } else {
                errorViewParent?.makeGone()
            }
        }
    }

    private fun initListener() {
        // If the layout has no btnExit, no listener is set.
        view?.findViewById<View>(com.zentezo.smartlife.lzbk.car.R.id.btnExit)?.setOnClickListener {
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun initErrorView() {
        // The error view is hidden first, and 1000 ms later checkNetworkAvailable runs with no
        // callback, which shows it again if the device is still offline.
        view?.findViewById<View>(com.zentezo.smartlife.lzbk.car.R.id.errorViewRetryButton)?.setOnClickListener {
            errorViewParent?.makeGone()
            mHandler.postDelayed({
                checkNetworkAvailable()
            }, 1000L)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun initView() {
        // Runs only from onViewCreated, where view is non-null. If the layout lacks
        // errorViewParent, every show and hide of the error view does nothing.
        errorViewParent = view!!.findViewById(com.zentezo.smartlife.lzbk.car.R.id.errorViewParent)
    }

    /**
     * Looks loadingView up on each call, and does nothing when there is no view or no such id.
     */
    fun showLoading() {
        view?.findViewById<LoadingView>(R.id.loadingView)?.makeVisible()
        view?.findViewById<LoadingView>(R.id.loadingView)?.show()
    }

    fun hideLoading() {
        view?.findViewById<LoadingView>(R.id.loadingView)?.makeVisible()
        view?.findViewById<LoadingView>(R.id.loadingView)?.hide()
    }

    open fun onRefreshButtonClick() {}

    /**
     * A click calls the onRefreshButtonClick hook first, then hides the status view and shows
     * loading, so subclasses override the hook to reload.
     */
    fun showNetworkErrorView() {
        view?.findViewById<LinearLayout>(R.id.contentErrorStatusView)?.makeVisible()
        view?.findViewById<LinearLayout>(R.id.contentErrorStatusView)?.setOnClickListener {
            onRefreshButtonClick()
            hideNetworkErrorView()
            showLoading()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    private fun hideNetworkErrorView() {
        view?.findViewById<LinearLayout>(R.id.contentErrorStatusView)?.makeGone()
    }
    
    /**
     * 检查登录
     * @param result 登录成功回调
     */
    protected fun checkLogin(result: () -> Unit) {
        // A logged-in user goes through the connectivity check before result runs. Otherwise a
        // prompt and the login dialog are shown, and result runs directly on login success.
        if (LoginManager.isLoggedIn) {
            checkNetworkAvailable(result)
        } else {
            showIfNotNull("请先登录")
            activity?.showLoginDialog {
                it.setOnLoginSuccess {
                    result()
                }
            }
        }
    }

    /**
     * With a null function, this only toggles the error view. A null context counts as offline and
     * shows the error view.
     */
    protected fun checkNetworkAvailable(function: (()->Unit)? = null) {
        if (context?.isNetworkConnected() == true) {
            errorViewParent?.makeGone()
            function?.invoke()
        } else {
            errorViewParent?.makeVisible()
        }
    }

    /**
     * These overrides call super first and then pass the visibility or resume state to the
     * auto-track helper.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }
}
