/*
 * Wraps one private SharedPreferences file, opened by name when the object is built. Reads go
 * through getString, and writes go through the editor from edit, which the caller must commit or
 * apply.
 */
package com.dorvinia.lizhifm.sdk.platformtools.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named prefs file of the app.
 */
public class SpPreferences {

    private final SharedPreferences prefs;

    public SpPreferences(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
