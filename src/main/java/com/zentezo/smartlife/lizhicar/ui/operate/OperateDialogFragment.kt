/*
 * Shows one operational event in a bottom-anchored dialog and reports the user's choices to
 * analytics. initView draws the current event, can fetch it again, and wires the click handlers.
 * initData subscribes to four view-model streams: event updates, join checks, registration results
 * and a countdown. A register tap passes network and login checks before a fetch that checks
 * whether the user has joined. The status panel that follows starts a countdown that closes the
 * dialog.
 */
package com.zentezo.smartlife.lizhicar.ui.operate

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMDialogFragment
import com.zentezo.smartlife.lizhicar.bean.v2.OperationEvent
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeInvisible
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.isNetworkConnected
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lzbk.car.R as CarR
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

/**
 * describe:运营活动弹窗
 */
@SensorsDataFragmentTitle(title = "运营活动弹窗")
class OperateDialogFragment : BaseVMDialogFragment<OperationalVM>() {

    companion object {
        /**
         * Returns a bare instance. Set event and needRefresh before showing it, because initView
         * reads both.
         */
        fun create() = OperateDialogFragment()
    }

    /**
     * The event on screen. It is replaced only when launchEvent delivers a different one. While it
     * is null, renderEvent draws nothing and reports send a null batch.
     */
    var event: OperationEvent? = null

    //是否需要刷新
    var needRefresh = false

    override fun animMode() = BOTTOM

    override fun initData() {
        val context = this
        with(viewModel) {
            // A join check that says the user has already joined shows the joined panel. Any other
            // non-null result starts a registration. Null results are ignored.
            joinEvent.observe(context) {
                if (it?.hasJoined == true) {
                    //已经参与活动，显示label
                    if (it.hasJoined) {
                        showStatus(true, it.joinedTitle, it.joinedContent)
                    }
                } else if (it != null) {
                    // Locks the register button with a loading label so it cannot be tapped again
                    // while registerEvent runs. registerResult unlocks it if registration fails.
                    val llBtnRegister = view?.findViewById<Button>(R.id.btnRegister)
                    llBtnRegister?.apply {
                        isEnabled = false
                        setTextColor(context.resources.getColor(CarR.color.color_d_9caabb_n_cccccc))
                        text = context.resources.getString(CarR.string.loading_short)
                    }
                    //没有参与，发起参与活动
                    it?.let { event -> viewModel.registerEvent(event.id) }
                }
            }
            // An offline event closes the dialog with a toast. Otherwise the dialog redraws only
            // when the event is not equal to the current one. This avoids a redraw and a repeated
            // saveRejectedEvent for the same event.
            launchEvent.observe(context) { event ->
                //活动已停止活动结束不弹窗
                if (event?.isOffline() == true) {
                    toast("活动已结束")
                    dismissAllowingStateLoss()
                } else if (context.event != event) {
                    //显示最新内容
                    context.event = event
                    renderEvent()
                }

            }
            // On success, reports code "3" and shows the done panel with the response's texts. On
            // failure, re-enables the button and restores its label for the current login state.
            registerResult.observe(context) {
                if (it.success) {
                    reportResult("3")
                    val actualEvent = it.response
                    showStatus(false, actualEvent?.registerDoneTitle, actualEvent?.registerDoneContent)
                } else {
                    //失败，结束转菊花
                    val llBtnRegister = view?.findViewById<AppCompatButton>(R.id.btnRegister)
                    llBtnRegister?.apply {
                        isEnabled = true
                        setTextColor(context.resources.getColor(CarR.color.color_ffffff))
                        text = if (LoginManager.isLoggedIn) event?.btnDescLogged else event?.btnDesc
                    }
                }
            }
            // Each non-zero tick is written to the close button; for example, 5 becomes "我知道了(5)".
            // A value of 0 closes the dialog.
            countDown.observe(context) {
                if (it != 0) {
                    val text = "我知道了(" + it + ")"
                    //刷新倒计时
                    view?.findViewById<Button>(R.id.btnClose)?.text = text
                } else {
                    //倒计时结束
                    Logger2.infoSelf(context, "count down to 0,close the dialog automatically!")
                    dismissAllowingStateLoss()
                }
            }
        }

    }

    override fun initView() {
        renderEvent()
        // Runs after the first render, so the cached event shows at once. A changed result then
        // arrives through launchEvent and is redrawn.
        if (needRefresh) {
            event?.id?.let { viewModel.fetchOperationalEvent(it, false) }
        }
        initListener()
    }

    override fun getLayoutId(): Int {
        return CarR.layout.dialog_operational_event
    }

    override fun showBackgroundCover(): Boolean {
        return true
    }


