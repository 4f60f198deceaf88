/*
 * Resolves the build's channel once at start and answers every channel-dependent question from it.
 * initChannel reads the APK channel, cuts off any ":id" part and maps the name to a signature. All
 * the is, uses and needs checks then compare that signature, or for one model check the full name,
 * against fixed sets, and getChannelConfig picks the screen preset. Until initChannel runs, the
 * channel is empty and the signature is android, so every check answers as for plain Android.
 * lastNightMode is the only state that changes after start, and only through isThemeChange.
 */
package com.zentezo.smartlife.lizhicar.channel

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import com.meituan.android.walle.WalleChannelReader

/**
 * The build's channel and what it implies. The channel is the one written into the APK (read
 * through Walle, "name" or "name:id"); an APK without one is the plain Android channel, where every
 * car path is off. Each channel has a signature (geely, hw_harmony, weima, gq, lixiang, ...) and a
 * ChannelConfig.
 */
object ChannelManager {

    const val SIGNATURE_ANDROID = "android"
    private const val GEELY = "geely"
    private const val HW_HARMONY = "hw_harmony"
    private const val WEIMA = "weima"
    private const val GQ = "gq"
    private const val LIXIANG = "lixiang"
    private const val XP_P7 = "xp_p7"
    private const val XP_G3 = "xp_g3"
    private const val TIANJI_ME5 = "tianji_me5"
    private const val PLATFORM_TYPE3 = "platform_type3"

    /** Channels whose screen is portrait. */
    private val portraitChannels = setOf(LIXIANG)

    private val defaultConfig = ChannelConfig(SIGNATURE_ANDROID, SIGNATURE_ANDROID, "", "", 40, 40, 1920, 720)

    /** Screen presets of the car channels, in dp. */
    private val configs = mapOf(
        GEELY to ChannelConfig(GEELY, GEELY, "", "", 40, 40, 1920, 720),
        HW_HARMONY to ChannelConfig(HW_HARMONY, HW_HARMONY, "", "", 40, 40, 1920, 1080),
        WEIMA to ChannelConfig(WEIMA, WEIMA, "", "", 40, 40, 1920, 720),
        GQ to ChannelConfig(GQ, GQ, "", "", 40, 40, 1920, 720),
        LIXIANG to ChannelConfig(LIXIANG, LIXIANG, "", "", 40, 40, 1920, 1920),
        XP_P7 to ChannelConfig(XP_P7, XP_P7, "", "", 40, 40, 1920, 1080),
        XP_G3 to ChannelConfig(XP_G3, XP_G3, "", "", 40, 40, 1920, 1080),
        TIANJI_ME5 to ChannelConfig(TIANJI_ME5, TIANJI_ME5, "", "", 40, 40, 1920, 720),
        PLATFORM_TYPE3 to ChannelConfig(PLATFORM_TYPE3, PLATFORM_TYPE3, "", "", 40, 40, 1920, 720)
    )

    /** The channel as written in the APK, e.g. "gq_am8"; "" for the plain Android channel. */
    private var channel = ""

    /** The channel's family: its name up to a known signature ("gq_am8" is "gq"). */
    private var signature = SIGNATURE_ANDROID

    /** The night bits of the last configuration seen, to tell a theme switch from other changes. */
    private var lastNightMode = Configuration.UI_MODE_NIGHT_UNDEFINED

    /**
     * Reads the channel, then calls back on the main thread, after the caller's own start steps.
     */
    @JvmStatic
    fun initChannel(context: Context, callback: () -> Unit) {
        // Walle returns null when the APK carries no channel, and orEmpty turns that into a name
        // that matches no signature. For "name:id" only "name" is kept.
        setChannel(WalleChannelReader.getChannel(context.applicationContext).orEmpty().substringBefore(':'))
        // Recording the current night bits here makes the first isThemeChange compare against the
        // theme the app started in.
        lastNightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Posting instead of calling directly delays the callback until the main thread finishes
        // its current work, even when initChannel already runs on that thread.
        Handler(Looper.getMainLooper()).post { callback() }
    }

