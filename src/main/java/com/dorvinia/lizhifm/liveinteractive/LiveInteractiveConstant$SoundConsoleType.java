package com.dorvinia.lizhifm.liveinteractive;

/**
 * 音效预设
 */

public enum  LiveInteractiveConstant$SoundConsoleType {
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
