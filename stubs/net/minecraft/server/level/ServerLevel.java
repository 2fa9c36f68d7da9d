/*
 * Stand-in for Minecraft's ServerLevel: a world that keeps its blocks (air where none was set),
 * its loaded chunks, its height range, its server and a random source made from a seed.
 */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final int minY;
    private final int maxY;
    private final RandomSource random;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int maxY, long seed) {
        super(false, dimension);
        this.server = server;
        this.minY = minY;
        this.maxY = maxY;
        this.random = RandomSource.create(seed);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RandomSource getRandom() {
        return random;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    /** Stores the state; the flags (updates, client sync, drops) have nothing to act on here. */
    public void setBlock(BlockPos pos, BlockState state, int flags) {
        // Any height is stored here; Minecraft's setBlock refuses positions outside the build
        // height.
        if (state.isAir()) {
            blocks.remove(pos.asLong());
        } else {
            blocks.put(pos.asLong(), state);
        }
    }

    /** One above the column's highest non-air block, or the bottom of the world for an empty column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Every heightmap type is treated as WORLD_SURFACE here.
        for (int y = maxY; y >= minY; y--) {
            if (blocks.containsKey(BlockPos.asLong(x, y, z))) {
                return y + 1;
            }
        }
        return minY;
    }
}
