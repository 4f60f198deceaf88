/*
 * Runnable that reports a successful channel leave to the engine's event handler if one is set
 * when it runs, printing any exception the handler throws.
 */
package com.dorvinia.lizhifm.dore;

class LeaveChannelSuccessTask implements Runnable {
    final LizhiRtcEngineImpl engine;

    LeaveChannelSuccessTask(LizhiRtcEngineImpl engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        try {
            if (engine.eventHandler != null) {
                engine.eventHandler.onLeaveChannelSuccess();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
