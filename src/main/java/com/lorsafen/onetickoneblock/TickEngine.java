package com.lorsafen.onetickoneblock;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Runs the active tick function on the server.
 *
 * <p>{@link #onLevelTick} runs once per level tick. Every {@code config.tickInterval()}th tick in
 * the owner's level it refreshes the frozen zone (for functions that freeze physics, see
 * {@link FrozenZone}), then picks random positions inside loaded chunks around the owner and
 * applies the active function to a batch of up to {@code config.blocksPerTick()} blocks.
 *
 * <p>Delete walks columns top-down, starting from the vanilla {@code WORLD_SURFACE} heightmap and
 * remembering per column where the next scan starts. The loaded-chunk list is cached for a few
 * ticks.
 */
public final class TickEngine {

    /**
     * Stops the active function when set. Checked every {@link #ABORT_CHECK_MASK}+1 block attempts
     * so a large batch can be interrupted.
     */
    public static final AtomicBoolean ABORT = new AtomicBoolean(false);

    /** Mask for the step counter: the abort flag is read every 4096 attempts. */
    private static final int ABORT_CHECK_MASK = 4095;
    /** Block update flags for every edit; includes client sync and suppressed item drops. */
    private static final int EDIT_FLAGS = 818;
    private static final int MAX_SCAN_CHUNK_RADIUS = 64;
    /** Loaded-chunk lists are reused for up to this many ticks while center chunk and reach stay the same. */
    private static final int CHUNK_CACHE_REFRESH_TICKS = 40;
    private static final int MAX_TRACKED_REPLACEMENTS = 2_000_000;
    private static final long[] NO_CHUNKS = new long[0];
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private static @Nullable TickFunction function;
    private static FunctionConfig config = FunctionConfig.defaults(TickFunction.DELETE);
    private static @Nullable UUID owner;
    private static long tickCounter;
    /** The dimension that the column tops, replaced positions and chunk cache below belong to. */
    private static @Nullable ResourceKey<Level> progressDimension;

    /** column key -> next candidate y when scanning top-down; {@link Integer#MIN_VALUE} = not probed. */
    private static final Long2IntOpenHashMap columnTops = new Long2IntOpenHashMap();
    /** Positions already rewritten under the random target; they are not replaced again. */
    private static final LongOpenHashSet replaced = new LongOpenHashSet();

    private static long[] chunkCache = NO_CHUNKS;
    private static long chunkCacheCenter = Long.MIN_VALUE;
    private static int chunkCacheRadius = -1;
    private static long chunkCacheTick = Long.MIN_VALUE;

    static {
        columnTops.defaultReturnValue(Integer.MIN_VALUE);
    }

    private TickEngine() {}

    /** Starts (or restarts) the function for {@code player} and resets all progress. */
    public static synchronized void start(TickFunction newFunction, FunctionConfig newConfig, UUID player) {
        function = newFunction;
        config = newConfig.sanitized(newFunction);
        owner = player;
        tickCounter = 0;
        ABORT.set(false);
        resetProgress();
    }

    /** Stops the active function and resets all progress. */
    public static synchronized void stop() {
        function = null;
        owner = null;
        tickCounter = 0;
        ABORT.set(false);
        resetProgress();
    }

    /** Stops only if {@code player} started the function. */
    public static synchronized void stopIfOwner(UUID player) {
        if (player.equals(owner)) {
            stop();
        }
    }

    public static @Nullable TickFunction activeFunction() {
        return function;
    }

    public static boolean isActive() {
        return function != null;
    }

    public static FunctionConfig activeConfig() {
        return config;
    }

    public static boolean isOwner(UUID player) {
        return player.equals(owner);
    }

    /** Chunk reach of the current configuration. */
    public static int chunkReach() {
        return reachOf(config.chunkRadius());
    }

    private static void resetProgress() {
        columnTops.clear();
        replaced.clear();
        chunkCache = NO_CHUNKS;
        chunkCacheCenter = Long.MIN_VALUE;
        chunkCacheRadius = -1;
        chunkCacheTick = Long.MIN_VALUE;
    }

