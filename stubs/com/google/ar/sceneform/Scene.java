// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): the nodes
// of one view, its camera, and the listeners of its touches and frames.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final Camera camera = new Camera();
    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();
    private final List<OnUpdateListener> updateListeners = new ArrayList<>();

    public Camera getCamera() {
        return camera;
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.add(listener);
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        updateListeners.add(listener);
    }

    void dispatchTouch(MotionEvent event) {
        for (OnPeekTouchListener listener : new ArrayList<>(peekTouchListeners)) {
            // Each listener gets an empty HitTestResult here; Sceneform's names the node that was
            // hit.
            listener.onPeekTouch(new HitTestResult(), event);
        }
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate(frameTime);
        }
    }
}
