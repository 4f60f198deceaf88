/*
 * Drives phone-code login, logout, the user-info fetch and loading of app config for a login
 * screen, and reports the outcomes through LiveData fields and the toast message field inherited
 * from BaseViewModel. Each operation builds a quickLaunch block that registers success and failure
 * handlers and then supplies the repository call. Login chains into getUserInfo, so loginSuccess
 * is set only after the user-detail request answers. Both successful paths store last_login_time
 * in MMKV. sendCode remembers the number it used, so a resend can leave it out.
 */
package com.zentezo.smartlife.lizhicar.ui.login

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.NormalConfig
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfo
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.network.api2.LoginRepository
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import org.json.JSONObject

class LoginVm : BaseViewModel<LoginRepository>() {
    /**
     * Becomes true after a code request succeeds, and false when the number is empty or the
     * request fails.
     */
    val codeSent = MutableLiveData<Boolean>() // 验证码
    val loginSuccess = MutableLiveData<Boolean>()
    val logoutState = MutableLiveData<Boolean>()
    val normalConfig = MutableLiveData<NormalConfig>()

    /**
     * Updated before each send request, whatever its outcome, and used as the default argument of
     * sendCode.
     */
    private var lastPhone: String = "" //上次发送验证码的号码
    private val appType: String = "2" //获取正常配置参数的需要用到

    private fun trackLoginResult(phone: String, failReason: String? = null) {
        SensorManager.trackEvent("RegLogResult", JSONObject().apply {
            put("reg_log_type", "log")
            put("regist_method", "phone")
            // With a null reason, org.json drops the fail_reason key instead of storing a null
            // value.
            put("fail_reason", failReason)
            // An empty reason string is reported as success, the same as null.
            put("is_success", if (failReason.isNullOrEmpty()) "success" else "fail")
        })
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(result: (Boolean) -> Unit) {
        // Returns without invoking result, so a caller waiting on the callback gets no answer when
        // logged out.
        if (!LoginManager.isLoggedIn) {
            Logger2.errorSelf(this, "getUserInfo,isLoginEd false,return")
            return
        }
        quickLaunch<UserInfoRespData> {
            this.onSuccess {
                Logger2.infoSelf(this, "getUserInfo=$it")
                putMmkvValue("last_login_time", System.currentTimeMillis())
                // A null body still reports true; only the update of the stored user detail is
                // skipped.
                it?.let { data: UserInfoRespData ->
                    LoginManager.setUserDetail(data.userInfo)
                }
                result.invoke(true)
            }
            this.onFail { msg: String ->
                Logger2.errorSelf(this, "getUserInfo:${msg}")
                result.invoke(false)
            }
            request { mRepository.getUserInfo(LoginManager.userId) }
        }
    }

    /**
     * 登录
     */
    fun login(phone: String, code: String) {
        quickLaunch<UserInfo> {
            this.onSuccess {
                Logger2.infoSelf(this, "登录成功:$it")
                mErrorToastMsg.value = "登录成功"
                putMmkvValue("last_login_time", System.currentTimeMillis())
                it?.let { info: UserInfo ->
                    LoginManager.saveLoginInfo(info)
                    LoginManager.saveLastLoginPhone(phone)
                }
                // getUserInfo checks LoginManager.isLoggedIn and reads userId, so it runs after
                // saveLoginInfo; loginSuccess then takes its result.
                getUserInfo { success ->
                    loginSuccess.value = success
                }
                trackLoginResult(phone)
            }
            this.onFail { msg: String ->
                Logger2.errorSelf(this, "登录失败:$msg")
                mErrorToastMsg.value = msg
                loginSuccess.value = false
                trackLoginResult(phone, msg)
            }
            request { mRepository.login2(phone, code) }
        }
    }

    /**
     * 获取正常配置参数，调用后会将结果保存到以下key中
     * 隐私政策，服务协议，反馈须知，活动规则
     * @param result (Boolean) -> Unit 可不传
     */
    fun queryNormalConfig(result: ((Boolean) -> Unit)? = null) {
        quickLaunch<String> {
            this.onSuccess {
                try {
                    val conf = Gson().fromJson(it, NormalConfig::class.java)
                    normalConfig.value = conf
                    putMmkvValue("privacy_content", conf.privacy)
                    putMmkvValue("service_content", conf.service)
                    putMmkvValue("feed_content", conf.feedback)
                    putMmkvValue("rule_content", conf.rule)
                } catch (e: Exception) {
                    Logger2.errorSelf(this, "getNormalConf,data=$it,${e.message}")
                }
                result?.invoke(true)
            }
            this.onFail { msg: String ->
                Logger2.errorSelf(this, "getNormalConf:${msg}")
                result?.invoke(false)
            }
            request { mRepository.getNormalConf3(appType) }
        }
    }

    /**
     * 退出登录，服务端确认后清除本地登录信息，结果发到logoutState
     */
    fun logout() {
        // The handlers and the request are set up by LogoutAction, which receives this view model
        // to reach its repository and LiveData.
        quickLaunch(LogoutAction(this))
    }

    /**
     * 发送验证码
     * @param phone String 不传时使用上次发送验证码的号码
     */
    fun sendCode(phone: String = lastPhone) {
        // This also covers a call without an argument when no code has been sent yet: codeSent
        // becomes false and no request is made.
        if (phone.isEmpty()) {
            codeSent.value = false
            Logger2.errorSelf(this, "sendCodee,phone.isEmpty")
            mErrorToastMsg.value = "号码为空"
            return
        }
        lastPhone = phone
        quickLaunch<String> {
            this.onSuccess {
                codeSent.value = true
                mErrorToastMsg.value = "验证码发送成功"
            }
            this.onFail { msg: String ->
                codeSent.value = false
                Logger2.errorSelf(this, "sendCodee=${msg}")
                mErrorToastMsg.value = msg
            }
            request { mRepository.sendVerifyCode2(phone) }
        }
    }
}
