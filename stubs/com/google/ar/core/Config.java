// Stand-in for ARCore (com.google.ar.core:core is not served; a device is not rebuilt): a session's
// configuration.
package com.google.ar.core;

public class Config {
    public enum UpdateMode {
        LATEST_CAMERA_IMAGE
    }

    public Config(Session session) {
    }

    /**
     * The mode is ignored here, unlike ARCore, which keeps it.
     */
    public void setUpdateMode(UpdateMode updateMode) {
    }
}
