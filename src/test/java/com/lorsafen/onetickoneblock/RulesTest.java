/*
 * Checks the rules on their own, without the host: when a FunctionConfig is risky and how it is
 * sanitized, how BlockLookup resolves, flags and suggests block names, and how FrozenZone keeps
 * each side's and each dimension's frozen chunks apart.
 */
package com.lorsafen.onetickoneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on: the config's thresholds, block names and the frozen zone's bookkeeping. */
class RulesTest {

    @Test
    void aConfigIsRiskyPastEachThresholdAndSanitizedToWorkingValues() {
        // 3, 10 and 12 sit exactly on the limits and are not risky. One step past any of them is:
        // interval 2, 11 blocks or radius 13.
        FunctionConfig calm = new FunctionConfig(3, 10, 12, "", "");
        assertFalse(calm.risky());
        assertTrue(calm.withTickInterval(2).risky());
        assertTrue(calm.withBlocksPerTick(11).risky());
        assertTrue(calm.withChunkRadius(13).risky());

        // Sanitizing raises interval 0 to 1 and radius -2 to 1 and trims both names, leaving
        // gold_block without a namespace. SWAP makes the count even: 3 becomes 4 and 0 becomes 2.
        FunctionConfig raw = new FunctionConfig(0, 3, -2, " minecraft:stone ", "gold_block ");
        assertEquals(new FunctionConfig(1, 3, 1, "minecraft:stone", "gold_block"), raw.sanitized(TickFunction.REPLACE));
        assertEquals(4, raw.sanitized(TickFunction.SWAP).blocksPerTick());
        assertEquals(2, raw.withBlocksPerTick(0).sanitized(TickFunction.SWAP).blocksPerTick());
    }

    @Test
    void blockNamesResolveOnlyToRegisteredBlocks() {
        // Names are trimmed and matched regardless of case, and a bare path resolves under
        // minecraft. Misspelt, malformed or blank names give null.
        assertSame(Blocks.STONE, BlockLookup.resolve(" Minecraft:Stone "));
        assertSame(Blocks.STONE, BlockLookup.resolve("stone"));
        assertNull(BlockLookup.resolve("minecraft:stonee"));
        assertNull(BlockLookup.resolve("not a block!"));
        assertNull(BlockLookup.resolve(" "));

        // A blank name is not unknown, while a misspelt one is.
        assertFalse(BlockLookup.isUnknown(" "));
        assertFalse(BlockLookup.isUnknown("dirt"));
        assertTrue(BlockLookup.isUnknown("dirtt"));
    }

    @Test
    void suggestionsAreSortedWithinTheLimitAndWholeIdsComeFirst() {
        // The limit caps the list. " G" with limit 6 still gives only three ids.
        assertEquals(List.of("minecraft:air", "minecraft:stone"), BlockLookup.suggestions("", 2));
        assertEquals(List.of("minecraft:air", "minecraft:beacon", "minecraft:bedrock"), BlockLookup.suggestions("minecraft:", 3));
        assertEquals(List.of("minecraft:glass", "minecraft:gold_block", "minecraft:grass_block"), BlockLookup.suggestions(" G", 6));
    }

    @Test
    void theFrozenZoneKeepsSidesAndDimensionsApart() {
        ResourceKey<Level> nether = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "the_nether"));
        Level client = new Level(true, Level.OVERWORLD);
        Level server = new Level(false, Level.OVERWORLD);
        // Block -1,31 lies in chunk -1,1 (floor division by 16), the one frozen with reach 0; x
        // -17 falls in chunk -2.
        BlockPos inside = new BlockPos(-1, 0, 31);
        FrozenZone.freeze(true, Level.OVERWORLD, -1, 1, 0);
        try {
            assertTrue(FrozenZone.covers(client, inside));
            assertFalse(FrozenZone.covers(client, new BlockPos(-17, 0, 31)));
            assertFalse(FrozenZone.covers(server, inside));
            assertFalse(FrozenZone.covers(new Level(true, nether), inside));
            assertTrue(FrozenZone.coversEitherSide(inside));
            assertTrue(FrozenZone.coversPackedBlock(inside.asLong()));
            // A server freeze in the nether around 5,5 with reach 1 covers chunks 4 to 6 on each
            // axis, so 6,4 is inside.
            FrozenZone.freeze(false, nether, 5, 5, 1);
            assertTrue(FrozenZone.coversChunk(6, 4));

            // Clearing the client side leaves the server's freeze in place.
            FrozenZone.clear(true);
            assertFalse(FrozenZone.covers(client, inside));
            assertFalse(FrozenZone.coversChunk(-1, 1));
            assertTrue(FrozenZone.coversChunk(6, 4));
        } finally {
            // Both sides are cleared even on failure, because FrozenZone's state is reached
            // through static calls and would otherwise carry into other tests.
            FrozenZone.clear(true);
            FrozenZone.clear(false);
        }
    }
}
