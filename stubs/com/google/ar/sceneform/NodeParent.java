// Stand-in for Sceneform (com.google.ar.sceneform:core is not served; a renderer is not rebuilt): what
// nodes hang from.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public class NodeParent {
    private final List<Node> children = new ArrayList<>();

    public void addChild(Node child) {
        if (child.parent != this) {
            if (child.parent != null) {
                child.parent.removeChild(child);
            }
            children.add(child);
            child.parent = this;
        }
    }

    public void removeChild(Node child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }
}
