// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): the time of
// one frame.
package com.google.ar.sceneform;

public class FrameTime {
}
