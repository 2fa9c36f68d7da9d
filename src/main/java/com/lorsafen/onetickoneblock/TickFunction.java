package com.lorsafen.onetickoneblock;

import net.minecraft.network.chat.Component;

/**
 * The tick functions a player can run. Each entry has an id used in translation keys and a
 * number of configuration fields.
 */
public enum TickFunction {
    /** Deletes topmost blocks, or named blocks anywhere. */
    DELETE("delete", 4),
    /** Replaces blocks with the named second block or random ones. */
    REPLACE("replace", 5),
    /** Places blocks (named, or random) on free surfaces. */
    CREATE("create", 4),
    /** Swaps blocks in independently chosen pairs of positions. */
    SWAP("swap", 5);

    private final String id;
    private final int fieldCount;

    TickFunction(String id, int fieldCount) {
        this.id = id;
        this.fieldCount = fieldCount;
    }

    /** Id used in translation keys. */
    public String id() {
        return id;
    }

    /** Number of configuration fields for this function. */
    public int fieldCount() {
        return fieldCount;
    }

    /** Whether the configuration uses per-block name inputs at all. */
    public boolean usesBlockNames() {
        // True for every function.
        return true;
    }

    /** Whether the batch must be even-sized; swap edits blocks in pairs. */
    public boolean requiresEvenBlockCount() {
        // runSwap halves the batch into pairs, so an odd count would leave one block unused.
        return this == SWAP;
    }

    /** Whether physics are frozen around the player while the function runs; all but delete. */
    public boolean freezesPhysics() {
        return this != DELETE;
    }

    /** Translation key such as {@code onetickoneblock.delete.title}. */
    public String translationKey(String suffix) {
        return "onetickoneblock." + id + "." + suffix;
    }

    public Component title() {
        return Component.translatable(translationKey("title"));
    }

    public static TickFunction byOrdinal(int ordinal) {
        // floorMod wraps out-of-range ordinals. For example, -1 gives SWAP and 4 gives DELETE.
        return VALUES[Math.floorMod(ordinal, VALUES.length)];
    }

    /**
     * Cached so each byOrdinal call does not clone a new values() array.
     */
    private static final TickFunction[] VALUES = values();
}
