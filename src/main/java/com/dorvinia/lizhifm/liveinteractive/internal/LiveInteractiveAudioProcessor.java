/*
 * Mixes captured voice with a music channel and an effect channel, and plays the stereo music mix
 * through its own thread. Each processAudio call regroups the caller's samples into 1024-sample
 * blocks and runs the voice filters and gain on them. The voice can be echoed to a mono monitor
 * track, and the left samples of the music mix are added before the result is written back into
 * the caller's array. The same stereo mix is queued in pcmBuffer, which run() drains into a stereo
 * AudioTrack. Call startProcessing first; release() stops the loop, and run() then frees the
 * tracks.
 */
package com.dorvinia.lizhifm.liveinteractive.internal;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.dorvinia.lizhifm.audio.AudioTrackFactory;
import com.dorvinia.lizhifm.liveutilities.JNIChannelVocoder;
import com.dorvinia.lizhifm.lzlogan.Logz;
import com.dorvinia.lizhifm.record.audiomix.AudioRingBuffer;
import com.dorvinia.lizhifm.record.audiomixerclient.AudioController.ChannelAction;
import com.dorvinia.lizhifm.record.audiomixerclient.AudioController.FilterAction;
import com.dorvinia.lizhifm.record.audiomixerclient.modules.AudioBufferOps;
import com.dorvinia.lizhifm.record.audiomixerclient.modules.MusicChannel;
import com.dorvinia.lizhifm.record.audiomixerclient.modules.PitchFilter;
import com.dorvinia.lizhifm.record.audiomixerclient.modules.VocoderFilter;
import com.dorvinia.lizhifm.record.audiomixerclient.modules.Vocoder;
import com.dorvinia.lizhifm.record.audiomixerclient.modules.VoiceEffect;
import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.soundconsole.LZSoundConsole;

import java.util.concurrent.atomic.AtomicBoolean;

public class LiveInteractiveAudioProcessor extends Thread {

    /**
     * Only the end of music playback reaches rtcListener; position updates are dropped.
     */
    MusicChannel.MusicListener musicListener = new MusicChannel.MusicListener() {
        @Override
        public void onMusicUpdataPosition(long position) {

        }

        @Override
        public void onMusicPlayFinished() {
            if (rtcListener != null) {
                rtcListener.onMusicPlayFinished();
            }
        }

    };

    /**
     * Mirrors musicListener but reports through onAudioEffectPlayFinished, so the caller can tell
     * effect endings from music endings.
     */
    MusicChannel.MusicListener effectListener = new MusicChannel.MusicListener() {
        @Override
        public void onMusicUpdataPosition(long position) {

        }

        @Override
        public void onMusicPlayFinished() {
            if (rtcListener != null) {
                rtcListener.onAudioEffectPlayFinished();
            }
        }

    };


    /**
     * When set, processAudio zeroes the captured samples, but the block still goes through the
     * mix, so music keeps reaching the returned data.
     */
    private boolean muted = false;
    /**
     * Read only when addVoiceFilters builds voiceEffect; setSoundConsoleType hands its type
     * straight to the filter and leaves this field as it is.
     */
    private LZSoundConsole.LZSoundConsoleType soundConsoleType = LZSoundConsole.LZSoundConsoleType.Sweet;
    /**
     * Gates the voice filters only; music-channel filters run regardless.
     */
    private boolean filtersEnabled = false;
    private PitchFilter pitchFilter;
    //ChannelSet用来管理多个通道，内部只有两个通道，一个是音乐，一个是音效
    private ChannelSet channelSet = new ChannelSet();
    //音乐通道
    private MusicChannel musicChannel;
    //音效通道
    private MusicChannel effectChannel;
    //人声通道
    private Channel voiceChannel;
    /**
     * Scratch space for one channel render: 4096 shorts, of which each render uses 2048, that is
     * 1024 interleaved stereo frames.
     */
    short[] channelBuffer = new short[4096];
    private AudioTrack playbackTrack;
    /**
     * Stereo mix passed from processAudio to the run() thread, with room for 1024 * 200 = 204800
     * shorts.
     */
    private AudioRingBuffer pcmBuffer;
    /**
     * run() sets this only after the playback track is playing, and release() clears it;
     * processAudio does nothing while it is false.
     */
    private boolean running = false;
    private AudioRingBuffer voiceInputBuffer;
    private VocoderFilter vocoderFilter;
    private Vocoder vocoder;
    private VoiceEffect voiceEffect;
    private IInteractiveRtcListener rtcListener;
    /**
     * Holds processed 1024-sample blocks until the caller reads back frameCount samples at a time.
     */
    private AudioRingBuffer outputBuffer;
    private boolean monitorEnabled = false;
    private boolean headsetConnected = false;
    /**
     * Atomic because it is set by restartAudioTracks, which is not synchronized, and read by the
     * playback thread and by processAudio.
     */
    private AtomicBoolean trackSwitching = new AtomicBoolean(false);
    private AudioTrack monitorTrack;
    private boolean bluetoothOn = false;
    private boolean loudspeakerMode = false;

