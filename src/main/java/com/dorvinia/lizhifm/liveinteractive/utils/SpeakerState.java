/*
 * One speaking report: a user id and its speaking state.
 */
package com.dorvinia.lizhifm.liveinteractive.utils;

/**
 * Whether one user in the room is speaking: state 1 speaking, 0 silent.
 */
public class SpeakerState {
    public long uid;
    public int state;
}