    /** Server-thread entry point, called once per level tick. */
    public static void onLevelTick(ServerLevel level) {
        // Copied into locals so a concurrent stop() cannot null them between the check and their
        // use below.
        TickFunction active = function;
        UUID activeOwner = owner;
        if (active == null || activeOwner == null) {
            return;
        }
        if (ABORT.get()) {
            stop();
            return;
        }

        // An owner who is no longer online ends the function.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(activeOwner);
        if (player == null) {
            stop();
            return;
        }
        // Called for every level, but only the owner's current level does work or advances the
        // counter.
        if (player.level() != level) {
            return;
        }
        // progressDimension starts out null, so the first tick after the class loads always takes
        // this branch.
        if (!level.dimension().equals(progressDimension)) {
            // The owner changed dimension: progress made in the other one does not hold here.
            resetProgress();
            progressDimension = level.dimension();
        }

        // Only every tickInterval-th tick does any work.
        tickCounter++;
        if (tickCounter % config.tickInterval() != 0) {
            return;
        }

        // Refresh the frozen zone and the loaded-chunk list around the player.
        updateFrozenZone(active, level, player);
        long[] chunks = loadedChunks(level, player);
        if (chunks.length == 0) {
            return;
        }

        RandomSource random = level.getRandom();
        int blocks = config.blocksPerTick();
        switch (active) {
            case DELETE -> runDelete(level, chunks, blocks, random);
            case REPLACE -> runReplace(level, chunks, blocks, random);
            case CREATE -> runCreate(level, chunks, blocks, random);
            // Each pair takes two edits, so an odd batch loses one. For example, 7 blocks become 3
            // pairs.
            case SWAP -> runSwap(level, chunks, blocks / 2, random);
        }
        // Set during the batch: stop within this same tick instead of waiting for the next one.
        if (ABORT.get()) {
            stop();
        }
    }

    private static void updateFrozenZone(TickFunction active, ServerLevel level, ServerPlayer player) {
        if (!active.freezesPhysics()) {
            return;
        }
        ChunkPos center = player.chunkPosition();
        FrozenZone.freeze(false, level.dimension(), center.x(), center.z(), reachOf(config.chunkRadius()));
    }

    private static boolean aborted(int step) {
        // Reads the flag only when the low 12 bits are zero. The loop starting at 0 checks on its
        // first step; loops that pre-increment check first at 4096.
        return (step & ABORT_CHECK_MASK) == 0 && ABORT.get();
    }

    // ---------------------------------------------------------------------------------------
    // Functions. Each one applies at most a fixed batch of block edits per call.
    // ---------------------------------------------------------------------------------------

