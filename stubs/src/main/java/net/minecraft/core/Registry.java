// Stand-in for Minecraft's registry: values by identifier, and each value's key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byKey = new HashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();
    private final Identifier defaultKey;

    /** defaultKey is what getKey answers for an unregistered value (may be null). */
    public Registry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    public <V extends T> V register(Identifier key, V value) {
        if (byKey.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate key " + key);
        keys.put(value, key);
        return value;
    }

    public Identifier getKey(T value) {
        return keys.getOrDefault(value, defaultKey);
    }

    public T getValue(Identifier key) {
        return byKey.get(key);
    }
}
