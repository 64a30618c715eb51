// Stand-in for Minecraft's client: the vertex formats used.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** x, y, z as floats then R, G, B, A bytes: 16 bytes. */
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", 16);

    private DefaultVertexFormat() {
    }
}
