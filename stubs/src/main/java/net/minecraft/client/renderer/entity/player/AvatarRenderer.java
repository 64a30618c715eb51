// Stand-in for Minecraft's client: the player renderer.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.LivingEntity;

public class AvatarRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Bakes its own mesh and adds no layers; the game's player renderer adds armour, held
        // items, cape and more.
        super(new PlayerModel(LayerDefinition.create(PlayerModel.createMesh(slim), 64, 64).bakeRoot()));
    }

    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.id = entity.getId();
    }
}
