/*
 * An immutable pair of a success flag and a message that a post produces; EventSender reads only
 * the flag to decide whether to keep the event.
 */
package app.ums.http;

/**
 * How a post ended: whether the server took it, and its answer or the error.
 */
public class HttpResult {

    private final boolean success;
    private final String msg;

    public HttpResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
