/*
 * A mutable holder for the answer to an audio focus request. A new instance starts at code 0 with
 * a null reason, so an unset result reads as granted, and toString prints both fields.
 */
package com.prilania.opensdk.protocol.media;

/**
 * code 0 is granted; a negative code is refused, with reason the text to show.
 */
public class AudioFocusRequestResult {
    private int code;
    private String reason;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "AudioFocusRequestResult{code=" + code + ", reason=" + reason + "}";
    }
}
