/* Stand-in for Minecraft's Registry: ids and numbers for its entries, in registration order. */
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class Registry<T> {
    private final Map<Identifier, T> byKey = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();
    private final List<T> byId = new ArrayList<>();

    /**
     * Duplicate ids are accepted here, and each one takes a new number; Minecraft's registry
     * throws on a duplicate key.
     */
    public T register(Identifier id, T value) {
        byKey.put(id, value);
        keys.put(value, id);
        byId.add(value);
        return value;
    }

    public boolean containsKey(Identifier id) {
        return byKey.containsKey(id);
    }

    public @Nullable T getValue(Identifier id) {
        return byKey.get(id);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    public int size() {
        return byId.size();
    }

    public @Nullable T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    public @Nullable Identifier getKey(T value) {
        return keys.get(value);
    }
}
