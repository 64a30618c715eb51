// Stand-in for Minecraft's item: the default data components its stacks start with.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Item {
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    /** model is the default ITEM_MODEL; maxDamage 0 means not damageable. */
    public Item(Identifier model, int maxDamage) {
        components.put(DataComponents.ITEM_MODEL, model);
        if (maxDamage > 0) {
            components.put(DataComponents.MAX_DAMAGE, maxDamage);
            components.put(DataComponents.DAMAGE, 0);
        }
    }

    Map<DataComponentType<?>, Object> components() {
        return components;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
