/*
 * Shows a login dialog where the user signs in with a phone number and a six-digit verification
 * code, with its size and position chosen per vehicle channel. Tapping the get-code button checks
 * the agreement checkbox and validates the number before asking LoginVm to send a code. When
 * codeSent reports true, the countdown starts and the same EditText is cleared and switched to
 * code entry. Once six characters are typed there, login runs with the stored phone number. The
 * loginSuccess observer then reports the result, runs the success callback and dismisses.
 * Code-entry mode is detected only from the field's hint, and the agreement state lives in the
 * checkbox icon text and in MMKV under "login_agree".
 */
package com.zentezo.smartlife.lizhicar.ui.login

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.R
import com.zentezo.smartlife.lizhicar.base.BaseVMDialogFragment
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.channel.VehicleConfigs
import com.zentezo.smartlife.lizhicar.common.LifecycleHandler
import com.zentezo.smartlife.lizhicar.event.LiveEventBus
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.makeGone
import com.zentezo.smartlife.lizhicar.ext.makeVisible
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.ext.setClickListener
import com.zentezo.smartlife.lizhicar.reporter.LoginReporter
import com.zentezo.smartlife.lizhicar.ui.privacy.PrivacyContentDialogFragment
import com.zentezo.smartlife.lizhicar.ui.privacy.showPrivacyDialog
import com.zentezo.smartlife.lizhicar.utils.KeyboardUtils
import com.zentezo.smartlife.lizhicar.utils.ViewLayoutProvider
import com.zentezo.smartlife.lizhicar.view.iconfont.IconFontTextView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

@SensorsDataFragmentTitle(title = "登陆页")
class LoginDialogFragment : BaseVMDialogFragment<LoginVm>() {
    companion object Factory {
        fun create(): LoginDialogFragment {
            return LoginDialogFragment()
        }
    }

    /**
     * Created on first use and tied to this fragment, it is used only to post the delayed keyboard
     * popup.
     */
    private val mHandler by lazy {
        LifecycleHandler(this)
    }

    /**
     * Returns 0 for Lixiang and HwHarmony; for other channels it is 68dp plus the channel top
     * offset, e.g. 102px + 20 = 122 where 68dp converts to 102px.
     */
    override fun verticalOffset(): Int {
        if (ChannelManager.isLixiang() || ChannelManager.isHwHarmony()) {
            return 0
        }
        return AutoSizeUtils.dp2px(context!!, 68f) + ChannelManager.getChannelConfig().topOffset()
    }

    /**
     * Lixiang gets 800dp and Weima a fixed 1048px; any other channel gets screen width minus 232dp
     * minus the channel left padding, e.g. 1920 - 232 - 100 = 1588 at a scale of one px per dp.
     */
    override fun attrWidth(): Int {
        return if (ChannelManager.isLixiang()) {
            val dp2px = AutoSizeUtils.dp2px(context!!, 800f)
            dp2px
        } else if (ChannelManager.isWeima()) {
            val width = 1048
            width
        } else {
            ScreenUtils.getScreenSize(context!!)[0] - AutoSizeUtils.dp2px(context!!, 232f) - ChannelManager.getChannelConfig().leftPadding()
        }
    }

