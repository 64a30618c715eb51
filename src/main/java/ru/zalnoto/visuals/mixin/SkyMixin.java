/*
 * Hooks the game's sky renderer to add an aurora pass and to post-process the extracted sky state.
 * The aurora renderer is created lazily on the first qualifying frame, drawn into the sky
 * renderer's own render target, and released when the sky renderer is closed.
 */
package ru.zalnoto.visuals.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalnoto.visuals.AuroraRenderer;
import ru.zalnoto.visuals.Client;
import ru.zalnoto.visuals.WorldVisuals;

@Mixin(value = SkyRenderer.class, remap = false)
public abstract class SkyMixin {
    /**
     * The sky is drawn into this shadowed target, and the aurora is rendered into the same target
     * so it layers over the finished sky.
     */
    @Shadow @Final private RenderTarget renderTarget;

    /**
     * Null until the first frame with sky mode 6 in the overworld, and null again after close.
     */
    @Unique
    private AuroraRenderer zalnoto$aurora;

    @Inject(method = "render", at = @At("TAIL"))
    private void zalnoto$ribbons(GpuBufferSlice fog, SkyRenderState state, CallbackInfo callback) {
        // В режиме неба 6 поверх неба обычного мира рисуем северное сияние.
        if (Client.SETTINGS.sky != 6 || state.skybox != DimensionType.Skybox.OVERWORLD) {
            return;
        }

        // Created once, then reused on every later frame.
        if (this.zalnoto$aurora == null) {
            this.zalnoto$aurora = new AuroraRenderer();
        }

        this.zalnoto$aurora.render(this.renderTarget);
    }

    @Inject(method = "close", at = @At("TAIL"))
    private void zalnoto$close(CallbackInfo callback) {
        if (this.zalnoto$aurora != null) {
            this.zalnoto$aurora.close();
            // Cleared so that a render after close builds a fresh renderer instead of using a
            // closed one.
            this.zalnoto$aurora = null;
        }
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void zalnoto$sky(ClientLevel level, float partialTicks, Camera camera, SkyRenderState state, CallbackInfo callback) {
        // Runs at the tail, so WorldVisuals.sky sees the state after the game has filled it.
        WorldVisuals.sky(state);
    }
}
