/*
 * Forwards each play request to ChannelKeyBackManager.requestPlay, with no channel check of its
 * own.
 */
package com.zentezo.smartlife.lizhicar.manager

/**
 * 开始播放时向车机申请播放权（吉利 MediaCenter 需要）
 */
object PlayRequestManager {

    fun requestPlay() {
        ChannelKeyBackManager.requestPlay()
    }
}
