/*
 * Runnable that asks the engine's audio manager to report its stats. It does nothing if the
 * manager is null, and it logs any failure under the engine's tag instead of throwing.
 */
package com.dorvinia.lizhifm.dore;

import org.webrtc.Logging;

class MediaStatsTask implements Runnable {

    final LizhiRtcEngineImpl engine;

    MediaStatsTask(LizhiRtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run()
    {
        if (engine.audioManager == null) {
            return;
        }
        try {
            engine.audioManager.reportStats();
        } catch (Exception ex) {
            Logging.e("LizhiRtcEngineImpl", ex.toString());
        }
    }
}
