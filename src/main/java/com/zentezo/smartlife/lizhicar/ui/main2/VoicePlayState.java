/*
 * Singleton whose static LiveData fields hold playback state: the current voice info, loading and
 * finished flags, selected index, speed, total count, progress, live data, live button status and
 * mute flag. Each getter returns the mutable instance itself, so any holder can both observe and
 * set values. Nothing here writes values back to storage.
 */
package com.zentezo.smartlife.lizhicar.ui.main2;

import androidx.lifecycle.MutableLiveData;

import com.zentezo.smartlife.lizhicar.bean.live.LiveData;
import com.zentezo.smartlife.lizhicar.bean.v2.ProgressInfo2;
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo;
import com.zentezo.smartlife.lizhicar.ext.MmkvExtKt;

public final class VoicePlayState {
    /**
     * Must stay declared before playSpeed, whose initialiser passes INSTANCE to
     * MmkvExtKt.getMmkvValue; static fields initialise in textual order, so declared later it
     * would pass null.
     */
    public static final VoicePlayState INSTANCE = new VoicePlayState();
    /**
     * Starts empty, so getValue returns null until a value is set; most fields here behave the
     * same.
     */
    private static MutableLiveData<VoiceInfoPojo> voiceInfo = new MutableLiveData();
    private static MutableLiveData<Boolean> loadingFlag = new MutableLiveData();
    private static MutableLiveData<Boolean> finishedFlag = new MutableLiveData();
    private static MutableLiveData<Integer> selectedIndex = new MutableLiveData();
    /**
     * Speed is stored as a String. It is read through MmkvExtKt.getMmkvValue under key "play_speed"
     * and defaults to "1.0".
     */
    private static MutableLiveData<String> playSpeed = new MutableLiveData<>((String) MmkvExtKt.getMmkvValue(INSTANCE, "play_speed", "1.0"));
    private static final MutableLiveData<Integer> totalCount = new MutableLiveData();
    private static final MutableLiveData<ProgressInfo2> progress = new MutableLiveData();
    /**
     * LiveData here is the bean from bean.live, not the androidx class; this field starts holding
     * a new instance, so its getValue is non-null from the start.
     */
    private static MutableLiveData<LiveData> liveData = new MutableLiveData<>(
            new LiveData());
    private static final MutableLiveData<LiveButtonStatus> liveButtonStatus = new MutableLiveData();
    private static final MutableLiveData<Boolean> muteFlag = new MutableLiveData();

    private VoicePlayState() {
    }

    public final MutableLiveData<Boolean> getFinishedFlag() {
        return finishedFlag;
    }

    public final MutableLiveData<VoiceInfoPojo> getVoiceInfo() {
        return voiceInfo;
    }

    public final MutableLiveData<Boolean> getLoadingFlag() {
        return loadingFlag;
    }

    public final MutableLiveData<LiveButtonStatus> getLiveButtonStatus() {
        return liveButtonStatus;
    }

    public final MutableLiveData<Boolean> getMuteFlag() {
        return muteFlag;
    }

    public final MutableLiveData<LiveData> getLiveData() {
        return liveData;
    }

    /**
     * Values are speed strings in the form of the stored default "1.0".
     */
    public final MutableLiveData<String> getPlaySpeed() {
        return playSpeed;
    }

    public final MutableLiveData<Integer> getSelectedIndex() {
        return selectedIndex;
    }

    public final MutableLiveData<Integer> getTotalCount() {
        return totalCount;
    }

    public final MutableLiveData<ProgressInfo2> getProgress() {
        return progress;
    }
}
