/*
 * Serves as the ServiceConnection that MediaSessionManagerImpl passes to bindService and
 * unbindService; connection and disconnection events run no code here.
 */
package com.prilania.opensdk.media.session;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MediaServiceConnection implements ServiceConnection {

    MediaServiceConnection(MediaSessionManagerImpl mediaSessionManagerImpl) {

    }

    @Override public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override public void onServiceDisconnected(ComponentName name) {

    }
}
