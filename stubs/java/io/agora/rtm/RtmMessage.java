// Stand-in for Agora RTM's RtmMessage (Agora RTM is not served): a text message.
package io.agora.rtm;

public class RtmMessage {
    private final String text;

    public RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
