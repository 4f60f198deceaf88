/*
 * Callbacks the signal channel raises toward its listener: connection, warnings and errors,
 * joining, publishing and leaving, publishers appearing or missing in a room, remote JSEP
 * descriptions for publisher and subscriber handles, mute changes, and the RPS add, remove, url
 * and error results.
 */
package com.dorvinia.lizhifm.dore.internal;

import org.json.JSONObject;

/**
 * Events raised by the signal channel.
 */
public interface SignalEventInterface {
    void onFirstSignalRecv();

    void onJoinSuccess(long uid);

    /**
     * roomId arrives here as a String, while the other room callbacks take it as a long.
     */
    void onLeaving(long streamId, long uid, String roomId, String reason);

    void onNoPublisherInRoom(long roomId);

    void onPublishSuccess(long uid);

    void onPublisherJoined(long roomId, long userId);

    void onPublisherRemoteJsep(long roomId, long userId, JSONObject jsep);

    void onRPSAddSuccess();

    void onRPSError(int code);

    void onRPSReceiveUrl(String url);

    void onRPSRemoveSuccess();

    void onRPSVolIndicateType(int volIndicateType);

    void onSignalConnected();

    void onSignalError(int code, String errMsg);

    void onSignalWarning(int errorId, String message);

    void onUserMute(long uid, boolean mute);

    void subscriberHandleRemoteJsep(long roomId, long userId, String feedType, JSONObject jsep);
}
