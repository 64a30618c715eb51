/*
 * Draws the crown, the two wings and the companion onto player models during rendering. It reads
 * each player's selection from Cosmetics.visibleState, which holds only what Cosmetics.tick chose
 * to show. addLayers puts one instance on the renderer of each player model type. submit then
 * places each active piece by walking the parent model's root and part transforms and hands an
 * item-model stack to the collector through submitItem, which reuses a single render state.
 */
package ru.zalnoto.visuals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;

final class CosmeticLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    private final ItemModelResolver itemModels;
    /**
     * Reused by every submitItem call and overwritten each time, so only one item's state is held
     * at a time.
     */
    private final ItemStackRenderState modelState = new ItemStackRenderState();

    /**
     * One companion model per layer instance, shared by all players drawn through that renderer.
     */
    private final CompanionModel companion = new CompanionModel();

    private CosmeticLayer(AvatarRenderer<AbstractClientPlayer> parent, ItemModelResolver itemModels) {
        super(parent);
        this.itemModels = itemModels;
    }

    /**
     * The event's set and renderer types are cast through raw Set and Object to reach the generic
     * player renderer type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Attach the cosmetic layer to the renderer of every player model type.
        for (PlayerModelType modelType : (Set<PlayerModelType>) (Set) event.getModelTypes()) {
            AvatarRenderer<AbstractClientPlayer> renderer =
                    (AvatarRenderer<AbstractClientPlayer>) (Object) event.getPlayerRenderer(modelType);
            // Each renderer gets its own layer, built with the item model resolver from the event
            // context.
            renderer.addLayer(new CosmeticLayer(renderer, event.getContext().getItemModelResolver()));
        }
    }

    @Override
    public void submit(PoseStack poses, SubmitNodeCollector collector, int packedLight,
                       AvatarRenderState state, float yRot, float xRot) {
        // Ids missing from the visible map yield NONE, so players that the tick skipped draw
        // nothing.
        CosmeticState cosmetics = Cosmetics.visibleState(state.id);
        if (cosmetics.flags() == 0 || state.isInvisibleToPlayer) {
            return;
        }

        if (cosmetics.active(0)) {
            poses.pushPose();
            // Root first, then head, so the crown follows head turns and nods.
            getParentModel().root().translateAndRotate(poses);
            getParentModel().head.translateAndRotate(poses);
            poses.translate(0.0D, -0.555D, 0.0D);
            // The negative Y and Z scale flips the item into the model's Y-down space at 0.65
            // size.
            poses.scale(0.65F, -0.65F, -0.65F);
            submitItem("crown", VisualColor.CROWN, poses, collector, packedLight);
            poses.popPose();
        }

        // Slot 2 checks the WINGS bit; one call per side gives a mirrored pair.
        if (cosmetics.active(2)) {
            submitWing(-1, state, poses, collector, packedLight);
            submitWing(1, state, poses, collector, packedLight);
        }

        if (cosmetics.active(4)) {
            // Only the local player uses the configured style; everyone else stays normal.
            LocalPlayer self = Minecraft.getInstance().player;
            CompanionStyle style = self != null && state.id == self.getId()
                    ? Client.SETTINGS.companionStyle
                    : CompanionStyle.NORMAL;
            companion.submit(cosmetics.head(), style, state, poses, collector, packedLight);
        }
    }

    /** side: -1 left, 1 right */
    private void submitWing(int side, AvatarRenderState state, PoseStack poses,
                            SubmitNodeCollector collector, int packedLight) {
        // gliding is 0 on foot; moving is clamped to 0..1, so sprinting cannot enlarge the flap.
        final float gliding = state.fallFlyingScale();
        final float moving = Math.clamp(state.walkAnimationSpeed, 0.0F, 1.0F);
        final float time = state.ageInTicks;

        /* Wings are hinged at a fixed root and rotate backwards around that hinge;
           the flap amplitude grows with walking speed and gliding. */
        float sweep = 28.0F - 19.0F * gliding;
        // Example: standing still with gliding 0 gives a sweep of 28 ± 4 degrees; at full glide
        // with moving 0 it is 9 ± 13.
        sweep += (float) Math.sin(time * 0.24D) * (4.0F + 6.0F * moving + 9.0F * gliding);
        // Roll is 5 ± 2 degrees on foot and 13 ± 5 at full glide, with the same 0.24 phase as the
        // sweep.
        float roll = 5.0F + 8.0F * gliding + (float) Math.sin(time * 0.24D) * (2.0F + 3.0F * gliding);

        poses.pushPose();
        getParentModel().root().translateAndRotate(poses);
        getParentModel().body.translateAndRotate(poses);

        // side moves the hinge 0.19 left or right of the body centre, so both wings sit on the
        // back.
        poses.translate(side * 0.19D, 0.20D, 0.28D);

        // Both wings rotate rearward; opposite roll lifts the outward edge while the hinge stays pinned.
        poses.rotateDegrees(Axis.YP, -side * sweep);
        poses.rotateDegrees(Axis.ZP, -side * roll);
        poses.scale(0.78F, -0.78F, -0.78F);

        submitItem(side < 0 ? "wing_left" : "wing_right", VisualColor.WINGS, poses, collector, packedLight);
        poses.popPose();
    }

    /**
     * Builds the stick stack for the named model, resolves it in the HEAD display context and
     * submits it without an overlay at the current pose.
     */
    private void submitItem(String model, VisualColor color, PoseStack poses,
                            SubmitNodeCollector collector, int packedLight) {
        ItemStack item = Cosmetics.modelItem(model, color.override());
        itemModels.updateForTopItem(modelState, item, ItemDisplayContext.HEAD, null, null, 0);
        modelState.submit(poses, collector, packedLight, OverlayTexture.NO_OVERLAY, 0);
    }
}
