// Stand-in for Minecraft's crossbow: charged when it holds projectiles.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.ChargedProjectiles;

public class CrossbowItem extends Item {
    /** Ticks to charge without Quick Charge (the stand-in has no enchantments). */
    private static final int CHARGE_TICKS = 25;

    public CrossbowItem(Identifier model, int maxDamage) {
        super(model, maxDamage);
    }

    public static boolean isCharged(ItemStack stack) {
        return !stack.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY).isEmpty();
    }

    public static int getChargeDuration(ItemStack stack, LivingEntity entity) {
        return CHARGE_TICKS;
    }
}