    /**
     * voiceChannel gets no ChannelAction because its samples come from processAudio's input rather
     * than from a render call.
     */
    public LiveInteractiveAudioProcessor() {
        musicChannel = new MusicChannel();
        musicChannel.setMusicListener(musicListener);
        effectChannel = new MusicChannel();
        effectChannel.setMusicListener(effectListener);
        voiceChannel = new Channel(null);
        pcmBuffer = new AudioRingBuffer(1024 * 200);
    }

    /**
     * Fixed-size list of the channels mixed in each block; count is the number of filled slots, at
     * most 4.
     */
    private class ChannelSet {
        private Channel[] channels = new Channel[4];
        private int count;
    }

    /**
     * A mix source with up to four filters applied in index order; its mix gain is musicGain *
     * volume.
     */
    private class Channel {
        private ChannelAction channelAction;
        private float musicGain = 1.0F;
        private float volume = 1.0F;
        private int filterCount;
        private FilterAction[] filters = new FilterAction[4];

        public Channel(ChannelAction channelAction) {
            this.channelAction = channelAction;
        }

    }

    /**
     * Adds the music channel (with a pitch filter) and the effect channel at half gain.
     * setMusicVolume later sets volume on both, so a volume of 0.8 gives music 1.0 * 0.8 = 0.8 and
     * effect 0.5 * 0.8 = 0.4.
     */
    private void addMusicChannels() {
        if (this.channelSet.count == 4) {
            AppLogger.error("LiveInteractiveAudioProcessor addChannel already up to max %d", 4);
            return;
        }
        Channel channel = new Channel(musicChannel);
        addMusicFilters(channel, channelSet);
        channel.musicGain = 1.0F;
        //增加人声背景乐
        this.channelSet.channels[this.channelSet.count++] = channel;

        //增加音效
        Channel effect = new Channel(effectChannel);
        effect.musicGain = 0.5f;
        this.channelSet.channels[this.channelSet.count++] = effect;
    }

    /**
     * Keeps the new PitchFilter in pitchFilter so that setMusicPitch can reach it; it starts at
     * 44100 Hz, one channel, pitch 0.
     */
    private void addMusicFilters(Channel channel, ChannelSet channelSet) {
        AppLogger.info("LiveInteractiveAudioProcessor addMusicFilters");
        if (channelSet.count >= 4) {
            AppLogger.error("LiveInteractiveAudioProcessor filters added already up to max %d", 4);
            return;
        }
        pitchFilter = new PitchFilter(44100, 1);
        pitchFilter.setPitch(0);
        channel.filters[channel.filterCount++] = pitchFilter;
    }

    /**
     * processAudio runs these filters in the order they are added: vocoderFilter, then vocoder,
     * then voiceEffect.
     */
    private void addVoiceFilters() {
        AppLogger.info("LiveInteractiveAudioProcessor addVoiceFilters");
        if (voiceChannel.filterCount == 4) {
            AppLogger.error("LiveInteractiveAudioProcessor filters added already up to max %d", 4);
            return;
        }
        vocoderFilter = new VocoderFilter(44100);
        voiceChannel.filters[voiceChannel.filterCount++] = vocoderFilter;

        vocoder = new Vocoder(44100);
        voiceChannel.filters[voiceChannel.filterCount++] = vocoder;

        voiceEffect = new VoiceEffect(44100, 2, 1024);
        voiceEffect.setSoundConsoleType(soundConsoleType);
        voiceChannel.filters[voiceChannel.filterCount++] = voiceEffect;
    }

