/*
 * Runnable that tells the engine's event handler the first remote audio frame arrived, checking
 * the handler for null when it runs and printing rather than propagating any exception.
 */
package com.dorvinia.lizhifm.dore;

class FirstRemoteAudioFrameTask implements Runnable {

    final LizhiRtcEngineImpl engine;

    FirstRemoteAudioFrameTask(LizhiRtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        try {
            if (engine.eventHandler != null) {
                engine.eventHandler.onFirstRemoteAudioFrame();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
};
