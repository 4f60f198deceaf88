/*
 * Watches one system setting for ScreenSettingsManager. On any change it rereads the key through
 * DrivingEventUtils, using the owner's context, and pushes the value to the owner's observers for
 * that key, so the uri argument plays no part.
 */
package com.prilania.opensdk.screenrest;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.prilania.opensdk.carmanager.event.DrivingEventUtils;

class SettingObserver extends ContentObserver {
    final ScreenSettingsManager owner;
    final String key;

    SettingObserver(ScreenSettingsManager owner, Handler handler, String key) {
        super(null);
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        this.owner.notifySettingsChange(this.key, DrivingEventUtils.getSettingInt(this.owner.context, this.key));
    }
}
