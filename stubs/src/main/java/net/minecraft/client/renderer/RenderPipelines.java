// Stand-in for Minecraft's client: the render pipelines used.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public final class RenderPipelines {
    /**
     * Keeps only name, vertex format and topology; the game's pipeline also sets shaders and blend
     * state.
     */
    public static final RenderPipeline DEBUG_QUADS = new RenderPipeline("minecraft:pipeline/debug_quads", DefaultVertexFormat.POSITION_COLOR, PrimitiveTopology.QUADS);

    private RenderPipelines() {
    }
}
