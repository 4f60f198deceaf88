/*
 * Single callback told when casting ends, carrying a textual exit reason.
 */
package com.prilania.opensdk.protocol.cast;

public interface CastEventObserver {
    /**
     * @param reason : 退出投屏的原因
     */
    void onExitCast(String reason);
}
