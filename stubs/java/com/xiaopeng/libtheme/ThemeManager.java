// Stand-in for the XiaoPeng head unit's theme library (com.xiaopeng.libtheme.ThemeManager): tells whether the car's theme is night.
package com.xiaopeng.libtheme;

import android.content.Context;
import android.content.res.Configuration;

public class ThemeManager {
    public static boolean isNightMode(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
