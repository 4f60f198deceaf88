package com.zentezo.smartlife.lizhicar.ui.privacy

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMDialogFragment
import com.zentezo.smartlife.lizhicar.ext.debugSelf
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView

class PrivacyContentDialogFragment : BaseVMDialogFragment<PrivacyVM>() {

    companion object {
        val ARG_KEY = "privacy"
        val TYPE_PRIVACY = "privacy"
        val TYPE_SERVICE = "service"
        val TYPE_FEEDBACK = "feedback"
        val TYPE_RULE = "rule"
    }

    /**
     * Cached HTML for the current type; empty means nothing has been stored for it yet.
     */
    private var content = ""

    private var privacyType = ""

    override fun animMode(): Int {
        return DEFAULT
    }

    override fun getLayoutId(): Int {
        return ViewLayoutProvider.getPrivacyActivityLayout()
    }

    override fun initData() {
        // Observes with this fragment as lifecycle owner, so updates stop once it is destroyed.
        viewModel.resultLiveData.observe(this) { onConfigLoaded(it) }
        if (content.isEmpty()) {
            showLoading()
            viewModel.queryNormalConfig()
        } else {
            showContent()
        }
    }

    override fun initView() {
        // Missing arguments leave the type empty, which falls to the else branches: the privacy
        // title here and rule_content in loadContent.
        privacyType = arguments?.getString(ARG_KEY) ?: ""
        loadContent(privacyType)

        requireView().findViewById<IconFontTextView>(R.id.btnExit)?.setOnClickListener { onExitClick(it) }
        requireView().findViewById<AppCompatTextView>(R.id.tvTitle)!!.text = when (privacyType) {
            TYPE_SERVICE -> "《服务协议》"
            TYPE_RULE -> "《平台安全管理规定》"
            TYPE_FEEDBACK -> "《版权投诉指引》"
            else -> "《隐私协议》"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SensorManager.registerPageDynamicProperties("mine")
    }

    /**
     * TYPE_RULE and any unrecognised type both read rule_content; all four keys match those
     * PrivacyVM writes.
     */
    private fun loadContent(type: String) {
        content = when (type) {
            TYPE_PRIVACY -> {
                getMmkvValue("privacy_content", "")
            }

            TYPE_SERVICE -> {
                getMmkvValue("service_content", "")
            }

            TYPE_FEEDBACK -> {
                getMmkvValue("feed_content", "")
            }

            else -> {
                getMmkvValue("rule_content", "")
            }
        }
    }

    /**
     * The success flag is not checked. After a failed fetch the cache is unchanged, so an empty
     * cache leads to the error view and a filled one still shows its older text.
     */
    private fun onConfigLoaded(success: Boolean?) {
        loadContent(privacyType)
        showContent()
    }

    private fun showContent() {
        hideLoading()
        if (content.isEmpty()) {
            requireView().findViewById<View>(R.id.contentErrorStatusView)!!.makeVisible()
            requireView().findViewById<View>(R.id.flContainer)!!.makeGone()
            requireView().findViewById<View>(R.id.contentErrorStatusView)?.setOnClickListener { onErrorViewClick(it) }
            requireView().findViewById<AppCompatButton>(R.id.btnRefresh)?.setOnClickListener { onRefreshClick(it) }
        } else {
            requireView().findViewById<View>(R.id.flContainer)!!.makeVisible()
            requireView().findViewById<View>(R.id.contentErrorStatusView)!!.makeGone()
            // The flag-taking overload needs API 24; older devices use the single-argument form.
            val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY, null, null)
            } else {
                Html.fromHtml(content)
            }
            requireView().findViewById<TextView>(R.id.tvPrivacy)!!.text = text
            debugSelf("initData content=$content")
        }
    }

    private fun onExitClick(view: View) {
        dismissAllowingStateLoss()
    }

    /**
     * Hides the error view first, so only the loader shows until the result arrives and
     * showContent runs again.
     */
    private fun onRefreshClick(view: View) {
        showLoading()
        requireView().findViewById<View>(R.id.contentErrorStatusView)!!.makeGone()
        viewModel.queryNormalConfig()
    }

    private fun onErrorViewClick(view: View) {
        showLoading()
        requireView().findViewById<View>(R.id.contentErrorStatusView)!!.makeGone()
        viewModel.queryNormalConfig()
    }
}
