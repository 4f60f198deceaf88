/*
 * MainActivityViewModel2 holds the version-check state for the main screen. The activity flips
 * privacyAgreed so that loadVersionInfo runs only once; loadVersionInfo fetches through
 * ListRepository and stores the result, or null on failure, in versionInfo. Construction queues a
 * one-time idle task that starts performance monitoring, and onCleared stops it.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import android.os.Build
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.Version
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import com.zentezo.smartlife.lizhicar.network.api2.ListRepository
import com.zentezo.smartlife.lizhicar.startup.StartUpManager

class MainActivityViewModel2 : BaseViewModel<LizhiRepository>() {
    var privacyAgreed: Boolean = false

    private val listRepository: ListRepository by lazy { ListRepository() }

    val versionInfo: MutableLiveData<Version> = MutableLiveData()

    init {
        // MessageQueue is reached through Looper.getQueue, which exists only from API 23, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 主线程空闲时启动性能监控
            Looper.getMainLooper().queue.addIdleHandler { StartUpManager.startPerformanceMonitor();false }
        }
    }


    override fun onCleared() {
        super.onCleared()
        StartUpManager.stopPerformanceMonitor()
    }


   fun loadVersionInfo() {
       quickLaunch<Version>{
           onSuccess {
               Logger2.infoSelf(this, "获取版本信息成功$it")
               versionInfo.value = it
           }
           onFail {
               Logger2.infoSelf(this, "获取版本信息失败$it")
               // Setting null on failure still notifies observers, and they then treat the result
               // as no update needed.
               versionInfo.value = null
           }
           request {
               listRepository.getVersionInfo2()
           }
       }
   }
}
