/*
 * Owns one android MediaSession for the app and binds the app's own MediaBrowserService while a
 * session is registered. registerMediaSession lazily builds and activates the session, attaches
 * the caller's callback, then binds the single MediaBrowserService declared in this package;
 * unregisterMediaSession undoes all of that. The other setters forward to the session only while
 * it exists, so calls made before registration or after unregistration are dropped. setContext
 * must be called before any session is built, because session creation and service lookup both
 * read the context.
 */
package com.prilania.opensdk.media.session;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import com.prilania.opensdk.LiAutoOpenSDK;
import com.prilania.opensdk.cast.CastManager;
import com.prilania.opensdk.protocol.cast.LiCastManager;
import com.prilania.opensdk.protocol.media.session.LiMediaSessionManager;
import com.prilania.opensdk.utils.LogUtils;

import java.util.List;

public class MediaSessionManagerImpl implements LiMediaSessionManager {
    private static final String TAG = "LiMediaSessionManager";
    /**
     * Created once per manager so the same connection object goes to bindService and later to
     * unbindService, which must receive the instance that was bound.
     */
    private final ServiceConnection serviceConnection = new MediaServiceConnection(this);
    /**
     * True between a bindService call in registerMediaSession and the next unregisterMediaSession,
     * so unbindService runs at most once per bind.
     */
    private boolean serviceBound;
    private Context context;
    private MediaSession mediaSession;
    private MediaSession.Callback callback;
    private CastManager castManager;

    /**
     * Must run before getMediaSession or registerMediaSession, which dereference this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * 初始化MediaSession并激活。
     */
    private void initMediaSession() {
        // Keeps a single session per manager; repeated calls reuse it until unregisterMediaSession
        // releases it and clears the field.
        if (mediaSession != null) {
            return;
        }
        mediaSession = new MediaSession(context, "MediaBrowserService");
        Bundle bundle2 = new Bundle();
        // Session extras carry the SDK media type and display id, which getMediaSessionExtras and
        // setPlaybackState later read back through the controller.
        bundle2.putInt("mediaType", LiAutoOpenSDK.getInstance().getSdkOptions().mMediaType);
        bundle2.putInt("displayId", LiAutoOpenSDK.getInstance().getSdkOptions().mAppDisplayId);
        mediaSession.setExtras(bundle2);
        Context context = this.context;
        Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
        intent.setPackage(context.getPackageName());
        // Looks only at receivers in this app's own package that accept MEDIA_BUTTON broadcasts.
        List<ResolveInfo> queryIntentBroadcastReceivers = context.getPackageManager()
                .queryBroadcastReceivers(intent, 0);
        ComponentName componentName = null;
        // Exactly one receiver yields a component; none leaves it null silently, and two or more
        // log a warning and also leave it null, so no media button receiver is set.
        if (queryIntentBroadcastReceivers.size() == 1) {
            ResolveInfo resolveInfo = queryIntentBroadcastReceivers.get(0);
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
        } else if (queryIntentBroadcastReceivers.size() > 1) {
            LogUtils.w(TAG, "More than one BroadcastReceiver that handles " +
                    "android.intent.action.MEDIA_BUTTON was found, returning null.");
        }
        LogUtils.d(TAG, "initMediaSession media button receiver:" + componentName);
        if (componentName != null) {
            Intent intent2 = new Intent("android.intent.action.MEDIA_BUTTON");
            intent2.setComponent(componentName);
            // Request code 0 with FLAG_UPDATE_CURRENT means a later init updates the same
            // PendingIntent rather than adding another; the intent is immutable.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent2,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mediaSession.setMediaButtonReceiver(broadcast);
        }
        // Activated only after extras and the button receiver are in place.
        mediaSession.setActive(true);
    }

    /**
     * Unlike the setters, this builds the session on demand.
     */
    public MediaSession getMediaSession() {
        if (mediaSession == null) {
            initMediaSession();
        }
        return mediaSession;
    }

    /**
     * Returns null before a session exists or after unregistration, and never creates one.
     */
    @Override public Bundle getMediaSessionExtras() {
        return mediaSession == null ? null : mediaSession.getController().getExtras();
    }

