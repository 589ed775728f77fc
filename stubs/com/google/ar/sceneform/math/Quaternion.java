// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): a rotation
// as a quaternion; the four-value constructor keeps its values as given.
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w;

    public Quaternion() {
        w = 1f;
    }

    /**
     * Sceneform normalizes these values; this stub keeps them, and rotateVector needs that for its
     * w = 0 quaternion.
     */
    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** The rotation by degrees about the axis. */
    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        double length = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
        double half = Math.toRadians(degrees) / 2;
        float s = (float) (Math.sin(half) / length);
        return new Quaternion(axis.x * s, axis.y * s, axis.z * s, (float) Math.cos(half));
    }

    /** lhs after rhs: the rotation rhs, then lhs. */
    public static Quaternion multiply(Quaternion lhs, Quaternion rhs) {
        return new Quaternion(
            lhs.w * rhs.x + lhs.x * rhs.w + lhs.y * rhs.z - lhs.z * rhs.y,
            lhs.w * rhs.y - lhs.x * rhs.z + lhs.y * rhs.w + lhs.z * rhs.x,
            lhs.w * rhs.z + lhs.x * rhs.y - lhs.y * rhs.x + lhs.z * rhs.w,
            lhs.w * rhs.w - lhs.x * rhs.x - lhs.y * rhs.y - lhs.z * rhs.z);
    }

    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        Quaternion rotated = multiply(multiply(q, new Quaternion(v.x, v.y, v.z, 0f)), new Quaternion(-q.x, -q.y, -q.z, q.w));
        return new Vector3(rotated.x, rotated.y, rotated.z);
    }
}
