// Stand-in for the Geely (ecarx) media-center SDK com.ecarx.sdk.mediacenter.MediaCenterAPI.
package com.ecarx.sdk.mediacenter;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MediaCenterAPI {
    private static MediaCenterAPI instance;

    /** The client the app registered: the car's media keys reach it. */
    public MusicClient client;
    /** The token of the client that last asked to play. */
    public Object playingToken;

    public static synchronized MediaCenterAPI get(Context context) {
        if (instance == null) {
            instance = new MediaCenterAPI();
        }
        return instance;
    }

    public void init(Context context, Function1<? super Boolean, Unit> callback) {
        callback.invoke(true);
    }

    public Object registerMusic(String packageName, MusicClient client) {
        this.client = client;
        return packageName;
    }

    public void requestPlay(Object token) {
        playingToken = token;
    }
}
