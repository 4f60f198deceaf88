/*
 * Keeps the Application given to init in a static field for later lookups. getApplication returns
 * null until init runs, and isEmpty treats null and "" alike.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.app.Application;

/**
 * 持有 Application，供按名字取 SharedPreferences 时使用
 */
public class PrefsHolder {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
