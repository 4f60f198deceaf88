package com.dorvinia.lizhifm.liveinteractive;

/**
 * 播放引擎的状态
 */

public enum LiveInteractiveConstant$PlayerStatus {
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
