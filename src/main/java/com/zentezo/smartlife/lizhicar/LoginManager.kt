/*
 * Keeps the current session (user id, session key, login time and last phone) in memory and
 * mirrors every change into MMKV so it survives restarts. Fields are seeded from MMKV when the
 * object is first used. saveLoginInfo and logout replace or clear the session, and each also
 * updates the UMS, Logz and SensorManager user ids. The user detail is handled separately:
 * setUserDetail sets the in-memory copy, posts it and persists it, while loadUserDetail reads the
 * stored JSON back.
 */
package com.zentezo.smartlife.lizhicar

import androidx.lifecycle.MutableLiveData
import app.ums.UmsAgent
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfo
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoDetail
import com.zentezo.smartlife.lizhicar.ext.GsonUtils
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.putMmkvValue
import com.zentezo.smartlife.lizhicar.startup.SensorManager
import com.dorvinia.lizhifm.lzlogan.Logz

object LoginManager {
    val isLoggedIn: Boolean
        get() = userId.isNotEmpty()

    /**
     * Volatile so a write on one thread is seen by readers on others; only this object can assign
     * it.
     */
    @Volatile
    var userId = getMmkvValue("USERID", "")
        private set

    @Volatile
    var sessionKey = getMmkvValue("sessionKey", "")
        private set

    //最后一次登录的手机号
    @Volatile
    var lastLoginPhone: String = getMmkvValue("lastLoginPhone", "")
        private set

    @Volatile
    var loginTimestamp = getMmkvValue("loginTimestamp", "")
        private set

    val userDetailLiveData: MutableLiveData<UserInfoDetail?> = MutableLiveData()

    val logoutLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    private var userDetail: UserInfoDetail? = null

    /**
     * A null detail is not written, so clearing storage needs an explicit empty string, as logout
     * does.
     */
    private fun saveUserDetail(userInfoDetail: UserInfoDetail?) {
        if (userInfoDetail != null) {
            putMmkvValue("userDetail", GsonUtils.toJson(userInfoDetail))
        }
    }

    /**
     * Memory only: it is null after a restart until setUserDetail runs; loadUserDetail gives the
     * persisted copy.
     */
    val cachedUserDetail: UserInfoDetail?
        get() = userDetail

    /**
     * Reads storage only and leaves userDetail and the LiveData unchanged.
     */
    fun loadUserDetail(): UserInfoDetail? {
        val json = getMmkvValue("userDetail", "")
        return GsonUtils.fromJsonString(json, UserInfoDetail::class.java)
    }

    fun logout() {
        putMmkvValue("USERID", "")
        userId = ""
        putMmkvValue("sessionKey", "")
        sessionKey = ""
        putMmkvValue("loginTimestamp", "")
        loginTimestamp = ""
        // Needed because setUserDetail(null) below skips persistence.
        putMmkvValue("userDetail", "")
        setUserDetail(null)
        userDetailLiveData.postValue(null)
        UmsAgent.getPersistent(MainApplication.getContext(), "")
        Logz.updateUserId(0)
        SensorManager.logout()
        // Uses setValue, so logout must run on the main thread; nothing here resets the flag to
        // false.
        logoutLiveData.value = true
    }

    /**
     * 保存最后一次的登录手机号码
     */
    fun saveLastLoginPhone(phone: String) {
        lastLoginPhone = phone
        putMmkvValue("lastLoginPhone", phone)
    }

    /**
     * 保存登录信息
     */
    fun saveLoginInfo(userInfo: UserInfo) {
        userId = userInfo.userId
        sessionKey = userInfo.sessionKey
        loginTimestamp = userInfo.loginTimeStamp
        putMmkvValue("USERID", userInfo.userId)
        putMmkvValue("sessionKey", userInfo.sessionKey)
        putMmkvValue("loginTimestamp", userInfo.loginTimeStamp)
        // Drops the previous user's detail; the new detail must be supplied later through
        // setUserDetail.
        setUserDetail(null)
        userDetailLiveData.postValue(null)

        try {
            // A non-numeric id such as "abc" throws here. The session fields above are already
            // saved, but the three tracker ids stay unchanged and only an error is logged.
            val userIdLong: Long = userInfo.userId.toLong()
            UmsAgent.getPersistent(MainApplication.getContext(), userIdLong.toString() + "")
            Logz.updateUserId(userIdLong)
            SensorManager.loginUser(userIdLong)
        } catch (e: Exception) {
            Logger2.errorSelf(this, "saveLoginInfo,e=" + e.message)
        }
    }

    /**
     * postValue lets this be called from any thread; observers get the value later on the main
     * thread.
     */
    fun setUserDetail(userInfoDetail: UserInfoDetail?) {
        userDetail = userInfoDetail
        userDetailLiveData.postValue(userInfoDetail)
        saveUserDetail(userInfoDetail)
    }

}