    private fun setChannel(name: String) {
        channel = name
        // Keys are tried in declaration order. A name matches a key when it equals the key or
        // starts with the key plus an underscore, so "foo" or "foo_bar" with no listed key falls
        // back to SIGNATURE_ANDROID.
        signature = configs.keys.firstOrNull { name == it || name.startsWith(it + "_") } ?: SIGNATURE_ANDROID
    }

    @JvmStatic
    fun getChannel(): String = channel

    @JvmStatic
    fun getChannelSignature(): String = signature

    /**
     * The signature is always either a configs key or SIGNATURE_ANDROID, so the default preset is
     * reached only on plain Android.
     */
    @JvmStatic
    fun getChannelConfig(): ChannelConfig = configs[signature] ?: defaultConfig

    // the channel families

    @JvmStatic
    fun isGeely() = signature == GEELY

    @JvmStatic
    fun isNotGeely() = !isGeely()

    @JvmStatic
    fun isHwHarmony() = signature == HW_HARMONY

    @JvmStatic
    fun isWeima() = signature == WEIMA

    @JvmStatic
    fun isGq() = signature == GQ

    /**
     * This compares the whole channel name, not the signature, so any suffix after the model makes
     * it false.
     */
    @JvmStatic
    fun isGqA60() = channel == "gq_a60"

    @JvmStatic
    fun isLixiang() = signature == LIXIANG

    @JvmStatic
    fun isXpP7() = signature == XP_P7

    @JvmStatic
    fun isXpG3() = signature == XP_G3

    @JvmStatic
    fun isTianjiMe5() = signature == TIANJI_ME5

    @JvmStatic
    fun isXpG3OrTianji() = isXpG3() || isTianjiMe5()

    @JvmStatic
    fun isPlatformType3() = signature == PLATFORM_TYPE3

    /** Any car channel, as opposed to plain Android. */
    @JvmStatic
    fun isVendorChannel() = signature != SIGNATURE_ANDROID

    // screen and AutoSize

    @JvmStatic
    fun isPortraitScreen() = signature in portraitChannels

    /**
     * isNarrowScreen and the width-based aliases below all reduce to membership in
     * portraitChannels, so adding a portrait channel there changes all of them together.
     */
    @JvmStatic
    fun isNarrowScreen() = isPortraitScreen()

    /**
     * Every channel except the isHwHarmony one gets AutoSize, and supportsAutoSize and
     * isDensityConvertChannel return this same answer.
     */
    @JvmStatic
    fun isSupportAutoSize() = !isHwHarmony()

    @JvmStatic
    fun supportsAutoSize() = isSupportAutoSize()

    /**
     * This is independent of isSupportAutoSize, which stays true for this channel as well.
     */
    @JvmStatic
    fun isAutoSizeExcluded() = isLixiang()

    /** AutoSize scales on the design width on portrait screens, on the design height elsewhere. */
    @JvmStatic
    fun isBaseOnWidth() = isPortraitScreen()

    @JvmStatic
    fun isScreenBaseOnWidth() = isBaseOnWidth()

    @JvmStatic
    fun isWidthBasedChannel() = isBaseOnWidth()

    @JvmStatic
    fun isDensityConvertChannel() = isSupportAutoSize()

    @JvmStatic
    fun isDisabledByDefault() = isGq()

    @JvmStatic
    fun isEnabledByDefault() = !isDisabledByDefault()

    /**
     * This is true exactly when isVendorChannel is true, because the signature is either a configs
     * key or SIGNATURE_ANDROID. isDefaultScreenModel is the reverse.
     */
    @JvmStatic
    fun hasPresetScreen() = configs.containsKey(signature)

    @JvmStatic
    fun isDefaultScreenModel() = !isVendorChannel()

    @JvmStatic
    fun forcesPresetScreen() = isLixiang()

    /** The AutoSize design size in dp on the side it scales on. */
    @JvmStatic
    fun getPanelHeight(): Float = getChannelConfig().let {
        // Portrait channels scale on the preset's width and all others on its height. On plain
        // Android this reads the default preset.
        if (isBaseOnWidth()) it.screenWidth.toFloat() else it.screenHeight.toFloat()
    }

