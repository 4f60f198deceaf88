/*
 * Abstract base fragment that inflates one root view and reuses it. initView runs on every view
 * creation, and initData runs once per instance, on the first resume. The fragment is its own
 * coroutine scope through MainScope, which is cancelled in onDestroy. It also answers AutoSize's
 * CustomAdapt with values from ChannelManager, and it clears Glide's memory cache when its view is
 * destroyed or when it is hidden.
 */
package com.zentezo.smartlife.lizhicar.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.manager.EventPoster
import com.zentezo.smartlife.lizhicar.startup.AutoSizeHelper
import com.zentezo.smartlife.lizhicar.view.LoadingView
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.internal.CustomAdapt

/**
 * <p/>
 * 如果Fragment里面有其他Fragment的话在子Fragment里面这样call：
 * (parentFragment as? BaseFragment)?.showLoading/hideLoading/showErrorView等
 *
 */
abstract class BaseFragment : Fragment(), CustomAdapt,
    CoroutineScope by MainScope() {

    /**
     * 根view
     */
    protected var mRootView: View? = null

    /**
     * 是否已经加载过数据
     */
    private var mIsHasData = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mRootView survives onDestroyView, so a fragment coming back from the back stack reuses
        // the same view instead of inflating a new one.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutResId(), container, false)
        }
        // A reused root may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        val parent = mRootView?.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(mRootView)
            Logger2.warnSelf(this, "BaseFragment onCreateView,parent.removeView ")
        }
        return mRootView
    }

    /**
     * This runs again each time the view is created, even when mRootView is reused.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Changes no view here and only posts the network-error event through EventPoster.
     */
    fun showErrorView() {
        EventPoster.postNetworkError()
    }

    abstract fun getLayoutResId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onResume() {
        // Only density-convert channels that are not width-based convert here, using
        // screenHeightDp as the design height with isBaseOnWidth false. The conversion runs before
        // super.onResume.
        if (ChannelManager.isDensityConvertChannel()&&!ChannelManager.isWidthBasedChannel()) {
            AutoSize.autoConvertDensity(activity, AutoSizeHelper.screenHeightDp.toFloat(), false)
            Logger2.infoSelf(this, "autoConvertDensity,${AutoSizeHelper.screenHeightDp}")
        }
        super.onResume()
        lazyLoadData()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    /**
     * The flag is set before initData, so initData runs once per instance until onDestroy resets
     * the flag.
     */
    private fun lazyLoadData() {
        if (!mIsHasData) {
            mIsHasData = true
            initData()
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        clearGlideMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        mIsHasData = false
        // Cancels the MainScope, which ends coroutines launched on this fragment. The scope
        // follows the fragment's lifetime, not its view's.
        cancel()
    }

    /**
     * AutoSize reads this and getSizeInDp. A width-based channel returns true, and the size is
     * always the channel's panel height.
     */
    override fun isBaseOnWidth(): Boolean {
        return ChannelManager.isWidthBasedChannel().also {
            Logger2.infoSelf(this,"isBaseOnWidth=$it")
        }
    }

    override fun getSizeInDp(): Float {
        return ChannelManager.getPanelHeight().also {
            Logger2.infoSelf(this,"getSizeInDp:$it")
        }
    }

    fun showLoading() {
        view?.findViewById<LoadingView>(R.id.loadingView)?.makeVisible()
        view?.findViewById<LoadingView>(R.id.loadingView)?.show()
    }

    fun hideLoading() {
        view?.findViewById<LoadingView>(R.id.loadingView)?.makeVisible()
        view?.findViewById<LoadingView>(R.id.loadingView)?.hide()
    }

    fun showNetworkErrorView() {
        // Posted to the view's queue, so the change runs on the UI thread after pending work.
        // Unlike the dialog version, a click here calls no refresh hook.
        view?.findViewById<LinearLayout>(R.id.contentErrorStatusView)?.post(Runnable {
            view?.findViewById<LinearLayout>(R.id.contentErrorStatusView)?.makeVisible()
            view?.findViewById<LinearLayout>(R.id.contentErrorStatusView)?.setOnClickListener {
                hideNetworkErrorView()
                showLoading()
            }
        })
    }

    private fun hideNetworkErrorView() {
        view?.findViewById<LinearLayout>(R.id.contentErrorStatusView)?.post {
            view?.findViewById<LinearLayout>(R.id.contentErrorStatusView)?.makeGone()
        }
    }

    private fun clearGlideMemory() {
        try {
            // Exceptions, including a null context after detach, are only logged.
            Glide.get(context!!).clearMemory()
            Logger2.debugSelf(this, "Glide clearMemory")
        } catch (e: Exception) {
            Logger2.errorSelf(this, "Glide clearMemory,e=${e.message}")
        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The cache is cleared only on becoming hidden, not when the fragment is shown again.
        if (isHidden) {
            clearGlideMemory()
        }
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)

    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
