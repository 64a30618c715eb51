package ru.zalnoto.visuals.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalnoto.visuals.Effects;
import ru.zalnoto.visuals.ShatterRenderState;

/**
 * Hides the body of an entity whose kill shatter is playing: the mark is copied into its render
 * state, and a marked state is not drawn.
 */
@Mixin(value = LivingEntityRenderer.class, remap = false)
public abstract class ShatterMixin {
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void zalnoto$mark(LivingEntity entity, LivingEntityRenderState state, float partialTick, CallbackInfo callback) {
        ((ShatterRenderState) state).zalnoto$setShattered(Effects.isShattered(entity));
    }

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void zalnoto$hide(LivingEntityRenderState state, PoseStack poses, SubmitNodeCollector collector, CallbackInfo callback) {
        if (((ShatterRenderState) state).zalnoto$isShattered()) {
            callback.cancel();
        }
    }
}
