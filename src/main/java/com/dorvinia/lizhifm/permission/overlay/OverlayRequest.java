/*
 * Contract that starts the draw-over-apps request under a given request code.
 */
package com.dorvinia.lizhifm.permission.overlay;

/**
 * Asks for the right to draw over other apps.
 */
public interface OverlayRequest {

    void start(int requestCode);
}
