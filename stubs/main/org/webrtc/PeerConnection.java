// Stand-in for the native WebRTC engine (which cannot load on a desktop JVM): only the members this app calls.
package org.webrtc;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Imitates a peer connection without any network: offers and answers are SDP text built from the
 * added tracks and constraints, one loopback host candidate follows each setLocalDescription, and
 * CONNECTED is reported once both descriptions are set, where the real engine negotiates and
 * checks connectivity. onSignalingChange and onIceGatheringChange are never called here.
 */
public class PeerConnection {
    // One daemon thread plays the native signalling thread: every callback arrives on it, never inline.
    private static final ScheduledExecutorService SIGNALING = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "webrtc-signaling");
        thread.setDaemon(true);
        return thread;
    });
    private static final Random RANDOM = new Random();

    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile boolean closed;
    private boolean remoteVideoReported;
    private boolean connected;

    PeerConnection(Observer observer) { this.observer = observer; }

    public void addTrack(MediaStreamTrack track, List<String> streamIds) { tracks.add(track); }

    /**
     * Candidates are only stored and change nothing, so the state reported does not depend on
     * them.
     */
    public boolean addIceCandidate(IceCandidate candidate) { return remoteCandidates.add(candidate); }

    public SessionDescription getRemoteDescription() { return remoteDescription; }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        create(sdpObserver, SessionDescription.Type.OFFER, constraints);
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        create(sdpObserver, SessionDescription.Type.ANSWER, constraints);
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        if (closed) { SIGNALING.execute(() -> sdpObserver.onSetFailure("PeerConnection is closed")); return; }
        localDescription = description;
        SIGNALING.execute(sdpObserver::onSetSuccess);
        int port = 40000 + RANDOM.nextInt(20000);
        IceCandidate host = new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host");
        deliver(() -> observer.onIceCandidate(host), 50);
        connectWhenBothSet();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        if (closed) { SIGNALING.execute(() -> sdpObserver.onSetFailure("PeerConnection is closed")); return; }
        remoteDescription = description;
        // As in the real engine, onTrack comes before the SdpObserver hears of success.
        if (!remoteVideoReported && sends(description, "video")) {
            remoteVideoReported = true;
            VideoTrack track = new VideoTrack("remote_video_" + Long.toHexString(RANDOM.nextLong()));
            deliver(() -> observer.onTrack(new RtpTransceiver(new RtpReceiver(track))), 0);
        }
        SIGNALING.execute(sdpObserver::onSetSuccess);
        connectWhenBothSet();
    }

    public void close() { closed = true; }

    public void dispose() { close(); }

    // Delayed so the caller's own state updates after set*Description land before CONNECTED.
    private synchronized void connectWhenBothSet() {
        // CONNECTED is reported only the first time both descriptions are set; later
        // renegotiations report no state change.
        if (connected || localDescription == null || remoteDescription == null) return;
        connected = true;
        deliver(() -> {
            observer.onConnectionChange(PeerConnectionState.CONNECTED);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }, 100);
    }

    private void create(SdpObserver sdpObserver, SessionDescription.Type type, MediaConstraints constraints) {
        SessionDescription remote = remoteDescription;
        if (closed || (type == SessionDescription.Type.ANSWER && remote == null)) {
            String error = closed ? "PeerConnection is closed" : "No remote offer";
            SIGNALING.execute(() -> sdpObserver.onCreateFailure(error));
            return;
        }
        boolean sendAudio = false;
        boolean sendVideo = false;
        for (MediaStreamTrack track : tracks) {
            if (track instanceof VideoTrack) sendVideo = true; else sendAudio = true;
        }
        // The SDP reflects only the track kinds and the receive constraints, with one payload
        // number per section and no ICE credentials or fingerprint, unlike a real description.
        boolean audio = sendAudio || wants(constraints, "OfferToReceiveAudio") || has(remote, "audio");
        boolean video = sendVideo || wants(constraints, "OfferToReceiveVideo") || has(remote, "video");
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(RANDOM.nextLong() >>> 1)
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        int mid = 0;
        if (audio) appendMedia(sdp, "audio 9 UDP/TLS/RTP/SAVPF 111", mid++, sendAudio);
        if (video) appendMedia(sdp, "video 9 UDP/TLS/RTP/SAVPF 96", mid, sendVideo);
        SessionDescription description = new SessionDescription(type, sdp.toString());
        SIGNALING.execute(() -> sdpObserver.onCreateSuccess(description));
    }

    private static void appendMedia(StringBuilder sdp, String media, int mid, boolean send) {
        sdp.append("m=").append(media).append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid)
                .append(send ? "\r\na=sendrecv\r\n" : "\r\na=recvonly\r\n");
    }

    private static boolean wants(MediaConstraints constraints, String key) {
        if (constraints == null) return false;
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (key.equals(pair.getKey()) && "true".equals(pair.getValue())) return true;
        }
        return false;
    }

    private static String section(SessionDescription description, String kind) {
        if (description == null || description.description == null) return null;
        for (String part : ("\n" + description.description).split("\nm=")) {
            if (part.startsWith(kind + " ")) return part;
        }
        return null;
    }

    private static boolean has(SessionDescription description, String kind) { return section(description, kind) != null; }

    // A section without a direction attribute is sendrecv (RFC 4566).
    private static boolean sends(SessionDescription description, String kind) {
        String part = section(description, kind);
        return part != null && !part.contains("a=recvonly") && !part.contains("a=inactive");
    }

    private void deliver(Runnable callback, long delayMs) {
        SIGNALING.schedule(() -> {
            if (closed) return;
            try {
                callback.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {}

        default void onConnectionChange(PeerConnectionState newState) {}

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

        default void onRemoveTrack(RtpReceiver receiver) {}

        default void onTrack(RtpTransceiver transceiver) {}
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) { this.iceServers = iceServers; }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(List<String> urls) { return new Builder(urls); }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) { this.urls = urls; }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() { return new IceServer(urls, username, password); }
        }
    }
}
