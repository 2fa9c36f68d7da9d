/* Stand-in for Minecraft's KeyMapping: a bound key that counts the clicks the host delivers. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final int key;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        // Name, type and category are ignored here; Minecraft's KeyMapping keeps them.
        this.key = key;
    }

    /** Counts a click when {@code pressedKey} is this mapping's key. */
    public void click(int pressedKey) {
        if (pressedKey == key) {
            clicks++;
        }
    }

    /** Takes one counted click, if there is one. */
    public boolean consumeClick() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }

    public record Category(Identifier id) {
    }
}
