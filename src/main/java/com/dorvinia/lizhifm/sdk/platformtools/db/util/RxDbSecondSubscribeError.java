package com.dorvinia.lizhifm.sdk.platformtools.db.util;

/**
 * Throwable holding a message and an RxDbSecondSubscribe reference. fillInStackTrace returns
 * itself, so no stack walk happens and the trace stays empty.
 */
class RxDbSecondSubscribeError extends Throwable {
    final RxDbSecondSubscribe outer;

    RxDbSecondSubscribeError(RxDbSecondSubscribe outer, String message) {
        super(message);
        this.outer = outer;
    }

    // no stack trace is captured
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
