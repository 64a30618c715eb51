// Stand-in for Minecraft's client: a render target with colour and depth textures.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTextureView color;
    private final GpuTextureView depth;

    public RenderTarget(String label) {
        color = new GpuTextureView(label + " / color");
        depth = new GpuTextureView(label + " / depth");
    }

    public GpuTextureView getColorTextureView() {
        return color;
    }

    public GpuTextureView getDepthTextureView() {
        return depth;
    }
}
