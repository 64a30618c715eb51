// Stand-in for Minecraft's items: a few, registered as minecraft:<name>, swords tagged.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;

public final class Items {
    public static final Item AIR = register("air", 0);
    public static final Item STICK = register("stick", 0);
    public static final Item ARROW = register("arrow", 0);
    public static final Item WOODEN_SWORD = register("wooden_sword", 59);
    public static final Item STONE_SWORD = register("stone_sword", 131);
    public static final Item COPPER_SWORD = register("copper_sword", 190);
    public static final Item IRON_SWORD = register("iron_sword", 250);
    public static final Item GOLDEN_SWORD = register("golden_sword", 32);
    public static final Item DIAMOND_SWORD = register("diamond_sword", 1561);
    public static final Item NETHERITE_SWORD = register("netherite_sword", 2031);
    public static final Item IRON_AXE = register("iron_axe", 250);
    public static final Item IRON_SPEAR = register("iron_spear", 250);
    public static final Item BOW = register("bow", 384);
    public static final Item CROSSBOW = BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace("crossbow"),
            new CrossbowItem(Identifier.withDefaultNamespace("crossbow"), 465));
    public static final Item TRIDENT = register("trident", 250);
    public static final Item MACE = register("mace", 500);
    public static final Item DIAMOND_HELMET = register("diamond_helmet", 363);
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", 528);
    public static final Item IRON_LEGGINGS = register("iron_leggings", 225);
    public static final Item GOLDEN_BOOTS = register("golden_boots", 91);

    static {
        for (Item sword : new Item[] { WOODEN_SWORD, STONE_SWORD, COPPER_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD }) {
            ItemTags.SWORDS.add(sword);
        }
    }

    private Items() {
    }

    /**
     * Items made here start with only an item model and, when damageable, the two damage
     * components; Minecraft's items start with many more default components, such as maximum stack
     * size and rarity.
     */
    private static Item register(String name, int maxDamage) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.ITEM.register(id, new Item(id, maxDamage));
    }
}
