// Stand-in for the native WebRTC engine (which cannot load on a desktop JVM): only the members this app calls.
package org.webrtc;

public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {}

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {}
}
