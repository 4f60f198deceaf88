package com.quatavo.trackservice;

/**
 * Sent by ordinal inside EventModel; keep the order fixed and append new values.
 */
public enum EventSource {
    /**
     * 点击屏幕
     */
    Screen,
    /**
     * 语音
     */
    Voice,
    /**
     * PUI旋钮,确认键
     */
    PUI,
    /**
     * 中控屏,手机,Emissary等
     */
    iControl,
    /**
     * 侧边栏,下拉菜单,指令后退面板关闭(小屏)
     */
    Side,
    /**
     * 未指定
     */
    LastMode,
    /**
     * 未知
     */
    UnKnown,
}
