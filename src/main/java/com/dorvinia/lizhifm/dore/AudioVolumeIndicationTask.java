/*
 * Holds one batch of speaker volume levels and, when run, passes it to the engine's event handler.
 * The handler is read at run time, not at construction, so a handler cleared in between receives
 * nothing, and any exception it throws is printed and swallowed.
 */
package com.dorvinia.lizhifm.dore;

class AudioVolumeIndicationTask implements Runnable {
    final LizhiRtcEngineImpl.EngineEventHolder holder;
    final ILizhiRtcEventHandler.AudioVolumeInfo[] volumeInfos;

    AudioVolumeIndicationTask(LizhiRtcEngineImpl.EngineEventHolder holder, ILizhiRtcEventHandler.AudioVolumeInfo[] volumeInfos) {
        this.holder = holder;
        this.volumeInfos = volumeInfos;
    }

    @Override
    public void run() {
        try {
            if (holder.engine.eventHandler != null) {
                holder.engine.eventHandler.onAudioVolumeIndication(volumeInfos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
