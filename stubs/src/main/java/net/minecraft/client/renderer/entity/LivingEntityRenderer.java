// Stand-in for Minecraft's client: a living entity renderer that poses its model and runs its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.Model;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends Model<? super S>> {
    private final M model;
    private final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public List<RenderLayer<S, M>> layers() {
        return layers;
    }

    /** Copies the age, the body yaw (the stand-in has no separate head yaw), the pitch and visibility to the viewer. */
    public void extractRenderState(T entity, S state, float partialTick) {
        LocalPlayer viewer = Minecraft.getInstance().player;
        state.ageInTicks = entity.tickCount + partialTick;
        state.bodyRot = entity.getYRot();
        state.xRot = entity.getXRot();
        state.isInvisibleToPlayer = viewer != null && entity.isInvisibleTo(viewer);
    }

    /**
     * Turns to the body yaw, flips to model space (y down, feet at y 24/16) and poses the model, then
     * runs every layer. The stand-in draws no body of its own: only the layers submit.
     */
    public void submit(S state, PoseStack poses, SubmitNodeCollector collector) {
        poses.pushPose();
        poses.rotateDegrees(Axis.YP, 180.0F - state.bodyRot);
        poses.scale(-1.0F, -1.0F, 1.0F);
        poses.translate(0.0, -1.501, 0.0);
        model.setupAnim(state);
        for (RenderLayer<S, M> layer : layers) layer.submit(poses, collector, state.lightCoords, state, state.yRot, state.xRot);
        poses.popPose();
    }
}
