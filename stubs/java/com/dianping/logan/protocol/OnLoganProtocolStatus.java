// Stand-in for the customised Logan library's status listener (com.dianping.logan fork, not served).
package com.dianping.logan.protocol;

public interface OnLoganProtocolStatus {
    void loganProtocolStatus(String cmd, int code);
}
