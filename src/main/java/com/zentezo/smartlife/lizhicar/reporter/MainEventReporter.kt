/*
 * Builds fixed event names and parameter maps for home page events and hands them to
 * AnalyticsTracker.track. The new-user recommendation popup helpers share one title string and go
 * through reportAppClick or reportViewScreen, which add the channel signature as page_business_id.
 */
package com.zentezo.smartlife.lizhicar.reporter

import com.zentezo.smartlife.lizhicar.channel.ChannelManager
import com.zentezo.smartlife.lizhicar.utils.AndroidIdProvider

object MainEventReporter {
    /**
     * The int code becomes page_business_type in reportClose; for example, TIMEOUT sends 1.
     */
    enum class CloseType(var type: Int) {
        TIMEOUT(1),
        CLICK_BTN_CLOSE(2),
        CLICK_EMPTY_CLOSE(3);

        fun value(): Int {
            return type
        }
    }

    fun reportClose(closeType: CloseType) {
        // The close events differ only in pageBusinessType, so the three CloseType codes are what
        // tell them apart.
        reportAppClick(
            "关闭",
            "新用户推荐弹窗",
            "homepage",
            closeType.value()
        )
    }

    /**
     * [EVENT_PUBLIC_VOICE_CONTENT_EXPOSURE]
     *
     * @param radioId: String
     * @param programId: String
     * @param source: String 入口来源
     */
    fun reportVoiceContentExposure(radioId: String, programId: String, source: String) {
        // The map is typed as Map<String, Any>, so none of these values can be null.
        AnalyticsTracker.track(
            "EVENT_PUBLIC_VOICE_CONTENT_EXPOSURE",
            mapOf<String, Any>(
                "radioId" to radioId,
                "programId" to programId,
                "source" to source
            )
        )
    }

    //切换到后台
    fun reportSwitchToBackground(voiceId: String) {
        // The voice id fills the page_business_type slot here, so that field holds an int for
        // close events and a string for these.
        reportAppClick(
            "切换后台",
            "新用户推荐弹窗",
            "homepage",
            voiceId
        )
    }

    //点击播放
    fun reportPlay(voiceId: String) {
        reportAppClick(
            "播放",
            "新用户推荐弹窗",
            "homepage",
            voiceId
        )
    }

    /**
     * 新用户推荐弹窗-页面访问量
     */
    fun reportNewUserRecommendView() {
        reportViewScreen(
            "新用户推荐弹窗",
            "homepage"
        )
    }

    /**
     * EVENT_PUBLIC_VOICE_HOME_SLIDE 滑动页面
     */
    fun reportHomeSlide() {
        AnalyticsTracker.track(
            "EVENT_PUBLIC_VOICE_HOME_SLIDE",
            mapOf(
                "actionType" to "slide"
            )
        )
    }

    //圈点击
    fun reportAppClick(elementName: String, title: String, pageType: String, pageBusinessType: Any) {
        // The backslashes stop Kotlin from reading $ as a string template, so the event name and
        // these keys start with a literal dollar sign.
        AnalyticsTracker.track(
            "\$AppClick", mapOf(
                "\$element_name" to elementName,
                "\$title" to title,
                "page_type" to pageType,
                "page_business_type" to pageBusinessType,
                "page_business_id" to ChannelManager.getChannelSignature()
            )
        )
    }

    fun reportViewScreen(title: String, pageType: String) {
        AnalyticsTracker.track(
            "ViewScreen", mapOf(
                "\$title" to title,
                "page_type" to pageType,
                "page_business_id" to ChannelManager.getChannelSignature()
            )
        )
    }

    /**
     * ======================================公共数据埋点=========================================
     */
    //活跃用户
    fun reportActiveUsers() {
        // A missing Android ID is sent as an empty string rather than null, because a null value
        // would drop the key from the JSON.
        AnalyticsTracker.track(
            "EVENT_ACTIVE_USERS",
            mapOf(
                "androidId" to (AndroidIdProvider.getAndroidId() ?: "")
            )
        )
    }
}
