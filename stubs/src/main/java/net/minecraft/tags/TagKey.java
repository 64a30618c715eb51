// Stand-in for Minecraft's tag key; here the tag also holds its members.
package net.minecraft.tags;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.resources.Identifier;

public final class TagKey<T> {
    private final Identifier location;
    private final Set<T> members = Collections.newSetFromMap(new IdentityHashMap<>());

    private TagKey(Identifier location) {
        this.location = location;
    }

    /**
     * Needs no registry key, unlike Minecraft's create, which takes the tag's registry too.
     */
    public static <T> TagKey<T> create(Identifier location) {
        return new TagKey<>(location);
    }

    public Identifier location() {
        return location;
    }

    public void add(T value) {
        members.add(value);
    }

    public boolean contains(T value) {
        return members.contains(value);
    }

    @Override
    public String toString() {
        return "#" + location;
    }
}
