/*
 * Records frozen chunks as packed chunk coordinates, one set per dimension, with a separate map
 * for each side picked by a client-side flag. freeze adds a square of chunks around a centre
 * chunk. covers checks only the level's own side and dimension, while the other queries search
 * every dimension on both sides. Each map is its own lock, so every read or write of a map and its
 * sets happens inside synchronized on that map.
 */
package com.lorsafen.onetickoneblock;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * The frozen chunks per dimension, with server-side and client-side
 * bookkeeping kept apart.
 */
public final class FrozenZone {
    // Once a dimension holds this many chunks, further freezes there are ignored.
    private static final int MAX_CHUNKS = 1_000_000;

    /**
     * Both maps double as the monitors every method below synchronizes on, so their sets are only
     * touched while that lock is held.
     */
    private static final Map<ResourceKey<Level>, LongOpenHashSet> SERVER = new HashMap<>();
    private static final Map<ResourceKey<Level>, LongOpenHashSet> CLIENT = new HashMap<>();

    private FrozenZone() {}

    private static Map<ResourceKey<Level>, LongOpenHashSet> side(final boolean clientSide) {
        return clientSide ? CLIENT : SERVER;
    }

    /** Freezes every chunk within {@code reach} of the given chunk. */
    public static void freeze(
            final boolean clientSide, final ResourceKey<Level> dimension, final int chunkX, final int chunkZ, final int reach) {
        final Map<ResourceKey<Level>, LongOpenHashSet> map = side(clientSide);
        synchronized (map) {
            final LongOpenHashSet set = map.computeIfAbsent(dimension, key -> new LongOpenHashSet());
            // The cap is checked once before adding, so a freeze that starts just under it still
            // adds its whole square; with reach 4 that is up to 81 more chunks.
            if (set.size() >= MAX_CHUNKS) return;
            // Covers a square of side 2*reach+1: reach 2 runs dx and dz from -2 to 2, giving 25
            // chunks, and reach 0 gives only the centre. A negative reach adds nothing, though the
            // empty set above is still created, and chunks already present are not counted twice.
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) set.add(ChunkPos.pack(chunkX + dx, chunkZ + dz));
            }
        }
    }

    /** Whether this level's side froze the chunk holding {@code pos} in this level's dimension. */
    public static boolean covers(final Level level, final BlockPos pos) {
        final Map<ResourceKey<Level>, LongOpenHashSet> map = side(level.isClientSide());
        synchronized (map) {
            if (map.isEmpty()) return false;
            final LongOpenHashSet set = map.get(level.dimension());
            return set != null && set.contains(chunkKey(pos));
        }
    }

    /** Whether either side froze this chunk in any dimension. */
    public static boolean coversEitherSide(final BlockPos pos) {
        // Each side's map is locked on its own, and the client side is checked only when the
        // server side misses.
        return coversAnyDimension(SERVER, pos) || coversAnyDimension(CLIENT, pos);
    }

    private static boolean coversAnyDimension(final Map<ResourceKey<Level>, LongOpenHashSet> map, final BlockPos pos) {
        synchronized (map) {
            if (map.isEmpty()) return false;
            final long key = chunkKey(pos);
            for (final LongOpenHashSet set : map.values()) {
                if (set.contains(key)) return true;
            }
            return false;
        }
    }

    /** {@link #coversChunk} for a packed block position. */
    public static boolean coversPackedBlock(final long packed) {
        // Block to chunk coordinate divides by 16 rounding down, so block x -1 lands in chunk -1
        // and x 33 in chunk 2.
        return coversChunk(SectionPos.blockToSectionCoord(BlockPos.getX(packed)), SectionPos.blockToSectionCoord(BlockPos.getZ(packed)));
    }

    /** Checks every dimension on both sides. */
    public static boolean coversChunk(final int chunkX, final int chunkZ) {
        // Packed the same way freeze packs its keys, so lookups match stored entries.
        final long key = ChunkPos.pack(chunkX, chunkZ);
        return containsKey(SERVER, key) || containsKey(CLIENT, key);
    }

    private static boolean containsKey(final Map<ResourceKey<Level>, LongOpenHashSet> map, final long key) {
        synchronized (map) {
            if (map.isEmpty()) return false;
            for (final LongOpenHashSet set : map.values()) {
                if (set.contains(key)) return true;
            }
            return false;
        }
    }

    private static long chunkKey(final BlockPos pos) {
        return ChunkPos.pack(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public static void clear(final boolean clientSide) {
        final Map<ResourceKey<Level>, LongOpenHashSet> map = side(clientSide);
        synchronized (map) {
            map.clear();
        }
    }
}
