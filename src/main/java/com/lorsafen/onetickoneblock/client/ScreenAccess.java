package com.lorsafen.onetickoneblock.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/**
 * The client's screen state as the mod reads and changes it: the open
 * screen, opening one, and whether the HUD is hidden.
 */
public final class ScreenAccess {

    /**
     * Static helpers only; never instantiated.
     */
    private ScreenAccess() {
    }

    /** The open screen, or null while the player is in the world. */
    public static @Nullable Screen current(Minecraft mc) {
        return mc.screen;
    }

    /** Shows {@code screen} in place of whatever is open. */
    public static void open(Minecraft mc, Screen screen) {
        mc.setScreen(screen);
    }

    /** Whether the player hid the HUD (F1). */
    public static boolean hudHidden(Minecraft mc) {
        // Read on every call, so toggling F1 takes effect at once.
        return mc.options.hideGui;
    }
}
