package com.dorvinia.lizhifm.liveinteractive;

/**
 * Constants of the interactive engine.
 */
public class LiveInteractiveConstant {
    /**
     * 播放引擎的状态
     */

    public enum PlayerStatus {
        /**
         * 播放停止
         */
        STATE_IDLE,
        /**
         * 播放暂停
         */
        STATE_INTERRUPT,
        /**
         * 正常
         */
        STATE_NORMAL,
    }

    /**
     * 音效预设
     */

    public enum SoundConsoleType {
        /**
         * none
         */
        SOUND_CONSOLE_NONE,
        /**
         * default
         */
        SOUND_CONSOLE_DEFAULT,
        /**
         * KTV
         */
        SOUND_CONSOLE_KTV,
        /**
         * 演唱会
         */
        SOUND_CONSOLE_CONCERT,
        /**
         * 小黄人
         */
        SOUND_CONSOLE_MINION,
        /**
         * 暖妹
         */
        SOUND_CONSOLE_WARM_FEMALE_VOICE,
    }
}
