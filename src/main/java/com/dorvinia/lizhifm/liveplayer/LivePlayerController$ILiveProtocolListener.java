package com.dorvinia.lizhifm.liveplayer;

import com.dorvinia.lizhifm.liveinteractive.internal.LiveInteractiveBasePlayer;

/**
 * Each callback names the player it concerns, so one listener can serve several players.
 */
public interface LivePlayerController$ILiveProtocolListener {
    void onInitFinished(LiveInteractiveBasePlayer lip, boolean res);

    void onFirstFrameRecived(LiveInteractiveBasePlayer lip);
}
