// Stand-in for AndroidAutoSize (me.jessyan:autosize): adapts any Resources to the global design size.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSize.convertResources(resources);
    }
}
