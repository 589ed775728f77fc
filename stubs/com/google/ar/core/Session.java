// Stand-in for ARCore (com.google.ar.core:core is not served; a device is not rebuilt): an AR
// session; the stand-in's session runs the same under any configuration.
package com.google.ar.core;

import android.content.Context;

public class Session {
    public Session(Context context) {
    }

    /**
     * The configuration is ignored here, unlike ARCore, which applies it.
     */
    public void configure(Config config) {
    }
}
