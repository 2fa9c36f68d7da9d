/* Stand-in for Minecraft's FluidState: empty, a mixin target only. */
package net.minecraft.world.level.material;

public class FluidState {
}