    /** Deletes the topmost block of random columns, or named blocks anywhere if a first block is named. */
    private static void runDelete(ServerLevel level, long[] chunks, int blocks, RandomSource random) {
        Block wanted = BlockLookup.resolve(config.firstBlock());
        if (wanted != null) {
            runDeleteNamed(level, chunks, blocks, random, wanted);
            return;
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int minY = level.getMinY();
        for (int i = 0; i < blocks; i++) {
            if (aborted(i)) {
                return;
            }
            long chunkKey = chunks[random.nextInt(chunks.length)];
            // Chunk first, then offset: every loaded chunk is equally likely, whatever its
            // content.
            int x = ChunkPos.getX(chunkKey) * 16 + random.nextInt(16);
            int z = ChunkPos.getZ(chunkKey) * 16 + random.nextInt(16);
            long columnKey = columnKey(x, z);

            // A remembered top lets the scan resume below the last deleted block. A block placed
            // above it later stays unseen until progress resets.
            int y = columnTops.get(columnKey);
            if (y == Integer.MIN_VALUE) {
                // WORLD_SURFACE gives the y just above the top non-air block, so the scan starts
                // in air and steps down.
                y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            }
            // A column filled to the top has its heightmap value at getMaxY()+1, which is outside
            // the level.
            if (y > level.getMaxY()) {
                y = level.getMaxY();
            }

            while (y >= minY) {
                cursor.set(x, y, z);
                if (!level.getBlockState(cursor).isAir()) {
                    break;
                }
                y--;
            }
            if (y < minY) {
                // Column is air all the way down: remember that so it is not rescanned.
                columnTops.put(columnKey, minY - 1);
            } else {
                level.setBlock(cursor.immutable(), AIR, EDIT_FLAGS);
                columnTops.put(columnKey, y - 1);
            }
        }
    }

    /** Deletes blocks matching {@code wanted}, probing random positions; surface depth is irrelevant. */
    private static void runDeleteNamed(
            ServerLevel level, long[] chunks, int blocks, RandomSource random, Block wanted) {
        int minY = level.getMinY();
        // Number of block layers. For example, minY -64 and maxY 319 give 384.
        int span = level.getMaxY() - minY + 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        int done = 0;
        int attempts = 0;
        // A named block makes most probes miss, so the attempt budget is the larger one.
        int maxAttempts = probeBudget(blocks, true);
        while (done < blocks && attempts++ < maxAttempts) {
            if (aborted(attempts)) {
                return;
            }
            long chunkKey = chunks[random.nextInt(chunks.length)];
            cursor.set(
                    ChunkPos.getX(chunkKey) * 16 + random.nextInt(16),
                    minY + random.nextInt(span),
                    ChunkPos.getZ(chunkKey) * 16 + random.nextInt(16));
            if (!level.getBlockState(cursor).is(wanted)) {
                continue;
            }
            level.setBlock(cursor.immutable(), AIR, EDIT_FLAGS);
            done++;
        }
    }

    /**
     * Replaces random non-air blocks (only the named first block, if any) with the named second
     * block or a random one. Under the random target, positions already replaced are skipped.
     */
    private static void runReplace(ServerLevel level, long[] chunks, int blocks, RandomSource random) {
        // An unnamed first block matches any block; an unnamed second block means a random target.
        Block wanted = BlockLookup.resolve(config.firstBlock());
        Block target = BlockLookup.resolve(config.secondBlock());
        boolean randomTarget = target == null;
        int minY = level.getMinY();
        int span = level.getMaxY() - minY + 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Bounds the set's memory. After a clear, earlier positions can be replaced again.
        if (replaced.size() > MAX_TRACKED_REPLACEMENTS) {
            replaced.clear();
        }

        int done = 0;
        int attempts = 0;
        int maxAttempts = probeBudget(blocks, wanted != null);
        while (done < blocks && attempts++ < maxAttempts) {
            if (aborted(attempts)) {
                return;
            }
            long chunkKey = chunks[random.nextInt(chunks.length)];
            cursor.set(
                    ChunkPos.getX(chunkKey) * 16 + random.nextInt(16),
                    minY + random.nextInt(span),
                    ChunkPos.getZ(chunkKey) * 16 + random.nextInt(16));

            BlockState state = level.getBlockState(cursor);
            // Air is never a replacement source, even with no named first block.
            if (state.isAir() || wanted != null && !state.is(wanted)) {
                continue;
            }
            if (randomTarget && replaced.contains(cursor.asLong())) {
                continue;
            }

            Block chosen = randomTarget ? BlockLookup.randomBlock(random) : target;
            // Drawing the block that is already there counts as an attempt but not as an edit.
            if (state.is(chosen)) {
                continue;
            }
            level.setBlock(cursor.immutable(), chosen.defaultBlockState(), EDIT_FLAGS);
            if (randomTarget) {
                // Only the random target records positions. A fixed target is kept from repeating
                // by the state.is(chosen) check.
                replaced.add(cursor.asLong());
            }
            done++;
        }
    }

    /** Places random (or the named) block on free surface positions. */
    private static void runCreate(ServerLevel level, long[] chunks, int blocks, RandomSource random) {
        Block chosenBlock = BlockLookup.resolve(config.firstBlock());
        int maxY = level.getMaxY();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        int done = 0;
        int attempts = 0;
        int maxAttempts = probeBudget(blocks, false);
        while (done < blocks && attempts++ < maxAttempts) {
            if (aborted(attempts)) {
                return;
            }
            long chunkKey = chunks[random.nextInt(chunks.length)];
            int x = ChunkPos.getX(chunkKey) * 16 + random.nextInt(16);
            int z = ChunkPos.getZ(chunkKey) * 16 + random.nextInt(16);
            // The heightmap y is the first position above the column's top block.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            // Column built up to the top: no room to place anything.
            if (y > maxY) {
                continue;
            }
            cursor.set(x, y, z);
            if (!level.getBlockState(cursor).isAir()) {
                continue;
            }
            Block block = chosenBlock != null ? chosenBlock : BlockLookup.randomBlock(random);
            level.setBlock(cursor.immutable(), block.defaultBlockState(), EDIT_FLAGS);
            done++;
        }
    }

    /** Swaps up to {@code pairs} independently chosen pairs of positions per tick. */
    private static void runSwap(ServerLevel level, long[] chunks, int pairs, RandomSource random) {
        Block firstWanted = BlockLookup.resolve(config.firstBlock());
        Block secondWanted = BlockLookup.resolve(config.secondBlock());
        int minY = level.getMinY();
        int span = level.getMaxY() - minY + 1;
        BlockPos.MutableBlockPos first = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos second = new BlockPos.MutableBlockPos();

        int done = 0;
        int attempts = 0;
        int maxAttempts = probeBudget(pairs, firstWanted != null || secondWanted != null);
        while (done < pairs && attempts++ < maxAttempts) {
            if (aborted(attempts)) {
                return;
            }
            pickRandom(first, chunks, minY, span, random);
            BlockState firstState = level.getBlockState(first);
            // The second position is drawn only after the first one matches.
            if (firstWanted != null && !firstState.is(firstWanted)) {
                continue;
            }

            pickRandom(second, chunks, minY, span, random);
            BlockState secondState = level.getBlockState(second);
            // Skips the same position, identical states (the swap would change nothing) and two
            // air blocks. Air paired with a block is allowed and moves that block.
            if (secondWanted != null && !secondState.is(secondWanted)
                    || first.equals(second)
                    || firstState == secondState
                    || firstState.isAir() && secondState.isAir()) {
                continue;
            }

            // Both states were read before either write, so the second write still gets the
            // original first state.
            level.setBlock(first.immutable(), secondState, EDIT_FLAGS);
            level.setBlock(second.immutable(), firstState, EDIT_FLAGS);
            done++;
        }
    }

    private static void pickRandom(
            BlockPos.MutableBlockPos into, long[] chunks, int minY, int span, RandomSource random) {
        long chunkKey = chunks[random.nextInt(chunks.length)];
        into.set(
                ChunkPos.getX(chunkKey) * 16 + random.nextInt(16),
                minY + random.nextInt(span),
                ChunkPos.getZ(chunkKey) * 16 + random.nextInt(16));
    }

    /**
     * Attempt budget for the probing functions: larger when a named block makes rejections likely,
     * but always bounded so a hopeless probe (say, "all replaced" under the random target) ends the
     * tick instead of looping forever.
     */
    private static int probeBudget(int blocks, boolean named) {
        // The budget is at least 4096. For example, 10 blocks give max(640, 4096) = 4096, or 32768
        // when named; 1000 blocks give 64000, or 512000 when named.
        long budget = Math.max(blocks * 64L, 4096L);
        if (named) {
            budget *= 8L;
        }
        // Large batches times 64 or 512 can exceed int, so the budget is computed as a long and
        // capped.
        return (int) Math.min(budget, Integer.MAX_VALUE);
    }

    // ---------------------------------------------------------------------------------------
    // Loaded-chunk discovery.
    // ---------------------------------------------------------------------------------------

    private static int reachOf(int chunkRadius) {
        // The radius is capped at 64, and a radius of r gives reach r-1. For example, radius 10
        // gives reach 9, a 19x19 chunk square; radius 1 or below gives reach 0, the player's chunk
        // only.
        return Math.max(0, Math.min(chunkRadius, MAX_SCAN_CHUNK_RADIUS) - 1);
    }

    private static long columnKey(int x, int z) {
        // x fills the high 32 bits. z is masked so a negative z does not sign-extend over x; for
        // example, x=1, z=-1 gives 0x00000001_FFFFFFFF.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /**
     * All chunks within the reach square around the player that are loaded right now, packed as
     * longs. Cached until the player moves into another chunk or dimension, the reach changes or the short
     * timeout hits, so a wide scan is not paid for every tick.
     */
    private static long[] loadedChunks(ServerLevel level, ServerPlayer player) {
        ChunkPos center = player.chunkPosition();
        long centerKey = ChunkPos.pack(center.x(), center.z());
        int reach = reachOf(config.chunkRadius());
        // tickCounter advances every owner tick, so the cache lasts up to 40 level ticks whatever
        // the interval. A dimension change clears it through resetProgress.
        if (centerKey == chunkCacheCenter
                && reach == chunkCacheRadius
                && tickCounter - chunkCacheTick < CHUNK_CACHE_REFRESH_TICKS) {
            return chunkCache;
        }

        LongArrayList found = new LongArrayList();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                int x = center.x() + dx;
                int z = center.z() + dz;
                // Only chunks already loaded are listed, so edits never cause chunk loading or
                // generation.
                if (level.getChunkSource().hasChunk(x, z)) {
                    found.add(ChunkPos.pack(x, z));
                }
            }
        }
        chunkCache = found.toLongArray();
        chunkCacheCenter = centerKey;
        chunkCacheRadius = reach;
        chunkCacheTick = tickCounter;
        return chunkCache;
    }
}
