// Stand-in for Agora RTM's RtmFileMessage (Agora RTM is not served): named by listener signatures only.
package io.agora.rtm;

public class RtmFileMessage {
}