    /**
     * Only Lixiang gets a fixed height of 402dp; the rest wrap their content.
     */
    override fun attrHeight(): Int {
        return if (ChannelManager.isLixiang()) {
            AutoSizeUtils.dp2px(context!!, 402f)
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun attrGravity(): Int {
        return Gravity.TOP
    }

    override fun animMode(): Int {
        return DEFAULT
    }

    override fun showBackgroundCover(): Boolean {
        return true
    }
    /**
     * Built on the first get-code tap and cancelled in onDestroy.
     */
    private var countDownHelper: CountDownButtonHelper? = null
    /**
     * Nothing in this class reassigns resultCode, so the callbacks always receive 0.
     */
    private var onLoginSuccess: ((Int) -> Unit)? = null
    private var onCancel: ((Int) -> Unit)? = null
    private var resultCode = 0
    /**
     * Holds the number a code was requested for, because the EditText is cleared and reused for
     * the code before login needs the number.
     */
    private var phoneNumber: String = ""

    /**
     * Read once at construction; toggleAgreement persists changes but leaves this field alone, so
     * the checkbox icon text is the live state.
     */
    private var agreed: Boolean =
            getMmkvValue("login_agree", false)

    /**
     * Cancels the countdown first so it cannot keep updating views after the fragment is gone.
     */
    override fun onDestroy() {
        countDownHelper?.cancelTimer()
        // the view is usually already gone here, so a null field is passed on
        KeyboardUtils.instance.hideViewKeyboard(view?.findViewById(R.id.etPhoneNumber), true, 0)
        KeyboardUtils.instance.hideActivityKeyboard(activity, true, 0)
        super.onDestroy()
    }
    override fun initData() {
        // Passes an empty callback, so nothing here reacts to the loaded user info.
        viewModel.getUserInfo {}
    }

    override fun initView() {
        view?.setPadding(
            ChannelManager.getChannelConfig().leftPadding(),
            0,
            0,
            0
        )
        // 初始化默认数据
        if (LoginManager.lastLoginPhone.isNotEmpty()){
            // Shows the last number only as a hint; the get-code handler fills it in if the field
            // is left empty.
            requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.hint = LoginManager.lastLoginPhone
        }
        // Restores the persisted agreement by setting the checked icon; the unchecked state is
        // left to the layout.
        if (agreed) {
            requireView().findViewById<IconFontTextView>(R.id.ifCheckBox)!!.text = resources.getString(com.zentezo.smartlife.lzbk.car.R.string.icon_font_check)
        }
        initListener()
        // Posts the dismissal event through LiveEventBus for other screens to observe.
        mDismissWatcher = {
            LiveEventBus.get().with("EVENT_KEY_LOGIN_DIALOG_DISMISSED").postValue("")
        }
        // Must run after the view exists, since it looks up the phone field through requireView.
        requestFocusDelayed(requireView().findViewById(R.id.etPhoneNumber)!!)
    }

    override fun softInputMode(): Int {
        // Only the GqA55 vehicle keeps the window from reacting to the soft keyboard; others use
        // the base mode.
        return if (VehicleConfigs.isGqA55()) {
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        } else {
            super.softInputMode()
        }
    }

    private fun requestFocusDelayed(editText: EditText) {
        // Opens the keyboard 500 ms after the view is set up rather than immediately, and the
        // delay is posted on the lifecycle-bound handler.
        mHandler.postDelayed({
            KeyboardUtils.instance.showViewKeyboard(
                editText, 0
            )
        }, 500L)
    }

    /**
     * Despite its name, it hides the get-code button and shows the progress indicator while login
     * is running.
     */
    private fun showVerifyButton() {
        requireView().findViewById<View>(R.id.btnGetVerifyCode)!!.makeGone()
        requireView().findViewById<View>(R.id.btn_login_progress)!!.makeVisible()
    }

    private fun toggleAgreement() {
        // The checkbox state is read from the icon glyph text, so this compares against the same
        // string resource that isCheckBoxChecked uses.
        if (requireView().findViewById<IconFontTextView>(R.id.ifCheckBox)!!.text == resources.getString(com.zentezo.smartlife.lzbk.car.R.string.icon_font_check)) {
            requireView().findViewById<IconFontTextView>(R.id.ifCheckBox)!!.text =  resources.getString(com.zentezo.smartlife.lzbk.car.R.string.icon_font_uncheck)
            putMmkvValue("login_agree", false)
        } else {
            requireView().findViewById<IconFontTextView>(R.id.ifCheckBox)!!.text = resources.getString(com.zentezo.smartlife.lzbk.car.R.string.icon_font_check)
            putMmkvValue("login_agree", true)

        }
    }

    fun isCodeInputMode(): Boolean {
        // This hint is set only by the codeSent observer, so both places must use identical text
        // or auto-login stops firing.
        return requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.hint == "请输入验证码"
    }

    /**
     * Despite its name, it undoes showVerifyButton: the get-code button comes back and the
     * progress indicator is hidden, after every login result.
     */
    private fun showProgress() {
        requireView().findViewById<View>(R.id.btnGetVerifyCode)!!.makeVisible()
        requireView().findViewById<View>(R.id.btn_login_progress)!!.makeGone()
    }

    private fun initListener() {
        requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editText: Editable?) {
                // The length is null-safe, so a null Editable counts as 0. Login fires only at
                // exactly six characters in code mode, the same cap set by the length filter.
                if (editText?.length?:0 == 6 && isCodeInputMode()) {
                    val verifyCode = requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.text.toString()
                    // Uses the stored phone number, because the field now holds the code.
                    viewModel.login(getPhoneNumber(), verifyCode)
                    showVerifyButton()
                }
            }

            override fun beforeTextChanged(editText: CharSequence?, subStart: Int, subEnd: Int, subNew: Int) {
                // Do nothing
            }

            override fun onTextChanged(editText: CharSequence?, subStart: Int, subEnd: Int, subNew: Int) {
                // Do nothing
            }
        })

