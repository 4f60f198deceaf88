/*
 * Picks the process-wide AppCompat night mode from the device's theme source, so every path ends
 * in AppCompatDelegate.setDefaultNightMode and the last caller wins. updateDayNightTheme forces
 * night mode when ChannelManager.isXpP7() is false. Otherwise it probes UiModeManager by
 * reflection and asks ThemeManager.isNightMode, falling back to the stored MMKV "theme" value when
 * that throws. updateXiaoPengNightMode repeats the same probe with no channel check. applyUiMode
 * maps a Configuration uiMode onto the night mode, but only on the ChannelManager.isTianjiMe5()
 * channel.
 */
package com.zentezo.smartlife.lizhicar.startup

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.zentezo.smartlife.lizhicar.MainApplication
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.ext.getMmkvValue

class DayNightThemeConfig {
    fun updateDayNightTheme() {
        // Monotonic clock in milliseconds, used only for the elapsed-time log at the end.
        val time = System.nanoTime() / 1000000
        val context = MainApplication.getContext()
        var mUiModeManager: UiModeManager? =
            context?.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
        if (!ChannelManager.isXpP7()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            Logger2.infoSelf(this, "is not XiaoPengP7 Device,nightMode=true")
        } else {
            var nightMode: Boolean
            try {
                // getDeclaredField throws NoSuchFieldException when the platform class lacks this
                // field, so control jumps to the catch before ThemeManager is called; an exception
                // from isNightMode lands there too.
                Class.forName("android.app.UiModeManager").getDeclaredField("THEME_ANIMATION_INTERVAL")
                nightMode = com.xiaopeng.libtheme.ThemeManager.isNightMode(MainApplication.getContext())
            } catch (e: Exception) {
                // A missing "theme" value counts as MODE_NIGHT_YES. Any other stored value, for
                // example MODE_NIGHT_NO (1) or MODE_NIGHT_AUTO (0), makes nightMode false and
                // selects day mode.
                val defaultNightMode = getMmkvValue("theme", UiModeManager.MODE_NIGHT_YES)
                Logger2.errorSelf(
                    this,
                    "android.app.UiModeManager 没有 THEME_ANIMATION_INTERVAL 这个字段，非小鹏设备,defaultNightMode=${defaultNightMode}"
                )
                nightMode = defaultNightMode == UiModeManager.MODE_NIGHT_YES
            }
            Logger2.infoSelf(
                this,
                "is XiaoPengP7 Device,nightMode=${nightMode},mUiModeManager=${mUiModeManager}"
            )
            // if yes 黑色
            if (nightMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
        Logger2.infoSelf(this, "DayNightThemeConfig const :${System.nanoTime() / 1000000 - time} ms")
    }

    companion object {
        /**
         * Same probe and fallback as updateDayNightTheme, but without the channel check, so on any
         * channel it can switch the app to day mode.
         */
        fun updateXiaoPengNightMode() {
            var nightMode: Boolean
            try {
                Class.forName("android.app.UiModeManager").getDeclaredField("THEME_ANIMATION_INTERVAL")
                nightMode = com.xiaopeng.libtheme.ThemeManager.isNightMode(MainApplication.getContext())
            } catch (e: Exception) {
                val defaultNightMode = getMmkvValue("theme", UiModeManager.MODE_NIGHT_YES)
                Logger2.errorSelf(
                    this,
                    "android.app.UiModeManager 没有 THEME_ANIMATION_INTERVAL 这个字段，非小鹏设备,defaultNightMode=${defaultNightMode}"
                )
                nightMode = defaultNightMode == UiModeManager.MODE_NIGHT_YES
            }
            Logger2.infoSelf(this, "updateXiaoPengNightMode,nightMode=${nightMode}")

            if (nightMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
        fun applyUiMode(mode:Int){
            // Other channels ignore the uiMode completely and keep whatever night mode was last
            // set.
            if (ChannelManager.isTianjiMe5()) {//天际用uimode来比对
                // The mask keeps only the night bits; e.g. uiMode 0x21 (night 0x20 plus normal
                // type 0x01) gives 0x20, which selects night. UI_MODE_NIGHT_UNDEFINED (0) matches
                // neither branch and changes nothing.
                when (mode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        Logger2.infoSelf(this@Companion, "UI_MODE_NIGHT_NO")
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        Logger2.infoSelf(this@Companion, "UI_MODE_NIGHT_YES")
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    }
                }
            }
        }

    }
}
