// Stand-in for Minecraft's client: a pipeline made ready for a render pass.
package com.mojang.renderpearl.api.pipeline;

public record CompiledRenderPipeline(RenderPipeline info) {
}
