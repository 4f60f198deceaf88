/*
 * Opens SharedPreferences files either from a context the caller passes or from the Application
 * stored in PrefsHolder.
 */
package com.dorvinia.lizhifm.sdk.platformtools.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvinia.lizhifm.sdk.platformtools.AppContext;
import com.dorvinia.lizhifm.sdk.platformtools.PrefsHolder;

public class PreferencesHelper {

    /**
     * The app's default prefs file: the package name plus "_preferences".
     */
    public static SharedPreferences getSharedPreferences(Context context, int mode) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", mode);
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        // Uses AppContext.getContext() only while PrefsHolder holds no Application, so named prefs
        // still open before PrefsHolder.init has run.
        Context context = PrefsHolder.getApplication() != null ? PrefsHolder.getApplication() : AppContext.getContext();
        return context.getSharedPreferences(name, mode);
    }
}
