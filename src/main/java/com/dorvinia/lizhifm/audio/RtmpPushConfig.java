/*
 * Mutable settings that AudioEngine copies field by field into an RtmpStreamConfig before it adds
 * the push.
 */
package com.dorvinia.lizhifm.audio;

/**
 * An rtmp push of the channel's mix.
 */
public class RtmpPushConfig {
    public String url;
    public int sampleRate;
    public int channels;
    public int bitrate;
    public int syncType;
}
