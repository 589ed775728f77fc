// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): the drawing
// of detected planes, which the stand-in does not draw.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    public void setEnabled(boolean enabled) {
    }
}
