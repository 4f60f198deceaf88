/*
 * Reads and writes app start values in the shared preferences file returned by PreferencesHelper,
 * opened in private mode through the application context.
 */
package com.dorvinia.lizhifm.sdk.platformtools;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvinia.lizhifm.sdk.platformtools.prefs.PreferencesHelper;

public class AppStartConfig {

    private static final String APPLICATION_START_TIME = "applicaton_start_time";

    public static void saveAppStartTime( final long appStartTime ) {
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(AppContext.getApplicationContext(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(APPLICATION_START_TIME, appStartTime);
        // apply updates memory at once and writes to disk in the background, so this call does not
        // block.
        editor.apply();
    }

    @Deprecated
    public static boolean isAppDnsClosed() {
        SharedPreferences prefs = PreferencesHelper.getSharedPreferences(AppContext.getApplicationContext(), Context.MODE_PRIVATE);
        // Returns false when the key has never been written.
        boolean isOpenAppDns = prefs.getBoolean("appconfig_close_appdns", false);
        return isOpenAppDns;
    }
    
}
