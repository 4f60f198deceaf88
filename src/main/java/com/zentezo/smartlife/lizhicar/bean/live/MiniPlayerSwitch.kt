/*
 * Carries an audioPlayer flag plus optional LiveData, which defaults to null.
 */
package com.zentezo.smartlife.lizhicar.bean.live

data class MiniPlayerSwitch(val audioPlayer: Boolean, val liveData: LiveData? = null)
