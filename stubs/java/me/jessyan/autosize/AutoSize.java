// Stand-in for AndroidAutoSize (me.jessyan:autosize): sets an Activity's density so that the design size (in dp) fills the screen.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSize {
    private static float systemDensity;
    private static int systemDensityDpi;
    private static float systemScaledDensity;

    private AutoSize() {
    }

    /** Scales density so that sizeInDp spans the screen's width (isBaseOnWidth) or height. */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        DisplayMetrics screen = activity.getApplication().getResources().getDisplayMetrics();
        rememberSystemDensity(screen);
        int screenSize = isBaseOnWidth ? screen.widthPixels : screen.heightPixels;
        // For example, a screen 1080 px wide with sizeInDp 360 gives density 3.0 and densityDpi
        // 480. Unlike the library, the Configuration's screenWidthDp and screenHeightDp are left
        // unchanged.
        float density = screenSize / sizeInDp;
        apply(activity.getResources().getDisplayMetrics(), density);
        apply(screen, density);
    }

    /** Gives the Activity back the density the system chose. */
    public static void cancelAdapt(Activity activity) {
        if (systemDensity == 0) {
            return;
        }
        restore(activity.getResources().getDisplayMetrics());
        restore(activity.getApplication().getResources().getDisplayMetrics());
    }

    /** Adapts these resources to the design size of AutoSizeConfig. */
    static void convertResources(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        rememberSystemDensity(metrics);
        float density = config.isBaseOnWidth()
                ? metrics.widthPixels / (float) config.getDesignWidthInDp()
                : metrics.heightPixels / (float) config.getDesignHeightInDp();
        apply(metrics, density);
    }

    private static synchronized void rememberSystemDensity(DisplayMetrics metrics) {
        if (systemDensity == 0) {
            systemDensity = metrics.density;
            systemDensityDpi = metrics.densityDpi;
            systemScaledDensity = metrics.scaledDensity;
        }
    }

    private static void apply(DisplayMetrics metrics, float density) {
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * (systemScaledDensity / systemDensity);
    }

    private static void restore(DisplayMetrics metrics) {
        metrics.density = systemDensity;
        metrics.densityDpi = systemDensityDpi;
        metrics.scaledDensity = systemScaledDensity;
    }
}
