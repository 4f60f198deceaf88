/*
 * Centered confirm/cancel dialog with a title, content, optional sub-content and two buttons whose
 * texts and actions are set before it is shown. The texts held in fields are copied into the views
 * in onViewCreated. Either button dismisses the dialog before running its callback. Each time the
 * view is created, a ViewScreen analytics event carrying the title is sent.
 */
package com.zentezo.smartlife.lizhicar.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseAnimDialogFragment
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

@SensorsDataFragmentTitle(title = "弹窗")
class ConfirmDialog() : BaseAnimDialogFragment(){
    var title: String = ""
    var content: String= ""
    var confirmText = "确定"
    var cancelText = "取消"
    var contentSub: String? = null

    companion object {
        /**
         * Sets all texts at once; callbacks still have to be attached with setConfirmAction and
         * setCancelAction.
         */
        fun newInstance(
            title: String, content: String, confirmText: String, cancelText : String, contentSub: String?
        ): ConfirmDialog {
            val fragment = ConfirmDialog()
            fragment.title = title
            fragment.content = content
            fragment.confirmText = confirmText
            fragment.cancelText = cancelText
            fragment.contentSub = contentSub
            return fragment
        }
    }

    private var confirmCallback: (() -> Unit)? = null
    private var cancelCallback : (() -> Unit)? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.zentezo.smartlife.lzbk.car.R.layout.dialog_confirm, container, false)
    }

    override fun showBackgroundCover(): Boolean {
        return true
    }

    override fun attrGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * Fixed width of 662 dp, converted to pixels by AutoSizeUtils; the height fills the parent.
     */
    override fun attrWidth(): Int {
        return AutoSizeUtils.dp2px(context, 662f)
    }

    override fun attrHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun animMode(): Int {
        return NONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle)?.text = title
        requireView().findViewById<AppCompatTextView>(R.id.tvContent)?.text = content
        requireView().findViewById<AppCompatTextView>(R.id.btnConfirm)?.text = confirmText
        requireView().findViewById<AppCompatTextView>(R.id.btnCancel)?.text = cancelText
        requireView().findViewById<AppCompatTextView>(R.id.btnConfirm)?.contentDescription = confirmText
        requireView().findViewById<AppCompatTextView>(R.id.btnCancel)?.contentDescription = cancelText
        // Null or empty sub-content hides its view; otherwise the view is shown with the text.
        if (contentSub.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.tvContentSub)?.makeGone()
        } else {
            requireView().findViewById<View>(R.id.tvContentSub)?.makeVisible()
            requireView().findViewById<AppCompatTextView>(R.id.tvContentSub)?.text = contentSub
        }

        initClickListeners()
        trackScreen()
    }

    private fun initClickListeners() {
        requireView().findViewById<View>(R.id.btnConfirm)?.setClickListener {
            // Dismisses with state loss allowed, so a click after state is saved does not throw,
            // then runs the callback, which may be null.
            dismissAllowingStateLoss()
            confirmCallback?.invoke()
        }
        requireView().findViewById<View>(R.id.btnCancel)?.setClickListener {
            dismissAllowingStateLoss()
            cancelCallback?.invoke()
        }
    }


    /**
     * Texts are only applied in onViewCreated, so this must run before the view is created for the
     * label to change. The callback is read at click time and can be set later.
     */
    fun setCancelAction(title: String = "取消", callback: (() -> Unit)? =null) {
        this.cancelText = title
        this.cancelCallback = callback
    }


    /**
     * Unlike the cancel action, a confirm callback is required; calling either setter replaces any
     * label passed to newInstance.
     */
    fun setConfirmAction(title: String = "确定", contentCallback: () -> Unit) {
        this.confirmText = title
        this.confirmCallback = contentCallback
    }

    private fun trackScreen() {
        val properties = JSONObject()
        // The key is the literal $title, escaped so Kotlin does not treat it as a string template.
        properties.put("\$title", title)
        SensorManager.trackEvent("ViewScreen", properties)
    }
}
