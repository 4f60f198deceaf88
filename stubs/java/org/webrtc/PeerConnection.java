// Stand-in for the custom WebRTC Android fork (org.webrtc, native lz_rtc_sdk): no media engine, only the members the RTC engine calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the offer/answer and ICE steps with plain SDP text and one host candidate; no audio flows.
 */
public class PeerConnection {
    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum KeyType { RSA, ECDSA }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;
        public RtcCertificatePem certificate;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private final Observer observer;
    private final List<RtpReceiver> receivers = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean disposed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    private static String sdp(String role) {
        return "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=" + role + "\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\n"
                + "a=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10;useinbandfec=1\r\n";
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        return new RtpSender();
    }

    public List<RtpReceiver> getReceivers() {
        return receivers;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // Succeeds at once on the caller's thread, before createOffer returns, and ignores the
        // constraints; WebRTC reports later from its signaling thread.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp("offer")));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp("answer")));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (disposed) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        // Gathering, one loopback host candidate and, once both descriptions are set, CONNECTED
        // are all reported synchronously; WebRTC gathers later and passes through CHECKING.
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        connectIfNegotiated();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (disposed) {
            sdpObserver.onSetFailure("closed");
            return;
        }
        remoteDescription = sdp;
        if (sdp.type == SessionDescription.Type.OFFER) {
            // A remote offer brings the remote audio track.
            AudioTrack track = new AudioTrack();
            receivers.add(new RtpReceiver());
            MediaStream stream = new MediaStream("remote");
            stream.audioTracks.add(track);
            // Only onAddStream fires; onAddTrack and onSignalingChange never do in this stub.
            observer.onAddStream(stream);
        }
        sdpObserver.onSetSuccess();
        connectIfNegotiated();
    }

    private void connectIfNegotiated() {
        if (localDescription != null && remoteDescription != null) {
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // Always empty and synchronous; WebRTC reports real statistics later.
        statsObserver.onComplete(new StatsReport[0]);
        return true;
    }

    public void dispose() {
        // Only a flag the two description setters check; WebRTC frees the native connection.
        disposed = true;
        receivers.clear();
    }
}
