// Stand-in for Minecraft's item stack: an item and its data components (damage among them).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, new HashMap<>(item.components()));
    }

    private ItemStack(Item item, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.components = components;
    }

    public Item getItem() { return item; }

    /**
     * Stacks have no count in this stub, so only an air item makes one empty; in Minecraft a stack
     * whose count is zero or less is empty too.
     */
    public boolean isEmpty() { return item == Items.AIR; }

    public boolean is(TagKey<Item> tag) { return tag.contains(item); }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, new HashMap<>(components)); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets a component (null removes it); returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (isEmpty()) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public int getDamageValue() { return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage()); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage())); }

    @Override
    public String toString() { return isEmpty() ? "EMPTY" : item + " " + components; }
}
