/*
 * Contract wrapping audio focus, headset detection and stream volume control. Focus requests take
 * a stream type, an optional duration hint and an Android AudioManager focus listener, and return
 * an AudioFocusRequestResult; abandoning takes the stream type, optionally with an id. Volume and
 * mute calls also take device types.
 */
package com.prilania.opensdk.protocol.media;

import android.media.AudioManager;

public interface LiAudioManager {

    AudioFocusRequestResult requestAudioFocus(int streamType, int durationHint, AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener);

    AudioFocusRequestResult requestAudioFocus(int streamType, AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener);

    void abandonAudioFocus(int id, int streamType);

    void abandonAudioFocus(int streamType);

    boolean isWiredHeadsetOn();

    boolean isHeadsetOn();

    boolean isStreamMute(int streamType, int deviceTypes);

    int getStreamVolume(int streamType, int deviceTypes);

    void setStreamVolume(int streamType, int deviceTypes, int volume);

    void registerHeadsetObserver(HeadsetObserver observer);

    void unregisterHeadsetObserver(HeadsetObserver observer);

    boolean isBluetoothEarphoneOn();

    public static final int  STREAM_MUSIC_ASSIST = 12;

}
