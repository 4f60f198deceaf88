/*
 * A plain mutable holder that AudioEngine fills for each speaker it reports.
 */
package com.dorvinia.lizhifm.audio;

/**
 * The volume of one speaker; uid 0 is the local user. volume runs from 0 to 255.
 */
public class AudioSpeakerInfo {
    public long uid;
    public int volume;
}
