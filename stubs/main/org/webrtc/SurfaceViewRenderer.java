// Stand-in for the native WebRTC engine (which cannot load on a desktop JVM): only the members this app calls.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private EglBase.Context eglContext;
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType;
    private boolean hardwareScaler;
    private boolean mirror;

    public SurfaceViewRenderer(Context context) { super(context); }

    /**
     * Only stores its arguments; the WebRTC class starts an EGL render thread here.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.eglContext = sharedContext;
        this.rendererEvents = rendererEvents;
    }

    public void setEnableHardwareScaler(boolean enabled) { hardwareScaler = enabled; }

    public void setScalingType(RendererCommon.ScalingType scalingType) { this.scalingType = scalingType; }

    public void setMirror(boolean mirror) { this.mirror = mirror; }

    public void release() {
        eglContext = null;
        rendererEvents = null;
    }
}
