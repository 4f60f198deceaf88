/*
 * A mutable holder of a cast request's code and reason, filled through setters. A fresh instance
 * has code 0 and a null reason, so it reads as granted until set, and toString prints both.
 */
package com.prilania.opensdk.protocol.cast;

/**
 * code 0 is granted; a negative code is refused, with reason the text to show.
 */
public class CastRequestResult {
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
        return "CastRequestResult{code=" + code + ", reason=" + reason + "}";
    }
}
