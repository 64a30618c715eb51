// Stand-in for Minecraft's client: an extra layer drawn with an entity renderer's model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public abstract class RenderLayer<S extends LivingEntityRenderState, M extends Model<? super S>> {
    private final LivingEntityRenderer<?, S, M> parent;

    protected RenderLayer(LivingEntityRenderer<?, S, M> parent) {
        this.parent = parent;
    }

    public M getParentModel() {
        return parent.getModel();
    }

    public abstract void submit(PoseStack poses, SubmitNodeCollector collector, int packedLight, S state, float yRot, float xRot);
}
