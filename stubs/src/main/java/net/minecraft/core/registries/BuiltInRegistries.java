// Stand-in for Minecraft's built-in registries (items only).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("air"));

    private BuiltInRegistries() {
    }
}
