/* Stand-in for NeoForge's RegisterKeyMappingsEvent: keeps the key mappings that mods register. */
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    /** The stand-in has no controls list to show the category in. */
    public void registerCategory(KeyMapping.Category category) {
    }

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    public List<KeyMapping> mappings() {
        return mappings;
    }
}
