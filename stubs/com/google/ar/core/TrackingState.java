// Stand-in for ARCore (com.google.ar.core:core is not served; a device is not rebuilt): whether the
// camera's pose is known.
package com.google.ar.core;

public enum TrackingState {
    /**
     * Only TRACKING here; ARCore also has PAUSED and STOPPED.
     */
    TRACKING
}
