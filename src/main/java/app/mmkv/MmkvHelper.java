/*
 * Opens MMKV stores, initializing MMKV on first use. When a store is empty, the SharedPreferences
 * file of the same name is imported into it. The default store uses the package name plus
 * "_preferences". The count is checked again inside a lock on MMKV.class, so two threads that both
 * find the store empty import only once.
 */
package app.mmkv;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;

public class MmkvHelper {

    private static boolean initialized = false;

    public static String getDefaultName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static MMKV getDefaultMmkv(Context context) {
        if (!initialized) {
            MMKV.initialize(context);
            initialized = true;
        }
        MMKV kv = MMKV.mmkvWithID(getDefaultName(context));
        if (kv.count() > 0) {
            return kv;
        }
        synchronized (MMKV.class) {
            if (kv.count() <= 0) {
                Log.i("MMKV", "mmkv size == 0...");
                kv.importFromSharedPreferences(context.getSharedPreferences(getDefaultName(context), Context.MODE_PRIVATE));
                Log.i("MMKV", "import from SharedPreferences, mmkv size = " + kv.count());
            }
        }
        return kv;
    }

    public static MMKV getMmkv(Context context, String name, int mode) {
        if (!initialized) {
            MMKV.initialize(context);
            initialized = true;
        }
        // A null or empty name falls back to the default store.
        if (TextUtils.isEmpty(name)) {
            return getDefaultMmkv(context);
        }
        // The default name, or MODE_PRIVATE, opens the store in MMKV.MULTI_PROCESS_MODE. Any other
        // mode value is passed through as the MMKV mode, while SharedPreferences still gets the
        // caller's mode.
        MMKV kv = MMKV.mmkvWithID(name, getDefaultName(context).equals(name) || mode == Context.MODE_PRIVATE ? MMKV.MULTI_PROCESS_MODE : mode);
        if (kv.count() > 0) {
            return kv;
        }
        synchronized (MMKV.class) {
            if (kv.count() <= 0) {
                Log.i("MMKV", "mmkv size == 0...");
                kv.importFromSharedPreferences(context.getSharedPreferences(name, mode));
                Log.i("MMKV", "import from SharedPreferences, mmkv size = " + kv.count());
            }
        }
        return kv;
    }
}
