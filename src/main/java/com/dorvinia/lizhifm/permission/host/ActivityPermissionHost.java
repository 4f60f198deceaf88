/*
 * PermissionHost backed by an Activity: it supplies the activity as the Context, asks it whether
 * to show a permission rationale, and launches intents through it. Results of startIntentForResult
 * come back to that activity.
 */
package com.dorvinia.lizhifm.permission.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ActivityPermissionHost extends PermissionHost {

    private Activity activity;

    public ActivityPermissionHost(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        boolean b = true;
        // Rationale checks exist only from API 23; earlier versions grant permissions at install
        // time, so false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        b = activity.shouldShowRequestPermissionRationale(permission);
        return b;
    }

    @Override
    public void startIntent(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

}
