// Stand-in for Minecraft's client: packs POSITION_COLOR vertices into a ByteBufferBuilder.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

public class BufferBuilder {
    private final ByteBufferBuilder memory;
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private int vertices;
    private int current = -1;

    public BufferBuilder(ByteBufferBuilder memory, PrimitiveTopology topology, VertexFormat format) {
        // Only POSITION_COLOR is accepted here. Minecraft's BufferBuilder packs any vertex format.
        if (format != DefaultVertexFormat.POSITION_COLOR) throw new IllegalArgumentException("Only POSITION_COLOR is packed here: " + format);
        this.memory = memory;
        this.topology = topology;
        this.format = format;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        current = memory.reserve(format.getVertexSize());
        memory.memory().putFloat(current, x).putFloat(current + 4, y).putFloat(current + 8, z);
        vertices++;
        return this;
    }

    /** ARGB in, written as R, G, B, A bytes. */
    public BufferBuilder setColor(int argb) {
        if (current < 0) throw new IllegalStateException("No vertex to colour");
        memory.memory().put(current + 12, (byte) (argb >> 16)).put(current + 13, (byte) (argb >> 8))
                .put(current + 14, (byte) argb).put(current + 15, (byte) (argb >>> 24));
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        if (topology == PrimitiveTopology.QUADS && vertices % 4 != 0) throw new IllegalStateException("Incomplete quad: " + vertices + " vertices");
        MeshData mesh = new MeshData(memory.build(), vertices);
        vertices = 0;
        current = -1;
        return mesh;
    }
}
