/* Stand-in for Minecraft's ThreadedLevelLightEngine: empty, a mixin target only. */
package net.minecraft.server.level;

public class ThreadedLevelLightEngine {
}
