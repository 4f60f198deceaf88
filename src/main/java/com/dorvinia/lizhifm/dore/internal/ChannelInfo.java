/*
 * A plain field holder with no behaviour. useSsl is an int, not a boolean, and blockedIps is a
 * Set, so duplicate addresses collapse into one.
 */
package com.dorvinia.lizhifm.dore.internal;

import java.util.Set;

/**
 * The channel being joined, as sent to the rtc manager and the signal server.
 */
public class ChannelInfo {
    public String appId;
    public String channelName;
    public String channelId;
    public long uid;
    public boolean isEmulator;
    public int role;
    public int useSsl;
    public Set<String> blockedIps;
    public int mode;
    public String clientInfo;
    public long streamId;
}
