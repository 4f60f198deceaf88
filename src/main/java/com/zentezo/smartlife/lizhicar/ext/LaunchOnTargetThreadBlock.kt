package com.zentezo.smartlife.lizhicar.ext

// Invokes the optional block, as the coroutine started by launchOnTargetThread does.
internal inline fun launchOnTargetThreadBlock(noinline block: (() -> Unit)?) = block?.invoke()
