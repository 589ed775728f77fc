// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): what a touch
// hit; the stand-in does not hit-test.
package com.google.ar.sceneform;

public class HitTestResult {
}
