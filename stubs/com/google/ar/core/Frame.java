// Stand-in for ARCore (com.google.ar.core:core is not served; a device is not rebuilt): one camera
// frame of a running session.
package com.google.ar.core;

public class Frame {
    private final Camera camera;

    public Frame(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }
}
