/* Stand-in for Minecraft's Options: whether the player hid the HUD (F1). */
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
