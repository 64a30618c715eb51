// Stand-in for Minecraft's item tags; Items fills them.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> SWORDS = TagKey.create(Identifier.withDefaultNamespace("swords"));

    private ItemTags() {
    }
}
