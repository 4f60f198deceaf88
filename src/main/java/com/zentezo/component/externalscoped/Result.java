package com.zentezo.component.externalscoped;

/**
 * Base of all IFile results; each subclass fixes T to its payload type. A failed operation holds
 * the exception and no payload.
 */
public class Result<T> {
    private T data;
    private Exception exception;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null && data != null;
    }
}
