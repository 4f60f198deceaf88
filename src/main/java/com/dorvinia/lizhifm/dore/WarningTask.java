/*
 * Carries one warning code and message from construction to run time, then passes both unchanged
 * to the engine's event handler if one is set at that moment. Any exception the handler throws is
 * printed.
 */
package com.dorvinia.lizhifm.dore;

class WarningTask implements Runnable {

    final int code;
    final String message;
    final LizhiRtcEngineImpl engine;

    WarningTask(LizhiRtcEngineImpl engine, int code, String message) {
        this.engine = engine;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            if (engine.eventHandler != null) {
                engine.eventHandler.onWarning(code, message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
};
