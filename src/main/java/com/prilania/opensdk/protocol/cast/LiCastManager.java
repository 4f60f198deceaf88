/*
 * Contract for casting views onto a separate window: canCast and requestCast gate entry and take
 * an exit observer, the window methods supply layout parameters and add or remove views, and
 * exitCast ends the cast.
 */
package com.prilania.opensdk.protocol.cast;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public interface LiCastManager {

    int CAST_WINDOW_TYPE = 2508;
    boolean canCast();

    CastRequestResult requestCast(CastEventObserver callback);

    void exitCast();

    WindowManager.LayoutParams getWindowLayoutParams(String packageName);

    void addViewToWindow(View view, WindowManager.LayoutParams layoutPrams);

    void addViewToWindow(View view);

    void removeViewFromWindow(View view);

    Context getCastContext();

    View createCastView(int type);
}
