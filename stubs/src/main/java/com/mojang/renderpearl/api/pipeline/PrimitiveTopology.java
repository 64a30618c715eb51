// Stand-in for Minecraft's client: how vertices form primitives.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    /** Four vertices per quad, drawn as two triangles (six indices). */
    QUADS
}
