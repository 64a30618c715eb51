// Stand-in for Minecraft's client: the sky renderer (the mod's SkyMixin target). It draws nothing itself.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.SkyRenderState;

import org.joml.Vector3f;

public class SkyRenderer implements AutoCloseable {
    private final RenderTarget renderTarget;

    public SkyRenderer(RenderTarget renderTarget) {
        this.renderTarget = renderTarget;
    }

    /** The stand-in world always has a clear day: its sky colour is 0x78A7FF. The skybox is the level's. */
    public void extractRenderState(ClientLevel level, float partialTicks, Camera camera, SkyRenderState state) {
        state.skybox = level.dimensionType().skybox();
        state.skyColor = new Vector3f(0x78 / 255.0F, 0xA7 / 255.0F, 0xFF / 255.0F);
    }

    public void render(GpuBufferSlice fog, SkyRenderState state) {
    }

    @Override
    public void close() {
    }
}
