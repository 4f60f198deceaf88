// Stand-in for Agora RTM's RtmMediaOperationProgress (Agora RTM is not served): named by listener signatures only.
package io.agora.rtm;

public class RtmMediaOperationProgress {
}