    /**
     * Looks views up through the optional view, except flContainer, which uses requireView with
     * !!.
     */
    private fun initListener() {


        view?.findViewById<AppCompatButton>(R.id.btnRegister)?.apply {
            setClickListener {
                //没网不处理
                if (context?.isNetworkConnected() != true) {
                    toast("网络异常，请稍后重试")
                    return@setClickListener
                }

                //未登录，上报结果
                if (!LoginManager.isLoggedIn) {
                    reportResult("1")
                }
                checkLogin {
                    // Runs inside the checkLogin callback. The fetch asks for a join check, and
                    // the joinEvent observer decides between the status panel and registration.
                    event?.id?.let { viewModel.fetchOperationalEvent(it, fromLaunchApp = false, checkJoin = true) }
                }
            }
        }

        // The countdown button closes the dialog without reporting a cancel. closeBlock and
        // flContainer do report one.
        view?.findViewById<AppCompatButton>(R.id.btnClose)?.apply {
            setClickListener {
                dismissAllowingStateLoss()
            }
        }

        view?.findViewById<LinearLayout>(R.id.closeBlock)?.apply {
            setClickListener {
                reportCancel()
                dismissAllowingStateLoss()
            }
        }

        requireView().findViewById<View>(R.id.flContainer)!!.apply {
            setClickListener {
                reportCancel()
                dismissAllowingStateLoss()
            }
        }


    }

    /**
     * 渲染活动内容
     */
    private fun renderEvent() {
        // Saves the event through saveRejectedEvent on every render, before the user acts.
        event?.let {
            Logger2.infoSelf(it, "the operational event = $it, record it!")
            //此处记录被拒绝事件
            viewModel.saveRejectedEvent(it)
            //已经参与活动，显示label
            if (it.hasJoined) {
                showStatus(true, it.joinedTitle, it.joinedContent)
            } else {
                view?.findViewById<NestedScrollView>(R.id.nsvContent)?.makeVisible()
                view?.findViewById<View>(R.id.vsStatus)?.makeGone()
                //没参与
                view?.findViewById<AppCompatButton>(R.id.btnRegister)?.makeVisible()
                view?.findViewById<AppCompatButton>(R.id.btnClose)?.makeGone()
                //设置图片，内容，跳转内容
                view?.findViewById<AppCompatTextView>(R.id.tvEventTitle)?.text = it.title

                // A non-empty image loads with 16dp rounded corners, and the placeholder also
                // covers errors. An empty or null image hides the view.
                if (!it.image.isNullOrEmpty()) {
                    view?.findViewById<AppCompatImageView>(R.id.ivOperate)?.apply {
                        makeVisible()
                        val context = activity!!
                        Glide.with(context)
                            .asDrawable()
                            .load(it.image)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(AutoSizeUtils.dp2px(context, 16f))))
                            .placeholder(CarR.mipmap.icon_place_holder)
                            .error(CarR.mipmap.icon_place_holder)
                            .into(this)

                    }
                } else {
                    view?.findViewById<AppCompatImageView>(R.id.ivOperate)?.makeGone()
                }
                // API 24 and up passes FROM_HTML_MODE_LEGACY; older versions use the one-argument
                // overload.
                val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(it.content, Html.FROM_HTML_MODE_LEGACY, null, null)
                } else {
                    Html.fromHtml(it.content)
                }

                view?.findViewById<AppCompatTextView>(R.id.tvOperateContent)?.text = spanned

                // Logged-in users see btnDescLogged; others see btnDesc.
                view?.findViewById<Button>(R.id.btnRegister)?.text = if (LoginManager.isLoggedIn) it.btnDescLogged else it.btnDesc
            }
        }


    }

    /**
     * hasJoined true means the user had already joined: it sends code "4" and shows the joined
     * icon. False means registration just succeeded and shows the success icon. The close button
     * is made visible before startCountdown, which checks that button's visibility.
     */
    private fun showStatus(hasJoined: Boolean, title: String?, content: String?) {
        if (hasJoined) reportResult("4")
        view?.findViewById<NestedScrollView>(R.id.nsvContent)?.makeGone()
        view?.findViewById<View>(R.id.vsStatus)?.makeVisible()
        view?.findViewById<AppCompatButton>(R.id.btnRegister)?.makeInvisible()
        view?.findViewById<AppCompatButton>(R.id.btnClose)?.makeVisible()
        //开启倒计时
        startCountdown()
        val img = when {
            hasJoined -> {
                CarR.mipmap.icon_status_has_joined
            }
            else -> {
                CarR.mipmap.icon_status_join_success
            }
        }

        view?.findViewById<AppCompatImageView>(R.id.ivStatus)?.run {
            val context = activity!!
            Glide.with(context)
                .load(img)
                .into(this)
        }
        view?.findViewById<AppCompatTextView>(R.id.tvStatusTitle)?.text = title
        view?.findViewById<AppCompatTextView>(R.id.tvStatusContent)?.text = content
    }


    /**
     * Sends code "2" only for a loaded event the user has not joined.
     */
    private fun reportCancel() {
        if (event != null && !event!!.hasJoined) {
            reportResult("2")
        }
    }

    /**
     * Sends a ResultBack event tagged with the event's batch. Codes used here: 1 = tap while
     * logged out, 2 = cancel, 3 = registered, 4 = already joined.
     */
    private fun reportResult(businessType: String) {
        with(SensorManager) {
            trackEvent("ResultBack", JSONObject().apply {
                put("result_type", "ActivityWill")
                put("page_business_id", event?.batch)
                put("business_type", businessType)
            })
        }
    }

    /**
     * Starts the view-model countdown only while the close button is visible, which showStatus
     * ensures.
     */
    private fun startCountdown() {
        val btnClose = view?.findViewById<Button>(R.id.btnClose)
        if (btnClose?.visibility == View.VISIBLE) {
            Logger2.infoSelf(this, "close button show, start count down!!!")
            viewModel.startCountDown()
        }
    }
}
