/*
 * Four states for the live button: HANDS_UP, HANDS_UP_ALREADY, SPEAKING, MUTE.
 */
package com.zentezo.smartlife.lizhicar.ui.main2;

public enum LiveButtonStatus {
    HANDS_UP,
    HANDS_UP_ALREADY,
    SPEAKING,
    MUTE

}
