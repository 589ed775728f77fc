// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): the animator's
// evaluator of rotations, a spherical interpolation along the shorter arc.
package com.google.ar.sceneform.math;

import android.animation.TypeEvaluator;

public class QuaternionEvaluator implements TypeEvaluator<Quaternion> {
    @Override
    public Quaternion evaluate(float fraction, Quaternion start, Quaternion end) {
        double dot = start.x * end.x + start.y * end.y + start.z * end.z + start.w * end.w;
        float sign = dot < 0 ? -1f : 1f;
        dot = Math.min(1.0, Math.abs(dot));
        double angle = Math.acos(dot);
        double a = 1 - fraction;
        double b = fraction;
        if (angle > 1e-6) {
            a = Math.sin((1 - fraction) * angle) / Math.sin(angle);
            b = Math.sin(fraction * angle) / Math.sin(angle);
        }
        b *= sign;
        return new Quaternion((float) (a * start.x + b * end.x), (float) (a * start.y + b * end.y),
            (float) (a * start.z + b * end.z), (float) (a * start.w + b * end.w));
    }
}
