/*
 * Relays content changes for the scene mode uris back into SceneModeManagerImpl, which registers
 * one instance per watched mode and supplies the main-thread handler.
 */
package com.prilania.opensdk.scene;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class SettingsContentObserver extends ContentObserver {
    final SceneModeManagerImpl manager;

    public SettingsContentObserver(SceneModeManagerImpl sceneModeManagerImpl, Handler handler) {
        super(handler);
        this.manager = sceneModeManagerImpl;
    }

    private void onSettingUriChanged(Uri uri) {
        // A uri matching neither scene mode, or a null uri, triggers no refresh.
        if (SceneModeManagerImpl.takeANapModeUri.equals(uri)) {
            SceneModeManagerImpl.refreshTakeANapMode(manager);
        } else if (SceneModeManagerImpl.cleanModeUri.equals(uri)) {
            SceneModeManagerImpl.refreshCleanMode(manager);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Posting to the manager's handler runs the refresh, and therefore every observer
        // callback, on the main looper.
        manager.handler.post(() -> onSettingUriChanged(uri));
    }
}
