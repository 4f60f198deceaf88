/*
 * Requests start screens and ask about rationale only through these four calls, so they never need
 * the host screen's own type.
 */
package com.dorvinia.lizhifm.permission.host;

import android.content.Context;
import android.content.Intent;

/**
 * What a permission request needs from the screen that makes it.
 */
public abstract class PermissionHost {

    public abstract Context getContext();

    public abstract boolean shouldShowRationale(String permission);

    public abstract void startIntent(Intent intent);

    public abstract void startIntentForResult(Intent intent, int requestCode);
}
