/*
 * Base list adapter that checks the network before every item or child click and forwards the
 * click to the base adapter only when the device is connected. Item clicks are also throttled, so
 * a click within clickInterval of an accepted one is dropped. A registered networkListener hears
 * each check result, and networkAvailable decides whether an offline click also shows a message.
 * showEmptyView swaps in an empty or error layout with an optional retry action, and loadMoreEnd
 * ends paging, hiding the end view for short lists.
 */
package com.zentezo.smartlife.lizhicar.common

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.infoSelf
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.showIfNotNull
import com.zentezo.smartlife.lizhicar.manager.EventPoster
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lzbk.car.R

abstract class CustomQuickAdapter<T, K : BaseViewHolder>(layoutResId: Int, data: MutableList<T>? = null) :
    BaseQuickAdapter<T, K>(layoutResId, data), LoadMoreModule {

    /**
     * Despite its comment, this holds the earliest time in milliseconds at which the next item
     * click is accepted, not the time of the last one.
     */
    private var lastClickTime = 0L // 上次点击的时间
    private var networkListener: ((Boolean) -> Unit)? = null
    /**
     * Only decides whether an offline click shows a message; the check and the forwarding run
     * either way.
     */
    var networkAvailable: Boolean = false
    private var clickInterval = 1000L // 设置的间隔时间

    init {
        // The load-more view is built here from getLoadMoreLayout, so subclasses choose its layout
        // by overriding that method.
        loadMoreModule.loadMoreView = CustomLoadMoreView(getLoadMoreLayout())
    }

    protected open fun getLoadMoreLayout(): Int {
        return 0
    }

    fun setNetworkListener(networkListener: (Boolean) -> Unit) {
        this.networkListener = networkListener
    }

    /**
     * Returns true when no application context is available, so clicks still go through; it posts
     * a network error event only when a context reports no connection.
     */
    private fun checkNetwork(): Boolean {
        val application = MainApplication.getContext()
        if (application != null && !application.isNetworkConnected()) {
            EventPoster.postNetworkError()
            return false
        }
        return true
    }

    private fun handleItemChildClick(
        adapter: CustomQuickAdapter<*, *>,
        forward: () -> Unit
    ) {
        val isNetworkConnected = adapter.checkNetwork()
        // The listener hears every check result, connected or not, before the click is forwarded
        // or dropped.
        adapter.networkListener?.invoke(isNetworkConnected)
        if (isNetworkConnected) {
            forward()
        } else {
            adapter.infoSelf("onItemChildClick:网络异常，请稍后重试")
            if (adapter.networkAvailable) adapter.showIfNotNull("网络异常，请稍后重试")
        }
    }

    override fun setOnItemChildClick(v: View, position: Int) {
        // The network check and networkListener run before the click reaches the listener.
        handleItemChildClick(this@CustomQuickAdapter) { super.setOnItemChildClick(v, position) }
    }

    override fun setOnItemClick(v: View, position: Int) {
        // nanoTime is monotonic, so changes to the wall clock do not affect the throttle. With the
        // 1000 ms interval, a click at 5000 ms sets the gate to 6000, a click at 5500 is dropped,
        // and a click at 6000 is accepted because only strictly earlier times return.
        val currentTime = System.nanoTime() / 1_000_000
        if (currentTime < lastClickTime) {
            return
        } else {
            // A dropped click never moves the gate, so rapid taps cannot extend the wait.
            lastClickTime = currentTime + clickInterval
        }
        handleItemClick(this@CustomQuickAdapter) { super.setOnItemClick(v, position) }
    }


    private fun handleItemClick(
        adapter: CustomQuickAdapter<*, *>,
        forward: () -> Unit
    ) {
        val isNetworkConnected = adapter.checkNetwork()
        adapter.networkListener?.invoke(isNetworkConnected)
        if (isNetworkConnected) {
            forward()
        } else {
            adapter.infoSelf("onItemClick:网络异常，请稍后重试")
            if (adapter.networkAvailable) adapter.showIfNotNull("网络异常，请稍后重试")
        }


    }

    /**
     * 空布局点击事件
     * @param tag String
     * @param networkAvailable Boolean
     * @param listener Function0<Unit>?
     */
    fun showEmptyView(
        tag: String = "TAG_DEFAULT",
        networkAvailable: Boolean = MainApplication.getContext()?.isNetworkConnected() ?: true,
        listener: (() -> Unit)? = null
    ) {
        // Uses the parameter, not the networkAvailable field: offline gets the error layout,
        // otherwise the empty layout.
        val layoutResId = if (!networkAvailable) {
            ViewLayoutProvider.getErrorStatusLayout()
        } else {
            ViewLayoutProvider.getEmptyViewLayout()
        }
        val emptyView = LayoutInflater.from(MainApplication.getContext()).inflate(layoutResId, null)
        setEmptyView(emptyView)
        val tvContent = emptyView.findViewById<TextView>(R.id.tvNoData)
        tvContent?.text = ViewLayoutProvider.getEmptyText(tag)
        emptyView.makeVisible()
        // Only the error view is tappable: a tap hides it and then runs listener, which may be
        // null. The empty view gets no click action.
        if (!networkAvailable) {
            emptyView.setOnClickListener {
                emptyView.makeGone()
                listener?.invoke()
            }
        } else {
            emptyView.setOnClickListener(null)
        }
    }

    /**
     * 在末尾布局时 设置当数量小于指定数量时不显示 加载更多
     */
    fun loadMoreEnd() {
        // With four items, loadMoreEnd(true) is called on a special channel (4 < 5), but plain
        // loadMoreEnd on other channels (4 >= 3); passing true hides the end view.
        val count = if (ChannelManager.isSpecialChannel()) {
            5
        } else {
            3
        }
        if (data.size < count) loadMoreModule.loadMoreEnd(true)
        else loadMoreModule.loadMoreEnd()
    }
}
