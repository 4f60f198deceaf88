// Stand-in for Agora RTM's RtmChannelAttribute (Agora RTM is not served): named by listener signatures only.
package io.agora.rtm;

public class RtmChannelAttribute {
}
