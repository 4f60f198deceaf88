// Stand-in for the XiaoPeng car theme library's ThemeManager (vendor, not served): night mode from the system ui mode.
package com.xiaopeng.libtheme;

import android.content.Context;
import android.content.res.Configuration;

public class ThemeManager {
    public static boolean isNightMode(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }
}
