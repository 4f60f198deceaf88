// Stand-in for Agora RTM's RtmChannel (Agora RTM is not served): membership of one channel in RtmClient's hub.
package io.agora.rtm;

import java.util.List;

public class RtmChannel {
    private final RtmClient client;
    private final String channelId;
    final RtmChannelListener listener;
    private boolean joined;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        if (client.userId == null) {
            if (callback != null) callback.onFailure(new ErrorInfo(101, "JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN"));
            return;
        }
        List<RtmChannel> members = RtmClient.members(channelId);
        if (!joined) {
            joined = true;
            members.add(this);
        }
        // Here the callback and the member events run at once on the caller's thread, before join
        // returns; the SDK delivers them later on its own thread.
        if (callback != null) callback.onSuccess(null);
        RtmChannelMember me = new RtmChannelMember(client.userId, channelId);
        for (RtmChannel other : members) {
            if (other != this) other.listener.onMemberJoined(me);
            other.listener.onMemberCountUpdated(members.size());
        }
    }

    public void leave(ResultCallback<Void> callback) {
        List<RtmChannel> members = RtmClient.members(channelId);
        if (joined) {
            joined = false;
            members.remove(this);
            RtmChannelMember me = new RtmChannelMember(client.userId, channelId);
            for (RtmChannel other : members) {
                other.listener.onMemberLeft(me);
                other.listener.onMemberCountUpdated(members.size());
            }
        }
        if (callback != null) callback.onSuccess(null);
    }

    public void release() {
        if (joined) leave(null);
    }
}
