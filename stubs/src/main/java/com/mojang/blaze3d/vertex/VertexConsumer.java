// Stand-in for Blaze3D's VertexConsumer: a buffer that only counts the vertices written to it.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class VertexConsumer {
    private int vertices;

    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices++;
        return this;
    }

    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    public int vertices() {
        return vertices;
    }
}
