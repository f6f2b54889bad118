// Stand-in for Blaze3D's VertexConsumer: a buffer that keeps where each vertex written to it lands.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VertexConsumer {
    private final List<Vector3f> positions = new ArrayList<>();

    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        positions.add(pose.transformPosition(x, y, z, new Vector3f()));
        return this;
    }

    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    public List<Vector3f> positions() {
        return positions;
    }
}
