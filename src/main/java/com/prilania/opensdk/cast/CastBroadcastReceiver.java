/*
 * Turns system broadcasts into cast-exit requests for the owning CastManager. Each matching intent
 * calls postExitCast with a short reason string, and CastManager forwards it to its observer only
 * while a cast is running. The receiver is registered in requestCast and unregistered in exitCast.
 */
package com.prilania.opensdk.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prilania.opensdk.utils.LogUtils;

class CastBroadcastReceiver extends BroadcastReceiver {

  final CastManager castManager;

  CastBroadcastReceiver(CastManager castManager) {
    this.castManager = castManager;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    LogUtils.i("LiCastManager", "receive action : " + action);
    // A switch on a null String throws, so intents without an action stop here.
    if (action == null) {
      return;
    }
    switch (action) {
      case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
        String reason = intent.getStringExtra("reason");
        // Only the "homekey" reason ends the cast, and other dialog closes are ignored.
        if (reason != null && reason.equals("homekey")) {
          castManager.postExitCast("close system dialogs");
        }
        break;

      case "action.chj.systemui.changed.app":
        int isExitMirror = intent.getIntExtra("switch_app", 0);
        String from = intent.getStringExtra("from");
        String resumedFrom = intent.getStringExtra("resumed.from");
        // Any one of the three extras is enough, and a missing "switch_app" extra reads as 0,
        // which does not trigger an exit.
        if (isExitMirror == 1 || "voice".equals(from) || "com.chehejia.car.voice".equals(resumedFrom)) {
          castManager.postExitCast("switch app");
        }
        break;

      case "action.foreground.task.changed.broadcast":
        String pkgName = intent.getStringExtra("extra_package_name");
        LogUtils.i("LiCastManager", "package " + pkgName + " is changed to foreground");

        // These two packages may come to the foreground without ending the cast. Any other package
        // ends it, and so does a null name, because TextUtils.equals treats null as unequal to a
        // non-null string.
        if (TextUtils.equals(pkgName, "com.chehejia.m01.launcher") ||
            TextUtils.equals(pkgName, "com.android.mtp")) {
          return;
        }
        castManager.postExitCast(pkgName + " is changed to foreground");
        break;
    }
  }
}
