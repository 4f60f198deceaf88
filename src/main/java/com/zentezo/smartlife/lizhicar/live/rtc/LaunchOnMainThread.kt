/*
 * Calls the block inline and returns after it finishes, with no queuing or thread switch.
 */
package com.zentezo.smartlife.lizhicar.live.rtc

// 执行回调，所在线程由调用方决定
internal fun launchOnMainThread(execute: () -> Unit){
    execute()
}
