/*
 * request registers a one-shot Messenger on the application context, then starts this activity
 * with the permissions and request code in its intent. The activity asks the system and, on the
 * answer, or at once when there is nothing to ask, broadcasts through Messenger and closes. The
 * Messenger's callback unregisters itself before handing over to the request's own callback, so
 * each request is told once.
 */
package com.dorvinia.lizhifm.permission.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * An invisible screen that shows the system permission dialog for a BridgeRequest and tells the
 * requester, through Messenger, when the user has answered.
 */
public class BridgeActivity extends Activity {

    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_REQUEST_CODE = "requestCode";

    public static void request(final BridgeRequest request) {
        // The application context outlives the host screen, so the receiver stays valid while this
        // activity is on top.
        final Context context = request.getHost().getContext().getApplicationContext();
        // A one-element array lets the anonymous callback reach its own Messenger, which does not
        // exist yet when the callback is built.
        final Messenger[] messenger = new Messenger[1];
        messenger[0] = new Messenger(context, new Messenger.Callback() {
            @Override
            public void onCallback() {
                messenger[0].unregister();
                if (request.getCallback() != null) {
                    request.getCallback().onCallback();
                }
            }
        });
        // Registered before the activity starts, so the broadcast from onCreate cannot come before
        // anyone is listening.
        messenger[0].register();
        Intent intent = new Intent(request.getHost().getContext(), BridgeActivity.class);
        intent.putExtra(KEY_PERMISSIONS, request.getPermissions());
        intent.putExtra(KEY_REQUEST_CODE, request.getRequestCode());
        request.getHost().startIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, such as after a rotation, the system request is already pending; asking
        // again would open a second dialog, and the answer still reaches
        // onRequestPermissionsResult.
        if (savedInstanceState != null) {
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        // Below Android 6 permissions are granted at install, so there is nothing to ask; the
        // requester is still told, so its callback runs.
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Messenger.broadcast(this);
            finish();
            return;
        }
        requestPermissions(permissions, getIntent().getIntExtra(KEY_REQUEST_CODE, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result arrays are not passed on; only the fact that an answer came is broadcast.
        Messenger.broadcast(this);
        finish();
    }
}
