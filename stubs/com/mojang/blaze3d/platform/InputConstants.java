/* Stand-in for Minecraft's InputConstants: the key codes the mod names. */
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_G = 71;
    public static final int KEY_H = 72;
    public static final int KEY_TAB = 258;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
