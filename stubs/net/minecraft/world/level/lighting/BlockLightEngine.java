/* Stand-in for Minecraft's BlockLightEngine: empty, a mixin target only. */
package net.minecraft.world.level.lighting;

public class BlockLightEngine {
}
