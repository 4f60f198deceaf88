/*
 * Builds the user-center list rows and fetches the total listening time, publishing both through
 * LiveData for the UI to observe. loadMenuItems chooses a header row from the login state and then
 * appends five fixed entries. queryTotalListenTime runs a repository request through quickLaunch
 * and posts a network error event on failure. onCleared drops any pending handler messages.
 */
package com.zentezo.smartlife.lizhicar.ui.mine

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.LoginManager
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.ListenTimeVo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.manager.EventPoster
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class UserCenterVM : BaseViewModel<LizhiRepository>() {
    var listenTime = MutableLiveData<ListenTimeVo>()
        private set
    private val handler = Handler()
    val menuItems = MutableLiveData<List<MineTag>>()

    fun loadMenuItems() {
        val menuItems = mutableListOf<MineTag>()
        if(LoginManager.isLoggedIn) {
            // When logged in but no user detail is available, the same placeholder header as the
            // logged-out branch is used.
            if(LoginManager.loadUserDetail() == null) {
                Logger2.warnSelf(this,"login yet but userInfo is null,please check it!")
                //默认用户
                val defaultUserHeader  = MineTag(2,userName = "登录发现精彩", userId = "同步收听历史")
                menuItems.add(defaultUserHeader)
            }

            val userInfoBean = LoginManager.loadUserDetail()
            userInfoBean?.let {
                // The shown id is the band value prefixed with FM, so band 123 gives FM123.
                val userHeader  = MineTag(2,avatarUrl = it.portrait, userId = "FM${it.band}" ,userName = it.name)
                menuItems.add(userHeader)
            }
        }else{
            //默认用户
            val defaultUserHeader  = MineTag(2,userName = "登录发现精彩", userId = "同步收听历史")
            menuItems.add(defaultUserHeader)
        }

        // These entries keep the default tagType 1, so their itemType differs from the type-2
        // header.
        menuItems.add(MineTag(tagName = "最近收听",tagIcon = "\ue912"))
        menuItems.add(MineTag(tagName = "我的订阅",tagIcon = "\ue954"))
        menuItems.add(MineTag(tagName = "我的预约",tagIcon = "\ue94a"))
        menuItems.add(MineTag(tagName = "我的收藏",tagIcon = "\ue92b"))
        menuItems.add(MineTag(tagName = "关于我们",tagIcon = "\ue905"))
        this.menuItems.value = menuItems
    }

    fun queryTotalListenTime() {
        //获取听了多长时间
        quickLaunch<ListenTimeVo> {
            onSuccess {
                Logger2.infoSelf(this,"queryTotalListenTime onSuccess $it")

                // A null success value leaves the previous listenTime untouched.
                it?.let {
                    listenTime.value = it
                }
            }
            onFail {
                Logger2.errorSelf(this,"queryTotalListenTime,e=$it")
                EventPoster.postNetworkError(tag = "USER_CENTER")
            }
            request {
                mRepository.getListenTime()
            }
        }


    }

    override fun onCleared() {
        super.onCleared()


        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }
}
