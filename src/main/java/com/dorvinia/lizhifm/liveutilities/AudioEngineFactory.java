/*
 * Loads the audio native library and makes engines. createEngine always returns a new AudioEngine
 * whatever the type is, and only writes that type into the static engineType, so the field holds
 * the last type asked for, or 0 before any call.
 */
package com.dorvinia.lizhifm.liveutilities;

import com.dorvinia.lizhifm.audio.AudioEngine;
import com.dorvinia.lizhifm.sdk.platformtools.LibraryLoader;

/**
 * Loads the audio libraries and remembers which engine type is in use.
 */
public class AudioEngineFactory {
    public static int engineType = 0;

    public static void loadLibraries() {
        LibraryLoader.loadLibrary("apm-rtmpdump");
    }

    /**
     * Every engine type runs on the Dore voice engine.
     */
    public static AudioEngine createEngine(int type) {
        engineType = type;
        return new AudioEngine();
    }
}
