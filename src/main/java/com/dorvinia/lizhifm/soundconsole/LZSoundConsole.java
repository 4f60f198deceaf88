/*
 * Only the type enum is held here, with the presets Default and Sweet.
 */
package com.dorvinia.lizhifm.soundconsole;

/**
 * Sound console presets for the voice.
 */
public class LZSoundConsole {

    public enum LZSoundConsoleType {
        Default,
        Sweet
    }
}
