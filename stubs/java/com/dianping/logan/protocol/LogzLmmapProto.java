// Stand-in for the customised Logan library's log record (com.dianping.logan fork, not served).
package com.dianping.logan.protocol;

public class LogzLmmapProto {
    public int threadId;
    public String content;
    public String threadName;
    public long time;
    public int flag;
    public boolean main;
}
