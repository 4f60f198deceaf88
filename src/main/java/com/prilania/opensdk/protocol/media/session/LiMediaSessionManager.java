/*
 * Contract for publishing a media session: registerMediaSession installs a MediaSession.Callback,
 * the setters push playback state, metadata, extras and a launch PendingIntent, and
 * unregisterMediaSession takes no argument. The constants give favorite states as ints 0 to 4,
 * custom command names and extras key names, so senders and receivers agree on the same strings
 * and values.
 */
package com.prilania.opensdk.protocol.media.session;

import android.app.PendingIntent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;

public interface LiMediaSessionManager {


    int FAVORITE_STATE_UNSUPPORTED = 0; //不支持收藏
    int FAVORITE_STATE_UNFAVORITE = 1; //未收藏
    int FAVORITE_STATE_FAVORITE = 2; //已收藏
    int FAVORITE_STATE_FAVORITE_ING = 3; //收藏中
    int FAVORITE_STATE_UNFAVORITE_ING = 4; //取消收藏中


    String COMMAND_TRY_AUTO_PLAY = "tryAutoPlay"; //发送尝试自动播放命令
    String COMMAND_CANCEL_TRY_AUTO_PLAY = "cancelTryAutoPlay"; //发送取消尝试自动播放命令
    String COMMAND_ADD_FAVORITE = "addFavorite"; //发送收藏命令
    String COMMAND_REMOVE_FAVORITE = "removeFavorite"; //发送取消收藏命令
    String COMMAND_SWITCH_SPEED = "switchSpeed"; //发送倍速切换命令

    /**
     * These are key strings only; the interface does not fix which Bundle or value type carries
     * them.
     */
    String LI_AUTO_MEDIA_KEY_DISPLAY_ID = "displayId";
    String LI_AUTO_MEDIA_KEY_MEDIA_TYPE = "mediaType";
    String LI_AUTO_MEDIA_KEY_STAR_STATE = "favoriteState";
    String LI_AUTO_MEDIA_KEY_REFRESH_FLAG = "refreshFlag";

    void setPlaybackState(PlaybackState state);
    void setMetadata(MediaMetadata metadata);
    Bundle getMediaSessionExtras();

    void setMediaSessionExtras(Bundle bundle);
    void setSessionActivity(PendingIntent pendingIntent);

    void registerMediaSession(MediaSession.Callback callback);
    void unregisterMediaSession();
}
