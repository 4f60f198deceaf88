/*
 * Shows a non-cancelable privacy-consent dialog and records the user's choice. showPrivacyDialog
 * reuses a fragment already registered under the "PrivacyFragment" tag or creates one, attaches
 * the caller's callback and shows it only if it is not yet added. Agreeing stores false under
 * "show_privacy_dialog" and reports true. Declining reports false and stores nothing, so
 * isPrivacyDialogShown keeps returning true. The two link texts open the full privacy or service
 * text in a separate content dialog.
 */
package com.zentezo.smartlife.lizhicar.ui.privacy

import android.graphics.Paint
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMDialogFragment
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ui.login.LoginVm
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle

@SensorsDataFragmentTitle(title = "隐私协议页")
class PrivacyAgreeDialogFragment : BaseVMDialogFragment<LoginVm>() {
    companion object {
        fun onAgreementChanged(check: Boolean) { }

        fun notifyAgreement(check: Boolean) {
            onAgreementChanged(check)
        }

        /**
         * Returns true until the agree button has stored false, for example on a first launch with
         * no stored value.
         */
        fun isPrivacyDialogShown(): Boolean = getMmkvValue("show_privacy_dialog", true)

        fun showPrivacyDialog(fragmentManager: FragmentManager, agreePrivacyCallback: ((Boolean) -> Unit)?) {
            val fragment = fragmentManager.findFragmentByTag("PrivacyFragment") as PrivacyAgreeDialogFragment?
                ?: PrivacyAgreeDialogFragment()
            // The callback is replaced even on a reused fragment, so the latest caller gets the
            // answer.
            fragment.agreeCallback = agreePrivacyCallback
            if (!fragment.isAdded) {
                fragment.show(fragmentManager, "PrivacyFragment")
            }
            // Runs as soon as showing is requested, before the user taps either button.
            notifyAgreement(true)
        }
    }

    var agreeCallback: ((Boolean) -> Unit)? = null

    override fun animMode(): Int {
        return NONE
    }

    override fun getLayoutId(): Int {
        return ViewLayoutProvider.getPrivacyFragmentLayout()
    }

    override fun initData() {
        viewModel.queryNormalConfig()
    }

    override fun initView() {
        requireView().findViewById<Button>(R.id.btnAgree)!!.setOnClickListener { onAgreeClick(it) }
        requireView().findViewById<Button>(R.id.btnUnAgree)!!.setOnClickListener { onDisagreeClick(it) }
        requireView().findViewById<AppCompatTextView>(R.id.tvPrivacy)!!.setOnClickListener { onPrivacyLinkClick(it) }
        requireView().findViewById<AppCompatTextView>(R.id.tvUserProtocol)!!.setOnClickListener { onUserProtocolLinkClick(it) }

        requireView().findViewById<AppCompatTextView>(R.id.tvPrivacy)!!.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<AppCompatTextView>(R.id.tvUserProtocol)!!.paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    override fun cancelable(): Boolean {
        return false
    }

    /**
     * Dropping the callback keeps the destroyed dialog from holding a reference to the caller's
     * lambda.
     */
    override fun onDestroy() {
        super.onDestroy()
        agreeCallback = null
    }


    private fun onAgreeClick(view: View?) {
        // Stored before the callback runs, so a caller that checks isPrivacyDialogShown inside the
        // callback already sees false.
        putMmkvValue("show_privacy_dialog", false)
        agreeCallback?.invoke(true)
        // State-loss-tolerant dismissal, so a tap after the activity has saved its state does not
        // throw.
        this@PrivacyAgreeDialogFragment.dismissAllowingStateLoss()
    }

    private fun onDisagreeClick(view: View?) {
        agreeCallback?.invoke(false)
        this@PrivacyAgreeDialogFragment.dismissAllowingStateLoss()
    }

    private fun onPrivacyLinkClick(view: View?) {
        activity?.showPrivacyDialog(PrivacyContentDialogFragment.TYPE_PRIVACY)
    }

    private fun onUserProtocolLinkClick(view: View?) {
        activity?.showPrivacyDialog(PrivacyContentDialogFragment.TYPE_SERVICE)
    }
}