        requireView().findViewById<IconFontTextView>(R.id.ifCheckBox)!!.setOnClickListener { v ->
            toggleAgreement()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        val ifCancel = view?.findViewById<View>(com.zentezo.smartlife.lzbk.car.R.id.ifCancel)
        ifCancel?.setOnClickListener { v ->
            KeyboardUtils.instance.hideViewKeyboard(view?.findViewById(R.id.etPhoneNumber), true, 0)
            KeyboardUtils.instance.hideActivityKeyboard(activity, true, 0)
            // Disabling the field stops it from taking focus or raising the keyboard again while
            // the dialog dismisses.
            requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.isFocusable = false
            requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.isEnabled = false
            onCancel?.invoke(resultCode)
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        requireView().findViewById<View>(R.id.btnGetVerifyCode)!!.setClickListener {
            // No code is requested until the agreement is ticked, and the user only gets a toast.
            if (!isCheckBoxChecked()) {
                toast("需要同意《用户协议》和《隐私条款》后即可登录")
                return@setClickListener
            }
            var phone = requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.text.toString()
            // If the field is empty in phone mode, the last login number fills it, e.g. an empty
            // field plus a saved number requests a code for that number.
            if (phone.isEmpty() && !isCodeInputMode() && LoginManager.lastLoginPhone.isNotEmpty()) {
                phone = LoginManager.lastLoginPhone
                requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.setText(phone)
            }
            // When the button shows the resend text, the no-argument sendCode is called and the
            // empty and length checks are skipped, since the field may hold a partial code.
            if (requireView().findViewById<AppCompatTextView>(R.id.btnGetVerifyCode)!!.text == "重新获取") {
                viewModel.sendCode()
            } else {
                if (phone.isEmpty()) {
                    toast("手机号不能为空")
                    return@setClickListener
                }
                // Only lengths under 11 are rejected; the digits themselves are not checked here.
                if (phone.length<11){
                    toast("请输入11位手机号")
                    return@setClickListener
                }
                setPhoneNumber(phone)
                viewModel.sendCode(phone)
            }
            // 创建倒计时按钮辅助类
            if (getCountDownHelper() == null) {
                // Created only once and reused for resends, with the get-code button, the checkbox
                // and 60; it is started only after codeSent reports true.
                setCountDownHelper(CountDownButtonHelper(requireView().findViewById(R.id.btnGetVerifyCode), requireView().findViewById(R.id.ifCheckBox), 60))
            }
        }

        // 观察验证码发送结果，以确保成功的请求后启动倒计时
        viewModel.codeSent.observe(this) {
            // A false result changes nothing, so the field stays in phone mode and the user can
            // tap again.
            if (it) {
                // 验证码发送成功，启动倒计时
                getCountDownHelper()?.start()
                // 清空输入框自动转为输入验证码
                requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.setText("")
                requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.hint = "请输入验证码"
                // Replaces any filters the field already had, and it caps input at the six
                // characters the auto-login check expects.
                requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.filters =  arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            }
        }
        // 观察登录结果，以更新进度条的可见性
        viewModel.loginSuccess.observe(this) { loginSuccess ->
            LoginReporter.reportLoginSuccess(success = loginSuccess, rCode = if(loginSuccess) "" else "1")
            // Failures are reported with rCode "1" and the dialog stays open; showProgress below
            // runs on both outcomes.
            if (loginSuccess) {
                KeyboardUtils.instance.hideViewKeyboard(view?.findViewById(R.id.etPhoneNumber), true, 0)
                requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.isFocusable = false
                requireView().findViewById<EditText>(R.id.etPhoneNumber)!!.isEnabled = false
                onLoginSuccess?.invoke(resultCode)
                dismiss()
                // Posted after dismiss so the profile screen refreshes with the new login.
                LiveEventBus.get().with("EVENT_KEY_REFRESH_PROFILE").postValue("")
            }
            showProgress()
        }

        requireView().findViewById<TextView>(R.id.tvUserProtocol)!!.setOnClickListener { v ->
            activity?.showPrivacyDialog(PrivacyContentDialogFragment.TYPE_SERVICE)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        requireView().findViewById<TextView>(R.id.tvPrivacyProtocol)!!.setOnClickListener { v ->
            activity?.showPrivacyDialog(PrivacyContentDialogFragment.TYPE_PRIVACY)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    /**
     * True only when the icon text equals the checked glyph string.
     */
    private fun isCheckBoxChecked(): Boolean {
        return requireView().findViewById<IconFontTextView>(R.id.ifCheckBox)!!.text ==
                resources.getString(com.zentezo.smartlife.lzbk.car.R.string.icon_font_check)
    }

    // 提供一个方法来注册回调
    fun setOnLoginSuccess(callback: ((Int) -> Unit)?) {
        onLoginSuccess = callback
    }

    override fun getLayoutId(): Int {
        return ViewLayoutProvider.getLoginLayout()
    }

    // Getter for countDownHelper
    fun getCountDownHelper(): CountDownButtonHelper? {
        return countDownHelper
    }

    // Setter for countDownHelper
    fun setCountDownHelper(countDownHelper: CountDownButtonHelper?) {
        this.countDownHelper = countDownHelper
    }

    // Getter for phoneNumber
    fun getPhoneNumber(): String {
        return phoneNumber
    }

    // Setter for phoneNumber
    fun setPhoneNumber(phoneNumber: String) {
        this.phoneNumber = phoneNumber
    }
}
