/*
 * Shows and hides the soft keyboard through the input method service looked up from the
 * application context, reached through a shared instance. Each method returns quietly on a null
 * target or a missing service.
 */
package com.zentezo.smartlife.lizhicar.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zentezo.smartlife.lizhicar.MainApplication;

public final class KeyboardUtils {
    public static final KeyboardUtils instance = new KeyboardUtils();

    private KeyboardUtils() {
    }

    /**
     * Looked up on each call; null when the application context is not available, and every caller
     * then skips the keyboard call.
     */
    private InputMethodManager getInputMethodManager() {
        Application application = MainApplication.getContext();
        return (InputMethodManager) (application == null ? null
                : application.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    public final void hideActivityKeyboard(Activity activity, boolean clearFocus, int flags) {
        if (activity == null) {
            return;
        }
        // The keyboard is tied to a window token, taken here from the focused view; with nothing
        // focused there is nothing to hide.
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), flags);
            // Focus is cleared only when the service was found, unlike hideViewKeyboard.
            if (clearFocus) {
                view.clearFocus();
            }
        }
    }


    public final void hideViewKeyboard(EditText editText, boolean clearFocus, int flags) {
        if (editText == null) {
            return;
        }
        InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), flags);
        }
        // Runs even when the service lookup failed, so focus can still be dropped without the
        // keyboard call.
        if (clearFocus) {
            editText.clearFocus();
        }
    }


    public final void showViewKeyboard(View view, int flags) {
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = getInputMethodManager();
        if (inputMethodManager != null) {
            // 首先获取焦点 然后把 软键盘 显示出来
            view.setFocusable(true);
            // In touch mode requestFocus does nothing on a view that is not focusable in touch
            // mode, so this flag is needed for the request below to succeed.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            inputMethodManager.showSoftInput(view, flags);
        }
    }
}
