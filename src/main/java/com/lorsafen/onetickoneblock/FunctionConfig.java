/*
 * Holds the settings a run starts with as an immutable record, carried over the network by
 * STREAM_CODEC and changed only through copies made by the with methods. sanitized forces the
 * numbers into a usable range for a given function, and risky compares them against the warning
 * thresholds.
 */
package com.lorsafen.onetickoneblock;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * The tunables a run is started with. {@link #firstBlock} and {@link #secondBlock}
 * are raw registry-ID text.
 */
public record FunctionConfig(int tickInterval, int blocksPerTick, int chunkRadius, String firstBlock, String secondBlock) {
    // Thresholds past which risky() reports true.
    public static final int WARN_TICK_INTERVAL = 3;
    public static final int WARN_BLOCKS_PER_TICK = 10;
    public static final int WARN_CHUNK_RADIUS = 12;

    /**
     * Encoder and decoder must keep the same order: three varints, then the two block texts, each
     * limited to 256 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FunctionConfig> STREAM_CODEC = StreamCodec.of(
            (buf, config) -> {
                buf.writeVarInt(config.tickInterval);
                buf.writeVarInt(config.blocksPerTick);
                buf.writeVarInt(config.chunkRadius);
                buf.writeUtf(config.firstBlock, 256);
                buf.writeUtf(config.secondBlock, 256);
            },
            buf -> new FunctionConfig(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(256), buf.readUtf(256)));

    public static FunctionConfig defaults(final TickFunction function) {
        // Starts at interval 1, radius 4 and empty block texts, which resolve to no block; blocks
        // per tick is 2 for functions needing an even count, otherwise 1.
        return new FunctionConfig(1, function.requiresEvenBlockCount() ? 2 : 1, 4, "", "");
    }

    /** Values floored at 1, with an even blocks-per-tick when the function requires it, and trimmed block IDs. */
    public FunctionConfig sanitized(final TickFunction function) {
        int interval = Math.max(1, this.tickInterval);
        int blocks = Math.max(1, this.blocksPerTick);
        int radius = Math.max(1, this.chunkRadius);
        // Odd counts are rounded up after flooring, so 3 becomes 4 and 0 floors to 1, then becomes
        // 2.
        if (function.requiresEvenBlockCount() && (blocks & 1) == 1) blocks += 1;
        return new FunctionConfig(interval, blocks, radius, firstBlock.trim(), secondBlock.trim());
    }

    /** Whether any setting is past its warning threshold. */
    public boolean risky() {
        // The interval warns when below its threshold rather than above: interval 2 is risky, and
        // radius 12 is not risky but 13 is.
        return tickInterval < WARN_TICK_INTERVAL || blocksPerTick > WARN_BLOCKS_PER_TICK || chunkRadius > WARN_CHUNK_RADIUS;
    }

    /**
     * The with copies keep values exactly as given, so pass the result through sanitized before
     * starting a run.
     */
    public FunctionConfig withTickInterval(final int value) {
        return new FunctionConfig(value, blocksPerTick, chunkRadius, firstBlock, secondBlock);
    }

    public FunctionConfig withBlocksPerTick(final int value) {
        return new FunctionConfig(tickInterval, value, chunkRadius, firstBlock, secondBlock);
    }

    public FunctionConfig withChunkRadius(final int value) {
        return new FunctionConfig(tickInterval, blocksPerTick, value, firstBlock, secondBlock);
    }

    public FunctionConfig withFirstBlock(final String value) {
        return new FunctionConfig(tickInterval, blocksPerTick, chunkRadius, value, secondBlock);
    }

    public FunctionConfig withSecondBlock(final String value) {
        return new FunctionConfig(tickInterval, blocksPerTick, chunkRadius, firstBlock, value);
    }
}
