package com.zentezo.smartlife.lizhicar.manager.mediasession;

import android.content.Intent;

/**
 * Description: media session key event listener
 */
public interface IMediaSessionListener {
    /**
     * The key event comes wrapped in an Intent, not as a KeyEvent.
     */
    boolean onMediaSessionKeyUp(int keyCode, Intent keyEvent);
}
