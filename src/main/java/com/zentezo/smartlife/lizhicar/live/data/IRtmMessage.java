package com.zentezo.smartlife.lizhicar.live.data;

/**
 * Description: 消息体.
 */
public interface IRtmMessage {
}
