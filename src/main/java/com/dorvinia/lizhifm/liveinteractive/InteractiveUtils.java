/*
 * Runs one interactive audio session at a time for the app: the static initEngine builds a single
 * instance that wires the engine, the local audio processor and a Bluetooth receiver together.
 * joinChannel fills an InteractiveInfo and hands it to the engine, leaveChannel stops it, and a
 * role change rebuilds the config mid-session. Music, effect, volume and sound-console calls go to
 * the processor, and engine and processor callbacks are forwarded to the app's event handler. Most
 * methods return 0 regardless of outcome; -1 marks only a second join or null sync data.
 */
package com.dorvinia.lizhifm.liveinteractive;

import android.content.Context;

import com.dorvinia.lizhifm.audio.IRtcEngineListener;
import com.dorvinia.lizhifm.dore.LizhiRtcEngineImpl;
import com.dorvinia.lizhifm.liveinteractive.internal.IInteractiveRtcListener;
import com.dorvinia.lizhifm.liveinteractive.internal.InteractiveRtcEngine;
import com.dorvinia.lizhifm.liveinteractive.internal.LiveInteractiveAudioProcessor;
import com.dorvinia.lizhifm.liveinteractive.internal.LiveInteractiveEngine;
import com.dorvinia.lizhifm.liveinteractive.utils.BluetoothStateManager;
import com.dorvinia.lizhifm.liveinteractive.utils.InteractiveInfo;
import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState;
import com.dorvinia.lizhifm.liveutilities.RdsAgentUtils;
import com.dorvinia.lizhifm.soundconsole.LZSoundConsole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The interactive engine as the app sees it: one session at a time on the Dore engine
 * (LiveInteractiveEngine), with the local music/effect mixer, and the engine's events handed to the
 * app's IInteractiveEventHandler. Client roles follow the app: 1 broadcaster, 2 audience.
 * The rtc manager addresses come from the setting {@value #DISPATCH_ADDRESS_SETTING} (a comma list),
 * by default the replacement server on this machine.
 */
public class InteractiveUtils implements IInteractiveEngineInterface, IInteractiveRtcListener, BluetoothStateManager.IBluetoothStateListen {
    /**
     * Read with System.getProperty at every joinChannel, so a change takes effect on the next
     * join.
     */
    public static final String DISPATCH_ADDRESS_SETTING = "dore.dispatch.address";
    private static final String DEFAULT_DISPATCH_ADDRESS = "http://127.0.0.1:8866";
    private static InteractiveUtils instance;

    private final Context context;
    private final IInteractiveEventHandler eventHandler;
    private final InteractiveRtcEngine engine = new LiveInteractiveEngine();
    private final LiveInteractiveAudioProcessor processor = new LiveInteractiveAudioProcessor();
    private final BluetoothStateManager bluetoothStateManager;
    /**
     * Non-null exactly while joined: joinChannel refuses a second join, and leaveChannel and
     * destroyEngine clear it.
     */
    private InteractiveInfo info;
    /**
     * channelMode and clientRole are read only when a config is built, at join or on a role
     * change.
     */
    private int channelMode = 1;
    private int clientRole = 1;
    private boolean syncInfoEnabled = true;
    /**
     * Last value given to setSpeakerphone, applied again by appResumeForeground.
     */
    private boolean speakerphone = true;

    /**
     * Listeners are set before the processor starts, so no early callback finds them unset.
     */
    private InteractiveUtils(Context context, IInteractiveEventHandler eventHandler) {
        this.context = context;
        this.eventHandler = eventHandler;
        engine.setListener(this);
        engine.attachProcessor(processor);
        processor.setRtcListener(this);
        processor.startProcessing();
        bluetoothStateManager = new BluetoothStateManager(this);
        bluetoothStateManager.registerBluetoothReceiver();
    }

    /**
     * Creates the engine; one made before is destroyed first.
     */
    public static synchronized void initEngine(Context context, IInteractiveEventHandler eventHandler) {
        if (instance != null) {
            instance.destroyEngine();
        }
        // Both the telemetry agent and the instance get the application context, so a passed
        // Activity is not kept.
        RdsAgentUtils.init(context.getApplicationContext());
        instance = new InteractiveUtils(context.getApplicationContext(), eventHandler);
    }

    public static synchronized InteractiveUtils getInstance() {
        return instance;
    }

    public static String getEngineVersion() {
        return LizhiRtcEngineImpl.getVersion();
    }

    public static String getRealPullType(int pullType) {
        // Anything but 0 or 1, negatives included, maps to http.
        switch (pullType) {
            case 0:
                return "udp";
            case 1:
                return "rtmp";
            default:
                return "http";
        }
    }

    /**
     * Audience (role 2) in the live broadcast mode joins as mode 3; everything else broadcasts.
     */
    private int liveMode() {
        // Mode 1 with role 2 gives 3; mode 1 with role 1, or any other mode with either role,
        // gives 2.
        return channelMode == 1 && clientRole == 2 ? 3 : 2;
    }

    /**
     * Can run on an instance that is no longer current, as initEngine does with the old one; the
     * static reference is cleared only when it still points here.
     */
    public synchronized void destroyEngine() {
        bluetoothStateManager.unregisterBluetoothReceiver();
        engine.destroy();
        processor.release();
        info = null;
        RdsAgentUtils.release();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public int setChannelMode(int profile) {
        // Only stored; a session in progress keeps its mode until the next join or role change.
        channelMode = profile;
        return 0;
    }

    @Override
    public synchronized int joinChannel(String token, String channel, long optionalUid) {
        // A second join without leaving fails with -1 and leaves the current session untouched.
        if (info != null) {
            return -1;
        }
        info = new InteractiveInfo();
        info.mContext = context;
        // The token fills both the app key and the token fields.
        info.mAppKey = token;
        info.mToken = token;
        info.mChannelId = channel;
        info.mUid = optionalUid;
        info.mRole = clientRole;
        // Live mode comes from the channel mode and role current at join time.
        info.mLiveMode = liveMode();
        info.mVersion = getEngineVersion();
        String addresses = System.getProperty(DISPATCH_ADDRESS_SETTING, DEFAULT_DISPATCH_ADDRESS);
        // Split on commas without trimming: "a,b" gives [a, b], while "a, b" keeps the space
        // before b.
        info.mDispatchAddress = new ArrayList<>(Arrays.asList(addresses.split(",")));
        engine.setConfig(info);
        // A 0 return only means the config was handed over; the app learns of success through
        // onJoinChannelSuccess.
        return 0;
    }

    @Override
    public synchronized int leaveChannel() {
        // Runs even when not joined and still returns 0.
        engine.stop();
        info = null;
        return 0;
    }

    /**
     * A change of role in a channel leaves and joins again in the new role.
     */
    @Override
    public synchronized int setClientRole(int role) {
        // An unchanged role does nothing and raises no event.
        if (role == clientRole) {
            return 0;
        }
        int oldRole = clientRole;
        clientRole = role;
        // Outside a channel the role is only stored for the next join; inside one the same
        // InteractiveInfo is reconfigured, so channel and uid stay.
        if (info != null) {
            engine.stop();
            info.mRole = role;
            info.mLiveMode = liveMode();
            engine.setConfig(info);
        }
        // The app hears the change in both cases, after any rejoin has been started.
        eventHandler.onLIEClientRoleChanged(oldRole, role);
        return 0;
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        engine.setSpeakerOn(mute);
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStream(boolean mute) {
        engine.setMuted(mute);
        return 0;
    }

    @Override
    public int startMusicPlay() {
        processor.setMusicOn(true);
        return 0;
    }

    @Override
    public int pauseMusicPlay() {
        processor.setMusicOn(false);
        return 0;
    }

    @Override
    public boolean isMusicPlaying() {
        return processor.isMusicPlaying();
    }

    @Override
    public int setMusicVolume(float musicVolume) {
        processor.setMusicVolume(musicVolume);
        return 0;
    }

    @Override
    public int setMicVolume(float microVolumePercent) {
        processor.setVoiceVolume(microVolumePercent);
        return 0;
    }

    @Override
    public int muteMicRecord(boolean mute) {
        processor.muteLocalVoice(mute);
        return 0;
    }

    @Override
    public int setMusicPosition(long milliSecond) {
        processor.setMusicPosition(milliSecond);
        return 0;
    }

    @Override
    public int setMusicPitch(int pitch) {
        processor.setMusicPitch(pitch);
        return 0;
    }

    @Override
    public long getMusicPosition() {
        return processor.getMusicPosition();
    }

    @Override
    public long getMusicDuration() {
        return processor.getMusicDuration();
    }

    @Override
    public int setSoundConsoleType(LiveInteractiveConstant.SoundConsoleType soundConsoleType) {
        // Only the warm female voice maps to Sweet; every other type, NONE, KTV and CONCERT
        // included, falls back to Default.
        processor.setSoundConsoleType(soundConsoleType == LiveInteractiveConstant.SoundConsoleType.SOUND_CONSOLE_WARM_FEMALE_VOICE
                ? LZSoundConsole.LZSoundConsoleType.Sweet : LZSoundConsole.LZSoundConsoleType.Default);
        return 0;
    }

    @Override
    public int importMusicPath(String path) {
        processor.setMusicPath(path);
        return 0;
    }

    @Override
    public int startAudioEffectPlay() {
        processor.setEffectOn(true);
        return 0;
    }

    @Override
    public int pauseAudioEffectPlay() {
        processor.setEffectOn(false);
        return 0;
    }

    @Override
    public int importAudioEffectPath(String path) {
        processor.setEffectPath(path);
        return 0;
    }

    @Override
    public boolean isAudioEffectPlaying() {
        return processor.isEffectPlaying();
    }

    @Override
    public int enableVoiceMonitor(boolean enable) {
        processor.setVoiceMonitor(enable);
        return 0;
    }

    /**
     * Without sync info, received sync data is not handed to the app.
     */
    @Override
    public void setEnableSyncInfo(boolean enabled) {
        syncInfoEnabled = enabled;
    }

    /**
     * The Dore engine takes its bit rate from the rtc manager's reply; nothing to switch here.
     */
    @Override
    public void setEnableHighQuality(boolean enable) {
    }

    /**
     * Back in the foreground the speakerphone choice is applied again, as other apps may have
     * changed the route.
     */
    @Override
    public void appResumeForeground() {
        engine.setEnabled(speakerphone);
    }

    @Override
    public int sendSyncInfo(byte[] syncInfo) {
        // Null data is rejected with -1; an empty array is still sent.
        if (syncInfo == null) {
            return -1;
        }
        engine.sendData(syncInfo);
        return 0;
    }

    @Override
    public int setSpeakerphone(boolean enable) {
        // Stored first so appResumeForeground can apply the same choice again.
        speakerphone = enable;
        engine.setEnabled(enable);
        processor.setLoudspeakerMode(enable);
        return 0;
    }

    @Override
    public void onBluetoothHeadsetOn(boolean isOn) {
        // Bluetooth headset changes go straight to the processor and are not passed to the app.
        processor.onBluetoothStatusChanged(isOn);
    }

    @Override
    public void onJoinChannelSuccess(long uid) {
        eventHandler.onLIEJoinChannelSuccess(uid);
    }

    /**
     * Not forwarded: the app gets no leave event from here.
     */
    @Override
    public void onLeaveChannelSuccess() {
    }

    @Override
    public void onUserJoined(long uid) {
        eventHandler.onLIEUserJoined(uid);
    }

    @Override
    public void onUserOffline(long uid) {
        eventHandler.onLIEUserOffline(uid);
    }

    @Override
    public void onPlayerStateChanged(LiveInteractiveConstant.PlayerStatus status) {
        eventHandler.onLIEPlayerStateChanged(status);
    }

    @Override
    public void onError(int error) {
        eventHandler.onLIEError(error);
    }

    @Override
    public void onSpeakingStates(List<SpeakerState> speakerStates) {
        eventHandler.onLIESpeakingStates(speakerStates);
    }

    @Override
    public void onReceiveSyncInfo(byte[] data) {
        // Data arriving while sync info is disabled is dropped, not queued, and is not replayed
        // when it is turned back on.
        if (syncInfoEnabled) {
            eventHandler.onLIEReceiveSyncInfo(data);
        }
    }

    @Override
    public void onLocalAudioStats(IRtcEngineListener.LocalAudioStats stats) {
        // Only the quality field of the local stats reaches the app.
        eventHandler.onLIELocalAudioQuality(stats.quality);
    }

    @Override
    public void onRemoteAudioStats(IRtcEngineListener.RemoteAudioStats stats) {
        // Each remote report is passed on as just the uid and its quality.
        eventHandler.onLIERemoteAudioQualityOfUid(stats.uid, stats.quality);
    }

    /**
     * First-frame events stop here and are not passed to the app.
     */
    @Override
    public void onFirstLocalAudioFrame() {
    }

    @Override
    public void onFirstRemoteAudioFrame() {
    }

    @Override
    public void onMusicPlayFinished() {
        eventHandler.onLIEMusicPlayFinished();
    }

    @Override
    public void onAudioEffectPlayFinished() {
        eventHandler.onLIEAudioEffectPlayFinished();
    }
}
