/*
 * Runnable that tells the event handler one remote uid, captured at construction, went offline.
 * The reason it sends is always 0, and exceptions from the handler are printed and dropped.
 */
package com.dorvinia.lizhifm.dore;

class UserOfflineTask implements Runnable {

    final long uid;
    final LizhiRtcEngineImpl engine;

    UserOfflineTask(LizhiRtcEngineImpl engine, long uid) {
        this.engine = engine;
        this.uid = uid;
    }

    @Override
    public void run() {
        try {
            if (engine.eventHandler != null) {
                engine.eventHandler.onUserOffline(uid, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
};
