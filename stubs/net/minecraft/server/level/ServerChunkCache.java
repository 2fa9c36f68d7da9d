/* Stand-in for Minecraft's ServerChunkCache: which chunks of a level are loaded. */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final LongOpenHashSet loaded = new LongOpenHashSet();

    public boolean hasChunk(int x, int z) {
        return loaded.contains(ChunkPos.pack(x, z));
    }

    /** Loads a chunk, as the game does when a player comes near. */
    public void load(int x, int z) {
        loaded.add(ChunkPos.pack(x, z));
    }
}
