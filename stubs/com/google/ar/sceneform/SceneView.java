// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): the view
// that would render a scene; it draws nothing and hands its touches to the scene's peek-touch
// listeners.
package com.google.ar.sceneform;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class SceneView extends SurfaceView {
    private final Scene scene = new Scene();

    public SceneView(Context context) {
        super(context);
    }

    public Scene getScene() {
        return scene;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.dispatchTouch(event);
        return true;
    }
}
