package com.quatavo.trackservice;

/**
 * Sent by ordinal inside EventModel; keep the order fixed and append new values.
 */
public enum EventType {
    /**
     * 点击
     */
    Click,
    /**
     * 设置
     */
    Set,
    /**
     * 开始
     */
    Start,
    /**
     * 结束
     */
    End,
    Duration
}
