/*
 * Shows a dialog whose window is stretched over the whole screen once created, and which hides the
 * navigation and status bars each time it gains focus.
 */
package com.zentezo.smartlife.lizhicar.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager

/**
 * The full-screen dialog of the custom-dialog channel: it fills the screen and keeps the system
 * bars hidden, as the channel's activities do.
 */
class WeimaDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate so that the size is applied to the window the dialog has
        // already set up.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags are set again on every regain of focus because the system can clear them, for
        // example when a bar is swiped into view. IMMERSIVE_STICKY lets such bars hide again by
        // themselves.
        if (hasFocus) {
            window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }
}
