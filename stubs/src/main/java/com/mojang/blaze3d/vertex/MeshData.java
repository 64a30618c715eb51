// Stand-in for Minecraft's client: built vertices.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public final class MeshData implements AutoCloseable {
    private final ByteBuffer vertices;
    private final int vertexCount;
    private boolean closed;

    MeshData(ByteBuffer vertices, int vertexCount) {
        this.vertices = vertices;
        this.vertexCount = vertexCount;
    }

    public ByteBuffer vertexBuffer() {
        if (closed) throw new IllegalStateException("Mesh data is closed");
        return vertices;
    }

    public int vertexCount() {
        return vertexCount;
    }

    /**
     * Only marks the mesh closed. Minecraft's MeshData frees its native buffer here.
     */
    @Override
    public void close() {
        closed = true;
    }
}
