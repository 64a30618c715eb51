// Stand-in for Minecraft's client: a vertex format, known by its name and size.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    private final String name;
    private final int vertexSize;

    public VertexFormat(String name, int vertexSize) {
        this.name = name;
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum IndexType {
        SHORT(2), INT(4);

        public final int bytes;

        IndexType(int bytes) {
            this.bytes = bytes;
        }
    }
}
