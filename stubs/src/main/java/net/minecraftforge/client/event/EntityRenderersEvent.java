// Stand-in for Forge: entity renderer events.
package net.minecraftforge.client.event;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraftforge.eventbus.api.bus.EventBus;

public abstract class EntityRenderersEvent {
    /** Posted once at start-up so mods can add layers to the player renderers. */
    public static final class AddLayers extends EntityRenderersEvent {
        public static final EventBus<AddLayers> BUS = EventBus.create();

        private final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> players = new EnumMap<>(PlayerModelType.class);
        private final EntityRendererProvider.Context context;

        /** Builds one player renderer per model type (SLIM with slim arms). */
        public AddLayers(EntityRendererProvider.Context context) {
            this.context = context;
            for (PlayerModelType type : PlayerModelType.values()) players.put(type, new AvatarRenderer<>(context, type == PlayerModelType.SLIM));
        }

        public Set<PlayerModelType> getModelTypes() {
            return players.keySet();
        }

        public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(PlayerModelType type) {
            return players.get(type);
        }

        public EntityRendererProvider.Context getContext() {
            return context;
        }
    }
}