    @JvmStatic
    fun isHideSystemBar() = isWeima() || isGq()

    @JvmStatic
    fun isImmersiveMode() = isHideSystemBar()

    @JvmStatic
    fun isFullScreenChannel() = isWeima() || isLixiang()

    @JvmStatic
    fun isLegacyFullScreenChannel() = false

    @JvmStatic
    fun isLiteChannel() = isPlatformType3()

    // dialogs, toasts and themes

    @JvmStatic
    fun isCustomDialogChannel() = isWeima()

    @JvmStatic
    fun useSystemAlertDialog() = isWeima() || isGq() || isLixiang()

    @JvmStatic
    fun isCenterDialogChannel() = isLixiang() || isHwHarmony()

    @JvmStatic
    fun isCustomChannel() = isWeima()

    @JvmStatic
    fun isCustomStyleChannel() = isHwHarmony()

    @JvmStatic
    fun isSpecialChannel() = isGq()

    @JvmStatic
    fun isHighlightChannel() = isGq()

    @JvmStatic
    fun isDialogAnimDisabled() = isWeima() || isGq()

    @JvmStatic
    fun isNoAnimChannel() = isDialogAnimDisabled()

    @JvmStatic
    fun isMiniPlayerChannel() = !isLixiang()

    @JvmStatic
    fun isSingleCoverStyle() = isLixiang()

    @JvmStatic
    fun isRotateCoverChannel() = !isLixiang()

    /**
     * True on plain Android and on the portrait channel only, so the other car channels get no
     * blurred background.
     */
    @JvmStatic
    fun isSupportBlurBg() = !isVendorChannel() || isLixiang()

    @JvmStatic
    fun usesFixedTextSize() = isGq()

    @JvmStatic
    fun usesWhiteTextTheme() = isXpP7()

    @JvmStatic
    fun isThemeLimitedChannel() = isXpP7()

    /** Whether a configuration change switched between day and night, on a channel that follows the system theme. */
    @JvmStatic
    fun isThemeChange(newConfig: Configuration): Boolean {
        // Only the night bits are compared, so a change of orientation or locale within the same
        // theme leaves switched false.
        val nightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val switched = nightMode != lastNightMode
        // The stored mode is updated on every call and on every channel, so it follows the system
        // even where the result is always false. A second call for the same configuration returns
        // false.
        lastNightMode = nightMode
        // Example: with the last mode UI_MODE_NIGHT_NO and the new one UI_MODE_NIGHT_YES, switched
        // is true, and the result is true only on the two channels that follow the system theme.
        return (isXpP7() || isTianjiMe5()) && switched
    }

    // features

    @JvmStatic
    fun isSpeedEnabled() = !isWeima()

    @JvmStatic
    fun isCountDownDisabled() = isGq()

    @JvmStatic
    fun isLiveInteractionEnabled() = !isGq()

    @JvmStatic
    fun isSeatControlEnabled() = isLiveInteractionEnabled()

    @JvmStatic
    fun isDriveModeSupported() = isVendorChannel()

    @JvmStatic
    fun isTrackerEnabled() = isGq()

    @JvmStatic
    fun isPowerModeChannel() = isWeima()

    @JvmStatic
    fun isLowMemoryChannel() = isWeima() || isGq()

    @JvmStatic
    fun isThirdPartDevice() = isPlatformType3()

    @JvmStatic
    fun needInternetCapability() = !isVendorChannel()

    @JvmStatic
    fun supportsIntelligenceApi() = isHwHarmony()

    // audio

    @JvmStatic
    fun prefersNativePlayer() = isWeima() || isHwHarmony()

    @JvmStatic
    fun needsMusicAudioAttributes() = isVendorChannel()

    @JvmStatic
    fun needsCarAudioFocus() = isLixiang() || isWeima()

    @JvmStatic
    fun isFocusRestoreChannel() = isGeely()
}
