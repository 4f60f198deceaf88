/*
 * Exposes playback and content commands as static calls, each of which broadcasts an intent with
 * one fixed action to whatever receivers match. Every intent carries an action type, playback
 * control or function, plus a key code. Transport commands use KeyEvent media key codes and
 * function commands use numeric codes, while fastForward, rewind and setSpeed add a value extra.
 * Nothing is returned, so callers learn neither whether a receiver exists nor whether the command
 * ran.
 */
package com.zentezo.smartlife.sdk.voice

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.KeyEvent

/**
 * 语音控制器
 */
object VoiceController {

/**
 * Used only for Log.d; it is never sent in an intent.
 */
private val TAG = "LiZhiVoiceController"

/**
 * 播放、暂停
 */
@JvmStatic fun playPause(context: Context) {
    // @JvmStatic lets Java call these as VoiceController.playPause(context) and so on.
    Log.d(TAG, "playPause")
    // The action is the same in every method here, so commands are told apart only by the type and
    // key-code extras.
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_PLAY_CONTROL")
        putExtra("LIZHI_KEY_CODE", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
    })
}

/**
 * 播放
 */
@JvmStatic fun play(context: Context) {
    Log.d(TAG, "play")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_PLAY_CONTROL")
        // KEYCODE_MEDIA_PLAY and KEYCODE_MEDIA_PAUSE name a definite state, unlike the play/pause
        // toggle above.
        putExtra("LIZHI_KEY_CODE", KeyEvent.KEYCODE_MEDIA_PLAY)
    })
}

/**
 * 暂停
 */
@JvmStatic fun pause(context: Context) {
    Log.d(TAG, "pause")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_PLAY_CONTROL")
        putExtra("LIZHI_KEY_CODE", KeyEvent.KEYCODE_MEDIA_PAUSE)
    })
}

/**
 * 前进Xs
 */
@JvmStatic fun fastForward(context: Context, seconds: Int) {
    Log.d(TAG, "fastForward: seconds=$seconds")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_PLAY_CONTROL")
        putExtra("LIZHI_KEY_CODE", KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        // seconds travels unchanged as an Int extra, so fastForward(context, 15) sends the
        // fast-forward key code with value 15. No range check is made, so zero or negative values
        // pass straight through.
        putExtra("LIZHI_VALUE", seconds)
    })
}

/**
 * 后退Xs
 */
@JvmStatic fun rewind(context: Context, seconds: Int) {
    Log.d(TAG, "rewind: seconds=$seconds")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_PLAY_CONTROL")
        putExtra("LIZHI_KEY_CODE", KeyEvent.KEYCODE_MEDIA_REWIND)
        // The count is sent as given, not negated; direction comes only from the key code.
        putExtra("LIZHI_VALUE", seconds)
    })
}

/**
 * 播放上一条
 */
@JvmStatic fun previous(context: Context) {
    Log.d(TAG, "previous")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_PLAY_CONTROL")
        putExtra("LIZHI_KEY_CODE", KeyEvent.KEYCODE_MEDIA_PREVIOUS)
    })
}

/**
 * 播放下一条
 */
@JvmStatic fun next(context: Context) {
    Log.d(TAG, "next")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_PLAY_CONTROL")
        putExtra("LIZHI_KEY_CODE", KeyEvent.KEYCODE_MEDIA_NEXT)
    })
}

/**
 * 设置倍数
 * [speed] 倍数
 */
@JvmStatic fun setSpeed(context: Context, speed: Float) {
    Log.d(TAG, "setSpeed：speed = $speed")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        // speed is put as a Float extra, so it must be read back as a float; setSpeed(context,
        // 1.5f) sends code 1001 with 1.5.
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        putExtra("LIZHI_KEY_CODE", 1001)
        putExtra("LIZHI_VALUE", speed)
    })
}

/**
 * 播放收藏列表
 */
@JvmStatic fun playCollectList(context: Context) {
    Log.d(TAG, "playCollectList()")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        // From here on each method sends only the function type and a numeric code, with no value
        // extra. Each of 1000 to 1009 is used by exactly one method here, so a code maps back to
        // one command.
        putExtra("LIZHI_KEY_CODE", 1005)
    })
}

/**
 * 播放订阅列表
 */
@JvmStatic fun playSubscribeList(context: Context) {
    Log.d(TAG, "playSubscribeList()")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        putExtra("LIZHI_KEY_CODE", 1004)
    })
}

/**
 * 订阅当前电台
 */
@JvmStatic fun subscribeProgram(context: Context) {
    Log.d(TAG, "subscribeProgram()")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        // Subscribing and unsubscribing use separate codes rather than one code with a flag, so
        // each call states its intent outright.
        putExtra("LIZHI_KEY_CODE", 1006)
    })
}

/**
 * 取消订阅主播
 */
@JvmStatic fun unSubscribeAnchor(context: Context) {
    Log.d(TAG, "unSubscribeAnchor()")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        putExtra("LIZHI_KEY_CODE", 1007)
    })
}

/**
 *收藏节目
 */
@JvmStatic fun collectProgram(context: Context) {
    Log.d(TAG, "collectProgram()")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        // Collecting and cancelling are likewise separate codes, 1008 and 1009, so repeating
        // collectProgram sends the same request again rather than toggling.
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        putExtra("LIZHI_KEY_CODE", 1008)
    })
}

/**
 * 取消收藏节目
 */
@JvmStatic fun cancelCollectProgram(context: Context) {
    Log.d(TAG, "cancelCollectProgram()")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        putExtra("LIZHI_KEY_CODE", 1009)
    })
}

/**
 *重新播放节目
 */
@JvmStatic fun rePlay(context: Context) {
    Log.d(TAG, "rePlay()")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        putExtra("LIZHI_KEY_CODE", 1000)
    })
}

/**
 * 进入直播间
 */
@JvmStatic fun enterLive(context: Context) {
    Log.d(TAG, "enterLive()")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        // Entering and leaving live are the pair 1002 and 1003, both sent without any id extra.
        putExtra("LIZHI_KEY_CODE", 1002)
    })
}

/**
 * 退出直播间
 */
@JvmStatic fun leaveLive(context: Context) {
    Log.d(TAG, "leaveLive()")
    context.sendBroadcast(Intent("com.zentezo.smartlife.lzbk.car.VoiceControlReceiver").apply {
        putExtra("LIZHI_ACTION_TYPE", "LIZHI_ACTION_TYPE_FUNCTION")
        putExtra("LIZHI_KEY_CODE", 1003)
    })
}
}
