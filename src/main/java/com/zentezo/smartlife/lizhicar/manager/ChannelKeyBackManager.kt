/*
 * Picks one key-back implementation from the build channel during init and forwards both calls to
 * it. init must run before requestPlay; until then, or on a channel that matches neither check,
 * requestPlay does nothing.
 */
package com.zentezo.smartlife.lizhicar.manager

import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2

/**
 * 根据渠道包使用对应的 KeyBackManager
 */
object ChannelKeyBackManager : IChannelKeyBackManager {

    private var current: IChannelKeyBackManager? = null

    override fun requestPlay() {
        current?.requestPlay()
    }

    override fun init(callback: (keyCode: Int) -> Unit) {
        // The Gq check runs first, so it wins if both checks were true.
        current = when {
            ChannelManager.isGq() -> {
                VehicleKeyBackManager
            }
            ChannelManager.isGeely() -> {
                GeelyKeyBackManager
            }
            else -> null
        }
        // On any other channel current stays null, so the callback is never registered and the log
        // shows null.
        current?.init(callback)
        Logger2.infoSelf(this, "ChannelKeyBackManager->init,channelKeyBackManager=$current")
    }
}
