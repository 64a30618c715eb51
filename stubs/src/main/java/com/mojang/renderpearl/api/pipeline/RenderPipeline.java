// Stand-in for Minecraft's client: a render pipeline description.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

public record RenderPipeline(String location, VertexFormat vertexFormat, PrimitiveTopology topology) {
}
