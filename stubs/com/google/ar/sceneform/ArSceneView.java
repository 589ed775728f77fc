// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): the camera
// view of an ARCore session. While resumed it hands the scene's update listeners a frame about
// every 33 ms; with a session set up, each frame's camera is tracking.
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private static final long FRAME_MILLIS = 33;

    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Session session;
    private boolean resumed;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (resumed) {
                getScene().dispatchUpdate(new FrameTime());
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public ArSceneView(Context context) {
        super(context);
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /** The current frame, or null while paused or without a session. */
    public Frame getArFrame() {
        return resumed && session != null ? new Frame(new com.google.ar.core.Camera(TrackingState.TRACKING)) : null;
    }

    @Override
    public void resume() {
        // Unlike Sceneform, this resume leaves the session alone and never throws
        // CameraNotAvailableException.
        if (!resumed) {
            resumed = true;
            handler.post(frame);
        }
    }

    @Override
    public void pause() {
        resumed = false;
        handler.removeCallbacks(frame);
    }

    @Override
    public void destroy() {
        pause();
    }
}
