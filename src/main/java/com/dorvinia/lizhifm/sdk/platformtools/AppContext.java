/*
 * Process-wide holder of a Context and the Application; getContext and getApplicationContext
 * prefer the Application once setApplication has run, and the package and process names are read
 * through that context.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * 全局 Context，由 Application.attachBaseContext 最先设置
 */
public class AppContext {

    private static Context sContext;

    private static Application sApplication;

    /**
     * One of init and setApplication must run before the getters: with both unset getContext
     * returns null and the others throw.
     */
    public static void init(Context context) {
        sContext = context;
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication != null ? sApplication : sContext;
    }

    public static Context getApplicationContext() {
        if (sApplication != null) {
            return sApplication;
        }
        Context app = sContext.getApplicationContext();
        return app != null ? app : sContext;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * Prefs files of every process start with the package name.
     */
    public static String getPreferencePrefix() {
        return getPackageName();
    }

    public static String getProcessName() {
        // From API 28 the platform reports the name directly; older versions search the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Without a match the package name is returned, which is also the main process's default
        // name.
        return getPackageName();
    }
}
