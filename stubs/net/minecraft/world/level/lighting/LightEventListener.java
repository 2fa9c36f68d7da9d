/* Stand-in for Minecraft's LightEventListener: what the block light engine is told about a chunk. */
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.ChunkPos;

public interface LightEventListener {
    void setLightEnabled(ChunkPos pos, boolean enabled);
}
