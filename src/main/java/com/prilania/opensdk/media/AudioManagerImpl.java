/*
 * Grants and tracks audio focus per screen on top of the platform's AudioSourceManager, and passes
 * volume, mute and headset queries to AudioManager and HeadsetManager. A screen id is turned into
 * a source number (screen 0 to 9, any other to 21) and, for the music stream, into a stream type.
 * sourceStates records per source whether focus is abandoned (0), granted (2) or transiently lost
 * (4), and focusListeners holds the one listener to notify for that source. requestAudioFocus asks
 * AudioSourceManager only when the cached state is not granted, and onAudioSourceChange, called
 * back by AudioSourceManager, moves the state between granted and lost while informing the
 * listener. init must run before any other method.
 */
package com.prilania.opensdk.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.AudioSourceManager;

import com.prilania.opensdk.LiAutoOpenSDK;
import com.prilania.opensdk.R;
import com.prilania.opensdk.protocol.media.AudioFocusRequestResult;
import com.prilania.opensdk.protocol.media.HeadsetObserver;
import com.prilania.opensdk.protocol.media.LiAudioManager;
import com.prilania.opensdk.utils.LogUtils;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class AudioManagerImpl implements LiAudioManager, AudioSourceManager.OnAudioSourceChangeListener {
    private Context context;
    private AudioManager audioManager;
    /**
     * 音源管理
     */
    private AudioSourceManager audioSourceManager;

    // key:  source
    // value: 0、2、4
    private final Map<Integer, Integer> sourceStates = new ConcurrentHashMap<>(4);

    // key:  source
    // value: listener
    private final Map<Integer, OnAudioFocusChangeListener> focusListeners = new ConcurrentHashMap<>();
    private HeadsetManager headsetManager;

    public void init(Context context) {
        // The stored context is the application context; it supplies the failure reason strings
        // and is handed to HeadsetManager.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioSourceManager = new AudioSourceManager(context);
        this.headsetManager = new HeadsetManager(this.context, this.audioManager);
    }


    @Override
    public void abandonAudioFocus(int streamType) {
        // Uses the app's configured display id as the screen; otherwise the same as the
        // two-argument abandonAudioFocus.
        int screenId = LiAutoOpenSDK.getInstance().getSdkOptions().mAppDisplayId;
        LogUtils.i("LiAudioManager", "abandonAudioFocus streamType:" + streamType + ", screenId:" + screenId);

        int source = resolveSourceForScreen(screenId);
        Integer state = sourceStates.get(source);
        // Null or 0 means nothing is held, so the call returns without touching
        // AudioSourceManager; state 4 (lost) still counts as held and is abandoned.
        if (state == null || state == 0) {
            LogUtils.d("LiAudioManager", "abandonAudioSource " + source + " had abandoned" );
            return;
        }

        // The state is cleared before AudioSourceManager is told, so isFocusGranted already
        // reports false during that call.
        sourceStates.put(source, 0);
        audioSourceManager.abandonAudioSource(resolveSourceForScreen(screenId));

    }

    public boolean isFocusGranted(int source) {
        Integer state = sourceStates.get(source);
        if (state == null) {
            return false;
        } else {
            // Tests bit 2: of the stored values 0, 2 and 4 only 2 passes, e.g. 4 & 2 = 0, so a
            // transiently lost source is not granted.
            return (state & 2) == 2;
        }
    }

    @Override
    public int getStreamVolume(int streamType, int screenId) {
        int type = resolveStreamType(streamType, screenId);
        return audioManager.getStreamVolume(type);
    }

    @Override
    public boolean isBluetoothEarphoneOn() {
        return headsetManager.isBluetoothEarphoneOn();
    }

    @Override
    public boolean isHeadsetOn() {
        return headsetManager.isHeadsetOn();
    }

    @Override
    public boolean isStreamMute(int streamType, int screenId) {
        int type = resolveStreamType(streamType, screenId);
        return audioManager.isStreamMute(type);
    }

    @Override
    public boolean isWiredHeadsetOn() {
        return headsetManager.isWiredHeadsetOn();
    }

    @Override
    public void onAudioSourceChange(int source, int action) {
        LogUtils.i("LiAudioManager", "onAudioSourceChange onSourceChange, source: " + source + ", action: " + action +
                ", mAudioSourceState = " + 0);
        // Changes for a source with no listener are dropped entirely, leaving its cached state as
        // it was.
        OnAudioFocusChangeListener listener = focusListeners.get(source);
        if (listener == null) {
            return;
        }
        // Bit 4 is checked first, so an action carrying both bits, such as 20 (4 | 16), is treated
        // as a loss.
        if ((action & 4) == 4) {
            // 放弃焦点
            // LOSS_TRANSIENT 暂时丢失
            sourceStates.put(source, 4);
            LogUtils.i("LiAudioManager", "notify AUDIOFOCUS_LOSS_TRANSIENT.");
            listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        } else if ((action & 16) == 16) {
            // 获得焦点
            // AUDIOFOCUS_REQUEST_GRANTED
            LogUtils.i("LiAudioManager", "notify AUDIOFOCUS_REQUEST_GRANTED.");
            Integer state = sourceStates.get(source);
            // GAIN is sent only when recovering from the lost state 4; a grant arriving while the
            // state is 0, 2 or absent updates the state silently.
            if (state != null && state == 4) {
                // 之前丢失的状态，现在恢复
                listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
            sourceStates.put(source, 2);
        }
    }

    @Override
    public void registerHeadsetObserver(HeadsetObserver observer) {
        headsetManager.registerObserver(observer);
    }

    @Override
    public AudioFocusRequestResult requestAudioFocus(int streamType, OnAudioFocusChangeListener listener) {
        // Same flow as the three-argument overload, with the screen taken from the SDK's
        // configured display id.
        int screenId = LiAutoOpenSDK.getInstance().getSdkOptions().mAppDisplayId;
        Objects.requireNonNull(listener, "listener");
        AudioFocusRequestResult result;
        int source = resolveSourceForScreen(screenId);
        // The listener replaces any earlier one for this source, even when the request below
        // fails.
        focusListeners.put(source, listener);
        // An already granted source returns code 0 without asking AudioSourceManager again.
        if (isFocusGranted(source)) {
            result = new AudioFocusRequestResult();
            result.setCode(0);
        } else {
            int state = audioSourceManager.requestAudioSource(this, source);
            // The returned state uses the same bit 2 as sourceStates to mark a grant.
            boolean granted = (state & 2) == 2;
            if (granted) {
                sourceStates.put(source, 2);
                result = new AudioFocusRequestResult();
                result.setCode(0);
            } else {
                result = new AudioFocusRequestResult();
                result.setReason(context.getString(R.string.toast_can_not_play));
                // Failure starts as -1; source 8 being active overrides it with -3, and only if 8
                // is not active does an active source 4 give -2, so -3 wins when both are active.
                result.setCode(-1);
                if (audioSourceManager.isSourceActived(8)) {
                    result.setCode(-3);
                    result.setReason(context.getString(R.string.toast_in_voice));
                } else if (audioSourceManager.isSourceActived(4)) {
                    result.setCode(-2);
                    result.setReason(context.getString(R.string.toast_in_call));
                }
            }
        }
        LogUtils.i("LiAudioManager", "requestAudioFocus streamType:" + streamType + ",screenId:" + screenId + ",result:" + result);

        return result;
    }

    @Override
    public void setStreamVolume(int streamType, int volume, int screenId) {
        int type = resolveStreamType(streamType, screenId);
        // Flags 0 requests no volume UI or sound for the change.
        audioManager.setStreamVolume(type, volume, 0);
    }

    @Override
    public void unregisterHeadsetObserver(HeadsetObserver observer) {
        headsetManager.unregisterObserver(observer);
    }

    @Override
    public void abandonAudioFocus(int streamType, int screenId) {
        LogUtils.i("LiAudioManager", "abandonAudioFocus streamType:" + streamType + ", screenId:" + screenId);

        int source = resolveSourceForScreen(screenId);
        Integer state = sourceStates.get(source);
        if (state == null || state == 0) {
            LogUtils.d("LiAudioManager", "abandonAudioSource " + source + " had abandoned" );
            return;
        }

        sourceStates.put(source, 0);
        audioSourceManager.abandonAudioSource(resolveSourceForScreen(screenId));
    }

    @Override
    public AudioFocusRequestResult requestAudioFocus(int streamType, int screenId, OnAudioFocusChangeListener listener) {
        Objects.requireNonNull(listener, "listener");
        AudioFocusRequestResult result;
        int source = resolveSourceForScreen(screenId);
        focusListeners.put(source, listener);
        if (isFocusGranted(source)) {
            result = new AudioFocusRequestResult();
            result.setCode(0);
        } else {
            int state = audioSourceManager.requestAudioSource(this, source);
            boolean granted = (state & 2) == 2;
            if (granted) {
                sourceStates.put(source, 2);
                result = new AudioFocusRequestResult();
                result.setCode(0);
            } else {
                result = new AudioFocusRequestResult();
                result.setReason(context.getString(R.string.toast_can_not_play));
                result.setCode(-1);
                if (audioSourceManager.isSourceActived(8)) {
                    result.setCode(-3);
                    result.setReason(context.getString(R.string.toast_in_voice));
                } else if (audioSourceManager.isSourceActived(4)) {
                    result.setCode(-2);
                    result.setReason(context.getString(R.string.toast_in_call));
                }
            }
        }

        LogUtils.i("LiAudioManager", "requestAudioFocus streamType:" + streamType + ",screenId:" + screenId + ",result:" + result);

        return result;
    }

    private int resolveSourceForScreen(int screenId) {
        // Screen 0 maps to source 9 and every other screen id, including negatives, to 21.
        return screenId == 0 ? 9 : 21;
    }

    private int resolveStreamType(int streamType, int screenId) {
        // Only STREAM_MUSIC is remapped: it stays STREAM_MUSIC on screen 0 and becomes stream type
        // 12 elsewhere; other streams pass through unchanged for any screen.
        if (streamType == AudioManager.STREAM_MUSIC) {
            if (screenId == 0) {
                return AudioManager.STREAM_MUSIC;
            } else {
                return 12;
            }
        } else {
            return streamType;
        }
    }

}
