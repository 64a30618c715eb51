// Stand-in for Minecraft's crossbow load component.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ChargedProjectiles(List<ItemStack> items) {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());

    public ChargedProjectiles {
        items = List.copyOf(items);
    }

    public static ChargedProjectiles of(ItemStack projectile) {
        return new ChargedProjectiles(List.of(projectile.copy()));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
