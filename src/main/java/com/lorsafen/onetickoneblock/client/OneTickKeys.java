/*
 * Declares one key category and two keyboard mappings and registers all three during the
 * key-mapping registration event; each client tick, the tick handler drains each mapping's queued
 * clicks to open the settings screen or stop the running function.
 */
package com.lorsafen.onetickoneblock.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * The client's two hotkeys in their own category — {@code G} opens the
 * settings, {@code H} stops whatever is running.
 */
public final class OneTickKeys {

    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("onetickoneblock", "general"));

    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.onetickoneblock.settings", InputConstants.Type.KEYSYM, InputConstants.KEY_G, CATEGORY);

    public static final KeyMapping STOP_FUNCTION = new KeyMapping(
            "key.onetickoneblock.stop", InputConstants.Type.KEYSYM, InputConstants.KEY_H, CATEGORY);

    private OneTickKeys() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        // The shared category is registered first, ahead of both mappings that name it.
        event.registerCategory(CATEGORY);
        event.register(OPEN_SETTINGS);
        event.register(STOP_FUNCTION);
    }
}
