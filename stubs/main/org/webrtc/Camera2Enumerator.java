// Stand-in for the native WebRTC engine (which cannot load on a desktop JVM): only the members this app calls.
package org.webrtc;

import android.content.Context;

/**
 * Reports two fixed devices, "0" front and "1" back, whatever cameras exist, unlike the real
 * enumerator, and its capturers never deliver frames.
 */
public class Camera2Enumerator {
    public Camera2Enumerator(Context context) {}

    public String[] getDeviceNames() { return new String[] {"0", "1"}; }

    public boolean isFrontFacing(String deviceName) { return "0".equals(deviceName); }

    public boolean isBackFacing(String deviceName) { return "1".equals(deviceName); }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(isFrontFacing(deviceName));
    }

    private static final class Capturer implements CameraVideoCapturer {
        private volatile boolean front;
        private volatile boolean capturing;

        Capturer(boolean front) { this.front = front; }

        @Override public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {}

        @Override public void startCapture(int width, int height, int framerate) { capturing = true; }

        @Override public void stopCapture() { capturing = false; }

        @Override public void dispose() { capturing = false; }

        @Override public void switchCamera(CameraSwitchHandler handler) {
            front = !front;
            if (handler != null) handler.onCameraSwitchDone(front);
        }
    }
}
