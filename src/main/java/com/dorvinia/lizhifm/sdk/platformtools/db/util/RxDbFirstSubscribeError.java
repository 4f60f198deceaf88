package com.dorvinia.lizhifm.sdk.platformtools.db.util;

/**
 * Throwable holding a message and an RxDbFirstSubscribe reference. fillInStackTrace returns
 * itself, so no stack walk happens and the trace stays empty.
 */
class RxDbFirstSubscribeError extends Throwable {
    final RxDbFirstSubscribe outer;

    RxDbFirstSubscribeError(RxDbFirstSubscribe outer, String message) {
        super(message);
        this.outer = outer;
    }

    // no stack trace is captured
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
