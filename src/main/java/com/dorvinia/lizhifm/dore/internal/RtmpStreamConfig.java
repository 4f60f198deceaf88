/*
 * Holds the settings of an rtmp push; url starts empty rather than null.
 */
package com.dorvinia.lizhifm.dore.internal;

/**
 * Settings of an rtmp push of the channel's mix.
 */
public class RtmpStreamConfig {
    public String url = "";
    public int sampleRate;
    public int channels;
    public int bitRate;
    public int volIndicateType;
}
