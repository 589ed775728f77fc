// Stand-in for ARCore (com.google.ar.core:core is not served; a device is not rebuilt): the device
// camera of one frame.
package com.google.ar.core;

public class Camera {
    private final TrackingState trackingState;

    public Camera(TrackingState trackingState) {
        this.trackingState = trackingState;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }
}
