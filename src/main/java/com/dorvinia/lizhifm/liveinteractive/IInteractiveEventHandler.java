/*
 * Callbacks that the interactive engine raises for errors, channel join and rejoin, users joining
 * or going offline, playback end and state, audio quality, speaking states, audio focus, client
 * role changes and received sync data. Users are identified by long uids.
 */
package com.dorvinia.lizhifm.liveinteractive;

import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState;

import java.util.List;

public interface IInteractiveEventHandler {

    void onLIEError(int error);
    void onLIEJoinChannelSuccess(long uid);
    void onLIERejoinChannelSuccess(long uid);
    void onLIEUserOffline(long uid);
    void onLIEUserJoined(long uid);
    void onLIEMusicPlayFinished();
    void onLIEAudioEffectPlayFinished();
    void onLIELocalAudioQuality(int quality);
    void onLIEPlayerStateChanged(LiveInteractiveConstant.PlayerStatus status);
    void onLIESpeakingStates(List<SpeakerState> stateList);
    void onLIEAudioFocusChange(int focusChange);
    void onLIERemoteAudioQualityOfUid(long uid, int quality);
    void onLIEClientRoleChanged(int oldRole, int newRole);
    void onLIEReceiveSyncInfo(byte[] syncInfo);
}
