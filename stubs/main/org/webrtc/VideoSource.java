// Stand-in for the native WebRTC engine (which cannot load on a desktop JVM): only the members this app calls.
package org.webrtc;

public class VideoSource extends MediaSource {
    private final CapturerObserver capturerObserver = new CapturerObserver() {};

    VideoSource() {}

    public CapturerObserver getCapturerObserver() { return capturerObserver; }
}
