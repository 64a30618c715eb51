// Stand-in for Minecraft's client: how long an entity has been using a stack.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class UseDuration {
    private UseDuration() {
    }

    /** Ticks the entity has used this very stack, 0 when it is not using it. */
    public static int useDuration(ItemStack stack, LivingEntity entity) {
        return entity.isUsingItem() && entity.getUseItem() == stack ? entity.getTicksUsingItem() : 0;
    }
}