    /**
     * Rebuilds both tracks so output moves between the voice-call and music streams.
     * onBluetoothStatusChanged assigns bluetoothOn before calling, so the field used for the
     * monitor track agrees with the argument used for the playback track.
     */
    private void restartAudioTracks(boolean isBluetoothOn) {
        Logz.createTree("LiveInteractiveAudioProcessor").i("restartAudioTrack: isBluetoothOn = " + isBluetoothOn);
        // While this flag is set, run() sleeps and processAudio skips the monitor write. If an
        // exception escapes, onBluetoothStatusChanged clears the flag.
        trackSwitching.set(true);
        if (playbackTrack != null) {
            playbackTrack.stop();
            playbackTrack.release();
            playbackTrack = null;
        }
        // Stereo at 44100 Hz, matching the interleaved mix that run() reads from pcmBuffer.
        AudioTrackFactory.AudioTrackBuilder musicBuilder = AudioTrackFactory.create();
        musicBuilder.setChannelCount(2);
        musicBuilder.setSampleRate(44100);
        musicBuilder.setStreamType(isBluetoothOn ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        playbackTrack = musicBuilder.build();
        if (playbackTrack == null) {
            Logz.createTree("LiveInteractiveAudioProcessor").i("restartAudioTrack: mMusicTrack is null");
        } else {
            playbackTrack.play();
        }
        if (monitorTrack != null) {
            monitorTrack.stop();
            monitorTrack.release();
            monitorTrack = null;
        }
        AudioTrackFactory.AudioTrackBuilder voiceBuilder = AudioTrackFactory.create();
        // Mono, because the monitor receives the 1024-sample voice block.
        voiceBuilder.setChannelCount(1);
        voiceBuilder.setSampleRate(44100);
        voiceBuilder.setStreamType(bluetoothOn ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        monitorTrack = voiceBuilder.build();
        if (monitorTrack == null) {
            Logz.createTree("LiveInteractiveAudioProcessor").i("restartAudioTrack: mVoiceTrack is null");
        } else {
            monitorTrack.play();
        }
        trackSwitching.set(false);
    }

    /**
     * Sets the vocoder filter's ten gains and the vocoder style. Before startProcessing both
     * filters are null and the call only logs.
     */
    public void setVocoderStyle(JNIChannelVocoder.VocoderType type, String vocoderData) {
        AppLogger.info("LiveInteractiveAudioProcessor setStyle style = %s", type);
        float[] newGains;
        if (vocoderFilter != null) {
            newGains = new float[10];
            newGains[0] = -12.0f;
            newGains[1] = 0.0f;
            newGains[2] = 0.0f;
            newGains[3] = 1.0f;
            newGains[4] = 2.0f;
            newGains[5] = 2.0f;
            newGains[6] = 1.0f;
            newGains[7] = -2.0f;
            newGains[8] = -9.0f;
            newGains[9] = -12.0f;
            vocoderFilter.setGains(newGains);
        }
        if (vocoder != null) {
            vocoder.setStyle(type, vocoderData);
        }
    }

    /**
     * Takes effect in processAudio only while a headset or Bluetooth is also connected.
     */
    public void setVoiceMonitor(boolean isMonitor) {
        AppLogger.info("LiveInteractiveAudioProcessor setVoiceMonitor isMonitor = %b", isMonitor);
        monitorEnabled = isMonitor;
    }

    /**
     * Applied to the voice block after its filters run in processAudio.
     */
    public void setVoiceVolume(float playbackVolume) {
        AppLogger.info("LiveInteractiveAudioProcessor setVoiceVolume volume = %f", playbackVolume);
        if (this.voiceChannel != null) {
            this.voiceChannel.volume = playbackVolume;
        }
    }

    /**
     * Tracks are rebuilt only when the state actually changes. The catch clears trackSwitching
     * after a failed rebuild; if it stayed set, the playback loop would keep sleeping and monitor
     * writes would stay skipped.
     */
    public void onBluetoothStatusChanged(boolean isBluetoothOn) {
        Logz.createTree("LiveInteractiveAudioProcessor").i("bluetoothStatusChanged: " + isBluetoothOn);
        if (bluetoothOn != isBluetoothOn) {
            bluetoothOn = isBluetoothOn;
            try {
                restartAudioTracks(isBluetoothOn);
            } catch (Exception e) {
                e.printStackTrace();
                trackSwitching.set(false);
            }
        }
    }

    /**
     * Returns 0 after release(), which nulls the channel.
     */
    public long getMusicDuration() {
        return this.musicChannel != null ? this.musicChannel.getDuration() : 0;
    }

    public long getMusicPosition() {
        return this.musicChannel != null ? this.musicChannel.getPosition() : 0;
    }

    /**
     * Together with bluetoothOn, decides whether the monitor plays; with loudspeakerMode, decides
     * whether music is mixed into the returned voice.
     */
    public void onHeadsetStatusChanged(boolean isHeadset) {
        AppLogger.info("LiveInteractiveAudioProcessor headsetStatusChanged isHeadset = %b", isHeadset);
        headsetConnected = isHeadset;
    }

    /**
     * Channels and filters exist before the thread starts. Call this only once, because
     * Thread.start() throws IllegalThreadStateException on a second call.
     */
    public void startProcessing() {
        addMusicChannels();
        addVoiceFilters();
        start();
    }

    public boolean isEffectPlaying() {
        return this.effectChannel != null ? this.effectChannel.isPlaying() : false;
    }

    public boolean isMusicPlaying() {
        return this.musicChannel != null ? this.musicChannel.isPlaying() : false;
    }

    public void muteLocalVoice(boolean isMuted) {
        AppLogger.info("LiveInteractiveAudioProcessor muteLocalVoice isMuted = %b", isMuted);
        muted = isMuted;
    }

    /**
     * Per-block work arrays: the voice block, a 1024-frame interleaved stereo mix, and the mono
     * downmix of that mix.
     */
    private short[] voiceBuffer = new short[1024];
    private short[] mixedBuffer = new short[2048];
    private short[] monoBuffer = new short[1024];

    /**
     * Overwrites data with frameCount processed samples, one 1024-sample block late. With
     * frameCount 480: call 1 primes 1024 zeros plus 480, processes a block, returns 480 and leaves
     * 544 queued. Call 2 has 960 input, so no block runs; it returns 480 and leaves 64. Call 3 has
     * 1440 input, processes a block, reaches 1088 and returns 480.
     */
    public synchronized void processAudio(short[] data, int frameCount) {
        if (data == null || frameCount <= 0 || !running) {
            return;
        }
        if (muted) {
            AudioBufferOps.clear(data);
        }
        // Priming with 1024 zeros lets the first call finish a block, so outputBuffer already
        // holds samples to return.
        if (voiceInputBuffer == null) {
            voiceInputBuffer = new AudioRingBuffer(1024 * 2);
            outputBuffer = new AudioRingBuffer(1024 * 2);
            short[] emptySamples = new short[1024];
            voiceInputBuffer.write(emptySamples, 1024);
        }
        voiceInputBuffer.write(data, frameCount);
        // At most one block is processed per call; leftover input waits for the next call.
        if (voiceInputBuffer.available() >= 1024) {
            AudioBufferOps.clear(voiceBuffer);
            voiceInputBuffer.read(voiceBuffer, 1024);
            if (filtersEnabled) {
                for (int i = 0; i < voiceChannel.filterCount; i++) {
                    voiceChannel.filters[i].renderFilterData(1024, voiceBuffer);
                }
            }
            AudioBufferOps.applyGain(voiceBuffer, voiceChannel.volume, 1024);
            // The monitor only plays over headphones or Bluetooth. run() never creates
            // monitorTrack, so the first monitored block builds it here.
            if (monitorEnabled && (headsetConnected || bluetoothOn)) {
                try {
                    if (monitorTrack == null) {
                        AudioTrackFactory.AudioTrackBuilder voiceBuilder = AudioTrackFactory.create();
                        voiceBuilder.setChannelCount(1);
                        voiceBuilder.setSampleRate(44100);
                        voiceBuilder.setStreamType(bluetoothOn ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
                        monitorTrack = voiceBuilder.build();
                        if (monitorTrack != null) {
                            monitorTrack.play();
                        }
                    }
                    if (!trackSwitching.get() && monitorTrack != null) {
                        monitorTrack.write(voiceBuffer, 0, 1024);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            AudioBufferOps.clear(mixedBuffer);
            for (int j = 0; j < channelSet.count; j++) {
                Channel channel = channelSet.channels[j];
                // Channels that are not playing are skipped and add nothing to the mix.
                if (channel.channelAction.getChannelPlaying()) {
                    AudioBufferOps.clear(channelBuffer);
                    // Filters run only when the channel rendered data for this block.
                    if (channel.channelAction.renderChannelData(2048, channelBuffer)) {
                        for (int m = 0; m < channel.filterCount; m++) {
                            channel.filters[m].renderFilterData(2048, channelBuffer);
                        }
                    }
                    AudioBufferOps.mix(mixedBuffer, channelBuffer, channel.musicGain * channel.volume, 2048);
                }
            }
            // The full stereo mix always goes to the playback thread, whatever the headset or
            // loudspeaker state.
            if (pcmBuffer != null) {
                pcmBuffer.write(mixedBuffer, 2048);
            }
            // Downmix to mono for output
            for (int i = 0; i < 1024; i++) {
                // Takes the left sample of each frame (even indices) without averaging, turning
                // 2048 interleaved shorts into 1024 mono samples.
                monoBuffer[i] = mixedBuffer[i * 2];
            }
            // Music is added to the returned voice unless the loudspeaker is in use with no
            // headset.
            if (headsetConnected || !loudspeakerMode) {
                AudioBufferOps.mix(voiceBuffer, monoBuffer, 1.0F, 1024);
            }
            outputBuffer.write(voiceBuffer, 1024);
        }
        // Runs even when no block was completed. Because of the 1024-zero priming, enough samples
        // stay buffered for this as long as frameCount is at most 1024.
        outputBuffer.read(data, frameCount);
    }

    /**
     * Synchronized with processAudio, so buffers are never cleared in the middle of a block.
     * Clearing running makes processAudio return early and ends run()'s loop, whose finally block
     * frees the tracks and pcmBuffer.
     */
    public synchronized void release() {
        AppLogger.info("LiveInteractiveAudioProcessor release");
        running = false;

        if (pitchFilter != null) {
            pitchFilter.release();
            pitchFilter = null;
        }
        if (voiceEffect != null) {
            voiceEffect.release();
            voiceEffect = null;
        }
        if (musicChannel != null) {
            musicChannel.release();
            musicChannel = null;
        }
        if (effectChannel != null) {
            effectChannel.release();
            effectChannel = null;
        }
        voiceInputBuffer = null;
        outputBuffer = null;
    }

    public void setEffectPath(String path) {
        AppLogger.info("LiveInteractiveAudioProcessor setEffectDecoder effectPath = %s", path);
        if (this.effectChannel != null) {
            this.effectChannel.setDecoder(path, null);
        }
    }

    public void setEffectOn(boolean isOn) {
        AppLogger.info("LiveInteractiveAudioProcessor setEffectStatus isOn = %b", isOn);
        if (this.effectChannel != null) {
            this.effectChannel.setPlaying(isOn);
        }
    }

    /**
     * Toggles the voice-channel filters only.
     */
    public void setFiltersEnabled(boolean enabled) {
        filtersEnabled = enabled;
    }

    @Override
    public void run() {
        // Builds the stereo track, then copies up to 1024 shorts at a time from pcmBuffer into it,
        // sleeping 2 ms when the buffer is empty or tracks are being switched.
        super.run();
        AppLogger.info("LiveInteractiveAudioProcessor thread run");
        AudioTrackFactory.AudioTrackBuilder musicBuilder = AudioTrackFactory.create();
        musicBuilder.setChannelCount(2);
        musicBuilder.setSampleRate(44100);
        musicBuilder.setStreamType(bluetoothOn ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        playbackTrack = musicBuilder.build();
        if (playbackTrack == null) {
            AppLogger.error("LiveInteractiveAudioProcessor createAudioTrack fail for the second time");
            // running stays false here, so processAudio keeps returning at once.
            return;
        }
        playbackTrack.play();
        running = true;
        short[] buffer = new short[1024];
        try {
            while (running) {
                // The returned count is in shorts, which is the unit AudioTrack.write(short[],
                // int, int) takes as its size.
                int bytesRead = pcmBuffer.read(buffer, 1024);
                if (bytesRead <= 0 || trackSwitching.get()) {
                    sleep(2L);
                } else {
                    // A local copy, because restartAudioTracks can replace or null the field
                    // between the check and the write.
                    AudioTrack track = playbackTrack;
                    if (track != null) {
                        track.write(buffer, 0, bytesRead);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("LiveInteractiveAudioProcessor run exception = %s", e.toString());
        } finally {
            // Runs on normal exit and on exception, so the thread that built the tracks is also
            // the one that releases them.
            playbackTrack.stop();
            playbackTrack.release();
            playbackTrack = null;

            if (monitorTrack != null) {
                monitorTrack.stop();
                monitorTrack.release();
                monitorTrack = null;
            }

            if (pcmBuffer != null) {
                pcmBuffer.release();
                pcmBuffer = null;
            }
        }
        AppLogger.info("LiveInteractiveAudioProcessor thread finish");
    }

    /**
     * Consulted only when no headset is connected.
     */
    public void setLoudspeakerMode(boolean mode) {
        loudspeakerMode = mode;
    }

    public void setRtcListener(IInteractiveRtcListener listener) {
        this.rtcListener = listener;
    }

    public void setMusicPath(String musicPath) {
        AppLogger.info("LiveInteractiveAudioProcessor musicPath musicPath = %s", musicPath);
        if (this.musicChannel != null) {
            this.musicChannel.setDecoder(musicPath, null);
        }
    }

    /**
     * Has no effect before startProcessing, since pitchFilter is created there.
     */
    public void setMusicPitch(int pitch) {
        AppLogger.debug("LiveInteractiveAudioProcessor setMusicPitch pitch = " + pitch);
        if (pitchFilter != null) {
            pitchFilter.setPitch(pitch);
        }
    }

    public void setMusicPosition(long startPosition) {
        AppLogger.info("LiveInteractiveAudioProcessor setMusicPosition position = %d", startPosition);
        if (this.musicChannel != null) {
            this.musicChannel.setPosition(startPosition);
        }
    }

    public void setMusicOn(boolean isMusicOn) {
        AppLogger.info("LiveInteractiveAudioProcessor setMusicStatus isMusicOn = " + isMusicOn);
        if (this.musicChannel != null) {
            this.musicChannel.setPlaying(isMusicOn);
        }
    }

    /**
     * Every channel in the set gets the same volume, effect included. Before startProcessing the
     * set is empty, so nothing changes.
     */
    public void setMusicVolume(float volume) {
        AppLogger.info("LiveInteractiveAudioProcessor setMusicVolume volume = %f", volume);
        for (int i = 0; i < channelSet.count; i++) {
            channelSet.channels[i].volume = volume;
        }
    }

    public void setSoundConsoleType(LZSoundConsole.LZSoundConsoleType type) {
        AppLogger.info("LiveInteractiveAudioProcessor setSoundConsole type = %s", type);
        float[] newGains;
        // These ten vocoder-filter gains are the same as the ones setVocoderStyle applies.
        if (this.vocoderFilter != null) {
            newGains = new float[10];
            newGains[0] = -12.0f;
            newGains[1] = 0.0f;
            newGains[2] = 0.0f;
            newGains[3] = 1.0f;
            newGains[4] = 2.0f;
            newGains[5] = 2.0f;
            newGains[6] = 1.0f;
            newGains[7] = -2.0f;
            newGains[8] = -9.0f;
            newGains[9] = -12.0f;
            this.vocoderFilter.setGains(newGains);
        }
        // voiceEffect receives nine gains first and its console type afterwards.
        if (this.voiceEffect != null) {
            newGains = new float[9];
            newGains[0] = 0.0f;
            newGains[1] = 0.5f;
            newGains[2] = 1.0f;
            newGains[3] = 0.5f;
            newGains[4] = 0.0f;
            newGains[5] = 0.2f;
            newGains[6] = 1.0f;
            newGains[7] = 0.1f;
            newGains[8] = 0.5f;
            this.voiceEffect.setGains(newGains);
        }
        if (this.voiceEffect != null) {
            this.voiceEffect.setSoundConsoleType(type);
        }
    }
}