    /**
     * The session is built first so the callback has a session to attach to; the callback is also
     * kept for getCallback.
     */
    @Override public void registerMediaSession(final MediaSession.Callback callback) {
        LogUtils.i(TAG, "registerMediaSession");
        initMediaSession();
        mediaSession.setCallback(callback);
        this.callback = callback;
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(MediaBrowserService.SERVICE_INTERFACE);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(intent, 0);
        ComponentName componentName = null;
        // One service gives the component to bind; two or more throw with the count, for example
        // "found 2"; none falls through to the next check and throws there.
        if (queryIntentServices.size() == 1) {
            ResolveInfo resolveInfo = queryIntentServices.get(0);
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        } else if (!queryIntentServices.isEmpty()) {
            throw new IllegalStateException("Expected 1 service that handles " +
                    MediaBrowserService.SERVICE_INTERFACE + ", found " +
                    queryIntentServices.size());
        }
        if (componentName == null) {
            throw new IllegalStateException("not found MediaBrowserService in manifest.");
        }
        Intent intent2 = new Intent();
        intent2.setComponent(componentName);
        // BIND_AUTO_CREATE creates the service if it is not running; the flag below tells
        // unregisterMediaSession it has something to unbind.
        context.bindService(intent2, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * Ignored while no session exists; replaces the mediaType and displayId extras set at init.
     */
    @Override public void setMediaSessionExtras(Bundle extras) {
        if (mediaSession != null) {
            mediaSession.setExtras(extras);
        }
    }

    /**
     * Ignored while no session exists.
     */
    @Override
    public void setMetadata(android.media.MediaMetadata metadata) {
        if (mediaSession != null) {
            mediaSession.setMetadata(metadata);
        }
    }

    @Override public void setPlaybackState(PlaybackState state) {
        // Without a session the state is dropped rather than creating one.
        if (mediaSession == null) {
            return;
        }
        // Copying the caller's state keeps its state, position, speed and actions; only extras are
        // replaced below.
        PlaybackState.Builder builder = new PlaybackState.Builder(state);
        // Session extras are what get attached to the playback state, so this state always mirrors
        // the session extras.
        Bundle extras = mediaSession == null ? null : mediaSession.getController().getExtras();
        // For media type 2000 only, displayId is rewritten from cast status: 0 while casting, 1
        // otherwise; other types pass the extras on unchanged.
        if (extras != null && LiAutoOpenSDK.getInstance().getSdkOptions().mMediaType == 2000) {
            if (castManager == null) {
                // Looked up once from the SDK and cached for later calls.
                castManager = (CastManager) LiAutoOpenSDK.getInstance().getService(LiCastManager.class);
            }
            extras.putInt("displayId", castManager.isCasting() ? 0 : 1);
        }
        builder.setExtras(extras);
        mediaSession.setPlaybackState(builder.build());
    }

    @Override
    public void setSessionActivity(PendingIntent sessionActivity) {

        if (mediaSession != null) {
            mediaSession.setSessionActivity(sessionActivity);
        }
    }

    @Override public void unregisterMediaSession() {
        LogUtils.i("LiMediaSessionManager", "unregisterMediaSession");
        if (mediaSession != null) {
            // A playing state is rewritten to paused at the same position and speed before
            // release, so the last state published is not playing.
            PlaybackState playbackState = mediaSession.getController().getPlaybackState();
            if (playbackState != null) {
                if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                    PlaybackState newState = new PlaybackState.Builder(playbackState)
                            .setState(PlaybackState.STATE_PAUSED, playbackState.getPosition()
                                    , playbackState.getPlaybackSpeed()).build();
                    mediaSession.setPlaybackState(newState);
                }
            }
            // Release plus nulling the field lets a later registerMediaSession build a fresh
            // session.
            mediaSession.release();
            mediaSession = null;
        }
        callback = null;
        // The flag is cleared before unbinding, so a repeated unregister skips unbindService.
        if (serviceBound) {
            serviceBound = false;
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Returns the last registered callback, or null after unregisterMediaSession.
     */
    public MediaSession.Callback getCallback() {
        return callback;
    }
}
