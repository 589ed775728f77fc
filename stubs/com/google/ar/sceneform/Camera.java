// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): the scene's
// camera, at the origin looking down -z.
package com.google.ar.sceneform;

public class Camera extends Node {
    Camera() {
    }
}
