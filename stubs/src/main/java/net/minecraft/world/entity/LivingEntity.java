// Stand-in for Minecraft's living entity: hurt/death timers, effects, equipment, item use, sight.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity implements ItemOwner {
    /** Set to 10 on a hit, counts down each tick. */
    public int hurtTime;
    /** Above 0 while dying: counts up each tick; the entity is removed at 20. */
    public int deathTime;
    public float yBodyRot;
    public float yHeadRot;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private boolean fallFlying;
    private ItemStack useItem = ItemStack.EMPTY;
    private int ticksUsingItem;

    public LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        // Dying starts by setting deathTime above 0, since Minecraft counts while health is at or
        // below zero.
        if (deathTime > 0 && ++deathTime >= 20) discard();
        // Effects only count down, without Minecraft's per-tick effect action.
        effects.values().removeIf(effect -> !effect.tick());
        // Use never completes here, unlike Minecraft, which counts remaining ticks down and
        // finishes at zero.
        if (isUsingItem()) ticksUsingItem++;
    }

    public void setYBodyRot(float rot) { yBodyRot = rot; }

    public void setYHeadRot(float rot) { yHeadRot = rot; }

    public float getYHeadRot() { return yHeadRot; }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    /** Replaces any instance of the same effect. */
    public void addEffect(MobEffectInstance effect) { effects.put(effect.getEffect().value(), effect); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public boolean isFallFlying() { return fallFlying; }

    public void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }

    public void startUsingItem(ItemStack stack) {
        useItem = stack;
        ticksUsingItem = 0;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        ticksUsingItem = 0;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public int getTicksUsingItem() { return isUsingItem() ? ticksUsingItem : 0; }

    /** Eye to eye within 128 blocks, not through any of the level's solids. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ()), to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (from.distanceTo(to) > 128.0) return false;
        for (AABB solid : level().solids()) if (solid.clip(from, to).isPresent()) return false;
        return true;
    }

    @Override
    public LivingEntity asLivingEntity() { return this; }
}
