package ru.zalnoto.visuals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;

/**
 * Client-side player cosmetics. Each tick decides which players show cosmetics (the local
 * player only outside first person) and keeps an invisible armor stand wearing the backpack
 * model following every player with a backpack selected.
 *
 * Only players within {@link #MAX_DISTANCE_SQR} are considered, capped to bound entity churn.
 */
public final class Cosmetics {
    /**
     * This is the squared distance for 64 blocks, so distanceToSqr results can be compared without
     * a square root.
     */
    private static final double MAX_DISTANCE_SQR = 64.0D * 64.0D;
    private static final int MAX_VISIBLE = 32;
    private static final Map<Integer, CosmeticState> visible = new HashMap<>();

    private static final Map<Integer, ArmorStand> backpacks = new HashMap<>();
    private static ClientLevel world;
    /**
     * Stand ids count down from this start. Ids already in use in the level are skipped.
     */
    private static int nextId = -1743128100;

    /** The local choice, converted to the transport representation. */
    public static CosmeticState ownState() {
        Settings settings = Client.SETTINGS;
        return new CosmeticState((settings.crown ? CosmeticState.CROWN : 0)
                | (settings.backpack ? CosmeticState.BACKPACK : 0)
                | (settings.wings ? CosmeticState.WINGS : 0)
                | (settings.pet ? CosmeticState.PET : 0), settings.selectedHead);
    }

    static CosmeticState visibleState(int entityId) {
        return visible.getOrDefault(entityId, CosmeticState.NONE);
    }

    /** Drives backpack presence/placement for every selected nearby player. */
    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        // Stands belong to the level they were added to, so they are discarded on any level
        // change, including leaving to no level.
        if (client.level != world) {
            backpacks.values().forEach(Entity::discard);
            backpacks.clear();
            world = client.level;
        }
        // Rebuilt every tick. A player not handled in this pass shows no cosmetics until the next
        // one.
        visible.clear();

        if (client.player == null || world == null) return;
        // The connection serves as the session key, so a new connection clears the peer cache.
        Map<UUID, CosmeticState> peers = CosmeticPeers.snapshot(client.getConnection(), System.nanoTime());

        // Render nearer players first so the visible cap keeps the close ones.
        ArrayList<Player> nearby = new ArrayList<>(world.players());
        nearby.sort(Comparator.comparingDouble(client.player::distanceToSqr));
        int rendered = 0;
        for (Player player : nearby) {
            boolean self = player == client.player;
            if (player.isRemoved() || player.isSpectator() || player.isInvisibleTo(client.player)) continue;
            // The local player's cosmetics are hidden in first person.
            if (self && client.options.getCameraType().isFirstPerson()) continue;

            CosmeticState cosmetics = self ? ownState() : peers.getOrDefault(player.getUUID(), CosmeticState.NONE);
            if (cosmetics.flags() == 0) continue;
            // The local player bypasses both the range check and the cap. Out-of-range peers are
            // rejected before rendered++, so they use up no slots. The post-increment admits the
            // first 32 in-range peers.
            if (!self && (client.player.distanceToSqr(player) > MAX_DISTANCE_SQR || rendered++ >= MAX_VISIBLE)) continue;
            visible.put(player.getId(), cosmetics);
            // Backpacks are not moved while the game is paused.
            if (cosmetics.active(1) && !client.isPaused()) updateBackpack(player);
        }

        // Any stand whose player is no longer visible with a backpack this tick is discarded.
        backpacks.entrySet().removeIf(entry -> {
            if (visibleState(entry.getKey()).active(1)) return false;
            entry.getValue().discard();
            return true;
        });
    }

    private static void updateBackpack(Player player) {
        ArmorStand stand = backpacks.get(player.getId());
        if (stand == null || stand.isRemoved()) {
            stand = new ArmorStand(world, player.getX(), player.getY(), player.getZ());
            while (world.getEntity(nextId) != null) {
                nextId--;
            }
            stand.setId(nextId--);
            stand.setInvisible(true);
            stand.setNoGravity(true);
            // Client flag 0x10 turns the stand into a marker.
            stand.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            stand.setNoBasePlate(true);
            world.addEntity(stand);
            backpacks.put(player.getId(), stand);
        }

        // Re-equip only when the model or the backpack tint differs from what is worn.
        int tint = VisualColor.BACKPACK.override();
        Identifier model = modelId("backpack", tint);
        ItemStack item = stand.getItemBySlot(EquipmentSlot.HEAD);
        CustomModelData tintData = item.getOrDefault(DataComponents.CUSTOM_MODEL_DATA, CustomModelData.EMPTY);
        // A negative tint means the untinted model, and only then is the worn colour ignored.
        if (!model.equals(item.get(DataComponents.ITEM_MODEL))
                || tint >= 0 && !Objects.equals(tintData.getColor(0), tint)) {
            stand.setItemSlot(EquipmentSlot.HEAD, modelItem("backpack", tint));
        }

        float yaw = player.getYRot();
        // The stand sits 0.10 below the player's position and copies the yaw to body and head, so
        // the worn model faces the way the player faces.
        stand.setPos(player.getX(), player.getY() - 0.10D, player.getZ());
        stand.setYRot(yaw);
        stand.setYBodyRot(yaw);
        stand.setYHeadRot(yaw);
    }

    static ItemStack modelItem(String path, int tint) {
        // STICK is only the base item; ITEM_MODEL selects the cosmetic model.
        ItemStack stack = new ItemStack(Items.STICK);
        stack.set(DataComponents.ITEM_MODEL, modelId(path, tint));
        if (tint >= 0) stack.set(DataComponents.CUSTOM_MODEL_DATA, VisualColor.itemTint(stack, tint));
        return stack;
    }

    private static Identifier modelId(String path, int tint) {
        // For example, "backpack" becomes "backpack_tinted" whenever tint is 0 or above.
        return Identifier.fromNamespaceAndPath("fixellevisuals", tint < 0 ? path : path + "_tinted");
    }

    private Cosmetics() {
    }
}
