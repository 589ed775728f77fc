// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): one object
// of the scene. Nodes here hang from the scene itself, which sits at the origin unrotated and
// unscaled, so a node's world transform is its local one.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

public class Node {
    NodeParent parent;
    private Renderable renderable;
    private Vector3 position = new Vector3();
    private Quaternion rotation = new Quaternion();
    private Vector3 scale = Vector3.one();

    public Node() {
    }

    public void setParent(NodeParent parent) {
        if (parent != null) {
            parent.addChild(this);
        } else if (this.parent != null) {
            this.parent.removeChild(this);
        }
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }

    public Vector3 getWorldPosition() {
        return position;
    }

    public void setWorldPosition(Vector3 position) {
        this.position = position;
    }

    public Quaternion getWorldRotation() {
        return rotation;
    }

    public void setWorldRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public Quaternion getLocalRotation() {
        return rotation;
    }

    public void setLocalRotation(Quaternion rotation) {
        this.rotation = rotation;
    }

    public Vector3 getWorldScale() {
        return scale;
    }

    public Vector3 getLocalScale() {
        return scale;
    }

    public void setWorldScale(Vector3 scale) {
        this.scale = scale;
    }
}
