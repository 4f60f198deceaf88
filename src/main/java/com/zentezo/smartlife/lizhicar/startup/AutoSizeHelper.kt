/*
 * Works out the design screen size in dp for the current channel and configures the AutoSize
 * library singleton with it. init starts from 1920×720 and lets channel presets override that. It
 * stores the result in the read-only size properties, then installs either a strategy that cancels
 * adaptation or a logging listener, and finally pushes the design size and width/height basis. The
 * size properties stay 0 until init has run, and updateScreenConfig reads them, so they must be
 * assigned first.
 */
package com.zentezo.smartlife.lizhicar.startup

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.ext.Logger2
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.onAdaptListener

object AutoSizeHelper {

    /**
     * 以dp为单位的屏幕宽度
     */
    var screenWidthDp: Int = 0
        private set

    /**
     * 以dp为单位的屏幕高度
     */
    var screenHeightDp: Int = 0
        private set

    /**
     * Nothing in this object assigns this property, so it keeps its portrait default.
     */
    var orientation = Configuration.ORIENTATION_PORTRAIT
        private set

    fun init(context: Application) {
        val config = context.resources.configuration
        // Used only in the log line below; it does not affect the chosen size.
        val isVertical = config.orientation == Configuration.ORIENTATION_PORTRAIT

        // Example: a default-model channel whose preset is not forced keeps 1920×720.
        var screenWidthInDp = 1920//渠道预配置
        var screenHeightInDp = 720//渠道预配置

        // A preset applies only to a non-default screen model that actually has one.
        if (!ChannelManager.isDefaultScreenModel() && ChannelManager.hasPresetScreen()) {
            screenWidthInDp = ChannelManager.getChannelConfig().screenWidth
            screenHeightInDp = ChannelManager.getChannelConfig().screenHeight
        }
        // A forced preset wins regardless of the screen model, overwriting any value set above.
        if (ChannelManager.forcesPresetScreen()) {
            screenWidthInDp = ChannelManager.getChannelConfig().screenWidth
            screenHeightInDp = ChannelManager.getChannelConfig().screenHeight
        }
        Logger2.info(
            "MainAutoSizeConfig",
            "isVertical=$isVertical,screenWidth=${screenWidthInDp},screenHeight=${screenHeightInDp}"
        )

        screenWidthDp = screenWidthInDp
        screenHeightDp = screenHeightInDp

        // Runs after the fields are set because updateScreenConfig copies them into
        // AutoSizeConfig.
        applyAutoSizeConfig()
        updateScreenConfig()
    }

    fun onConfigChanged(screenWidth: Int, screenHeight: Int) {
    }

    private fun applyAutoSizeConfig() {
        // For unsupported channels, the strategy cancels adaptation on every activity, and the
        // early return keeps the logging listener from being installed.
        if (!ChannelManager.isSupportAutoSize()) {
            AutoSizeConfig.getInstance().setAutoAdaptStrategy { target, activity ->
                cancelAdapt(
                    target,
                    activity
                )
            }
            return
        }

        AutoSizeConfig.getInstance().setOnAdaptListener(AutoSizeAdaptListener())
    }

    private fun cancelAdapt(target: Any, activity: Activity) {
        AutoSize.cancelAdapt(activity)
        Logger2.debug("MainAutoSizeConfig", "applyAdapt ignore, is not SupportAutoSize")
    }

    private fun updateScreenConfig() {
        val autoSizeConfig = AutoSizeConfig.getInstance()
        autoSizeConfig.setDesignWidthInDp(screenWidthDp)
        autoSizeConfig.setDesignHeightInDp(screenHeightDp)
        // When true, AutoSize derives density from the design width, otherwise from the design
        // height.
        autoSizeConfig.setBaseOnWidth(ChannelManager.isBaseOnWidth())
        Logger2.info(
            "MainAutoSizeConfig",
            "updateScreenWithHeight,screenWidthInDp=$screenWidthDp,screenHightInDp=$screenHeightDp,ChannelUtil.isBaseOnWidth()=${ChannelManager.isBaseOnWidth()}"
        )
    }

    /**
     * Only logs before adaptation, reading the current size properties at that moment.
     */
    class AutoSizeAdaptListener : onAdaptListener {
        override fun onAdaptBefore(target: Any, activity: Activity) {
            Logger2.info(
                "MainAutoSizeConfig",
                "onAdaptBefore,screenWidthInDp=$screenWidthDp,screenHightInDp=$screenHeightDp"
            )
        }

        override fun onAdaptAfter(target: Any, activity: Activity) {
        }
    }
}
