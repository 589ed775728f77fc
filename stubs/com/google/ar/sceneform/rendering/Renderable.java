// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): what a node
// shows.
package com.google.ar.sceneform.rendering;

public class Renderable {
}
