/*
 * Drives each job of the mod end to end through the Example host. Each test gets a fresh host,
 * every function's config reset to its defaults and DELETE selected. Runs are started through
 * ClientState, the network request or TickEngine, ticked, and the world is compared block by
 * block. Expected counts follow from the settings: blocks per tick times the ticks that work,
 * limited to the chunks within reach. For example, DELETE at 5 a tick for 60 ticks removes 300
 * blocks. quit after each test posts the client logout and the server stop, which aRunStops shows
 * ends a run and thaws the level.
 */
package com.lorsafen.onetickoneblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorsafen.onetickoneblock.client.ClientState;
import com.lorsafen.onetickoneblock.client.ConfigScreen;
import com.lorsafen.onetickoneblock.client.ScreenAccess;
import com.mojang.blaze3d.platform.InputConstants;

import example.Example;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job of the mod, driven through the example's host as its user drives it. */
class JobsTest {
    /**
     * Start of the warning that the screen and the HUD show for a risky config; it is matched as a
     * prefix.
     */
    private static final String HEAVY_LOAD = "Heavy load:";
    /**
     * The exact message left after a run is stopped with H, compared as whole text.
     */
    private static final String STOPPED = "The running function was stopped.";

    private Example host;

    @BeforeEach
    void load() {
        host = new Example();
        // ClientState is static and outlives each host. Every config is reset and DELETE selected
        // so that one test's edits don't reach the next.
        for (TickFunction function : TickFunction.values()) {
            ClientState.setConfig(function, FunctionConfig.defaults(function));
        }
        ClientState.select(TickFunction.DELETE);
    }

    @AfterEach
    void quit() {
        host.quit();
    }

    /** Starts {@code function} with these values, as the Start button does. */
    private static void start(TickFunction function, int interval, int blocks, int radius, String first, String second) {
        // Skips the screen and goes straight to ClientState. The arguments follow FunctionConfig's
        // order: interval, blocks per tick, chunk radius, first name, second name.
        ClientState.setConfig(function, new FunctionConfig(interval, blocks, radius, first, second));
        ClientState.start(function);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            host.tick();
        }
    }

    /** A second dimension, of the nether's height, with nothing loaded. */
    private ServerLevel nether() {
        // Height 0 to 127 with seed 2. It shares host.server but has no loaded chunk until a test
        // loads one.
        return new ServerLevel(host.server,
                new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "the_nether")), 0, 127, 2L);
    }

    private static boolean frozen(Level level, int chunkX, int chunkZ) {
        // A chunk is probed through its corner block at surface height.
        return FrozenZone.covers(level, new BlockPos(chunkX * 16, Example.SURFACE_Y, chunkZ * 16));
    }

    /** Every column of the player's chunk is solid from the bottom to its top. */
    private void assertNoColumnHasAHole() {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // WORLD_SURFACE gives the y just above a column's highest non-air block, so the
                // check covers every block below that top; one air block among them fails.
                int top = host.level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                for (int y = Example.MIN_Y; y < top; y++) {
                    assertFalse(host.level.getBlockState(new BlockPos(x, y, z)).isAir(), "air under a column's top");
                }
            }
        }
    }

    private static boolean warns(List<String> texts) {
        return texts.stream().anyMatch(text -> text.startsWith(HEAVY_LOAD));
    }

    private List<String> screenTexts() {
        return host.drawScreen().texts();
    }

    @Test
    void startingFromTheClientReachesTheServerAndItsStatusComesBack() {
        OneTickNetwork.requestStart(TickFunction.SWAP, new FunctionConfig(0, 3, 3, " minecraft:dirt ", ""));
        // Sanitized on the way in: interval 0 becomes 1, the name is trimmed, and SWAP's 3 becomes
        // 4, as in RulesTest.
        assertEquals(new FunctionConfig(1, 4, 3, "minecraft:dirt", ""), TickEngine.activeConfig());
        assertTrue(TickEngine.isOwner(host.player.getUUID()));
        assertSame(TickFunction.SWAP, ClientState.running());

        host.clientTick(); // an owned run freezes the client's side out to the reach the status carried
        Level clientLevel = host.client.player.level();
        // Radius 3 means a reach of 2 (the radius less one), so chunk 2,-2 is frozen and chunk 3,0
        // is not.
        assertTrue(frozen(clientLevel, 2, -2));
        assertFalse(frozen(clientLevel, 3, 0));
    }

    @Test
    void deleteTakesTheTopBlockOfColumnsOrANamedBlockAtAnyDepth() {
        Long2ObjectOpenHashMap<Block> before = host.blocks();
        // Radius 1 means a reach of 0, so only chunk 0,0 is worked. 5 a tick for 60 ticks is 300
        // blocks, more than one 256-block layer, and the hole check shows they came off the column
        // tops.
        start(TickFunction.DELETE, 1, 5, 1, "", "");
        ticks(60);
        Long2ObjectOpenHashMap<Block> after = host.blocks();
        assertEquals(300, before.size() - after.size());
        assertNoColumnHasAHole();

        // With a name, only coal ore goes: 5 a tick for 4 ticks is 20, taken at any depth. The
        // comparison base is the world after the first run, and no other id's count may move.
        start(TickFunction.DELETE, 1, 5, 1, "minecraft:coal_ore", "");
        ticks(4);
        Map<String, Integer> counts = Example.counts(after);
        Map<String, Integer> countsNow = Example.counts(host.blocks());
        assertEquals(counts.get("minecraft:coal_ore") - 20, countsNow.get("minecraft:coal_ore"));
        counts.remove("minecraft:coal_ore");
        countsNow.remove("minecraft:coal_ore");
        assertEquals(counts, countsNow);

        // The owner goes to the nether mid-run: its columns are walked from their own tops.
        start(TickFunction.DELETE, 1, 5, 1, "", "");
        ticks(20);
        ServerLevel nether = nether();
        // The nether gets one loaded chunk with four stone layers from y 60 to 63, 1024 blocks in
        // all.
        nether.getChunkSource().load(0, 0);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 60; y < 64; y++) {
                    nether.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        // A copy of the player with the same UUID is placed in the nether. From here only the
        // nether is ticked, 4 times at 5 blocks each, so 20 blocks.
        host.server.getPlayerList().add(new ServerPlayer(host.player.getUUID(), nether, new ChunkPos(0, 0)));
        for (int i = 0; i < 4; i++) {
            host.gameBus.post(new LevelTickEvent.Post(nether));
        }
        int left = 0;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Each column's height less 60 is the stone still standing there; every column
                // starts with 4.
                left += nether.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 60;
            }
        }
        // 16*16*4 = 1024 stone blocks, less the 20 deleted.
        assertEquals(16 * 16 * 4 - 20, left);
    }

    @Test
    void replaceTurnsTheFirstBlockIntoTheSecondOrIntoRandomBlocksOnce() {
        Map<String, Integer> counts = Example.counts(host.blocks());
        // Stone becomes gold at 8 a tick for 5 ticks, so 40 gold blocks, and stone drops by
        // exactly as much.
        start(TickFunction.REPLACE, 1, 8, 1, "minecraft:stone", "minecraft:gold_block");
        ticks(5);
        Map<String, Integer> countsNow = Example.counts(host.blocks());
        assertEquals(40, countsNow.get("minecraft:gold_block"));
        assertEquals(counts.get("minecraft:stone") - 40, countsNow.get("minecraft:stone"));

        Long2ObjectOpenHashMap<Block> before = host.blocks();
        // Empty names mean random replacements: 25 a tick for 40 ticks is 1000. A total of exactly
        // 1000 changed positions shows no position was hit twice, and equal key sets show none
        // became air.
        start(TickFunction.REPLACE, 1, 25, 1, "", "");
        ticks(40);
        Long2ObjectOpenHashMap<Block> after = host.blocks();
        assertEquals(1000, Example.changed(before, after), "a position was replaced twice");
        assertEquals(before.keySet(), after.keySet(), "a block was replaced with air");
        // Beacons and copper golem statues are expected never to be chosen at random.
        assertFalse(after.containsValue(Blocks.BEACON));
        assertFalse(after.containsValue(Blocks.COPPER_GOLEM_STATUE));
    }

    @Test
    void createPutsNamedOrRandomBlocksOnTopOfColumns() {
        Long2ObjectOpenHashMap<Block> before = host.blocks();
        // 4 a tick for 5 ticks gives 20 gold blocks, all at positions that were air.
        start(TickFunction.CREATE, 1, 4, 1, "minecraft:gold_block", "");
        ticks(5);
        Long2ObjectOpenHashMap<Block> named = host.blocks();
        assertEquals(Map.of("minecraft:gold_block", 20), created(before, named));
        // Random creation must give 20 new blocks of more than two kinds, and the hole check shows
        // they landed on top of the columns.
        start(TickFunction.CREATE, 1, 4, 1, "", "");
        ticks(5);
        Map<String, Integer> random = created(named, host.blocks());
        assertEquals(20, random.values().stream().mapToInt(Integer::intValue).sum());
        assertTrue(random.size() > 2, "the random blocks are all alike");
        assertNoColumnHasAHole();
    }

    /** The blocks that stand in {@code after} where {@code before} had air, counted by id. */
    private static Map<String, Integer> created(Long2ObjectOpenHashMap<Block> before, Long2ObjectOpenHashMap<Block> after) {
        // A copy of after with every position of before removed. blocks() leaves out air, so what
        // remains were air positions; a block that only changed kind is not counted.
        Long2ObjectOpenHashMap<Block> created = new Long2ObjectOpenHashMap<>(after);
        created.keySet().removeAll(before.keySet());
        return Example.counts(created);
    }

    @Test
    void swapMakesPairsTradePlacesAndKeepsTheCounts() {
        Long2ObjectOpenHashMap<Block> before = host.blocks();
        // SWAP with 8 blocks changes 8 positions in one tick, four pairs trading places, and the
        // counts by id stay the same.
        start(TickFunction.SWAP, 1, 8, 4, "", "");
        host.tick();
        Long2ObjectOpenHashMap<Block> after = host.blocks();
        assertEquals(8, Example.changed(before, after));
        assertEquals(Example.counts(before), Example.counts(after));
    }

    @Test
    void aRunStopsOnHOnTheOwnersLogoutAndWithTheServer() {
        start(TickFunction.REPLACE, 1, 1, 2, "", "");
        // H, with no screen open, reaches the mapping that stops the run and leaves STOPPED as the
        // active message.
        host.press(InputConstants.KEY_H);
        assertNull(TickEngine.activeFunction());
        assertEquals(STOPPED, ClientState.activeMessage().getString());

        start(TickFunction.REPLACE, 1, 1, 2, "", "");
        // Another player joining and leaving doesn't end the run; only the owner's logout does.
        ServerPlayer other = new ServerPlayer(UUID.randomUUID(), host.level, new ChunkPos(0, 0));
        host.join(other);
        host.leave(other);
        assertSame(TickFunction.REPLACE, TickEngine.activeFunction());
        host.leave(host.player);
        assertNull(TickEngine.activeFunction());

        // The owner comes back and REPLACE, which freezes chunks, ticks once. quit must then end
        // the run and thaw the server side.
        host.join(host.player);
        start(TickFunction.REPLACE, 1, 1, 2, "", "");
        host.tick();
        assertTrue(frozen(host.level, 0, 0));
        host.quit();
        assertNull(TickEngine.activeFunction());
        assertFalse(frozen(host.level, 0, 0));
    }

    @Test
    void replaceFreezesTheChunksWithinReachOnBothSidesAndDeleteFreezesNone() {
        Level clientLevel = host.client.player.level();
        // Radius 2 means a reach of 1. DELETE freezes nothing, while REPLACE freezes chunks -1 to
        // 1 on both sides, so chunk 1,-1 is inside and chunk 2,0 is not.
        start(TickFunction.DELETE, 1, 1, 2, "", "");
        host.tick();
        assertFalse(frozen(host.level, 0, 0));
        assertFalse(frozen(clientLevel, 0, 0));

        start(TickFunction.REPLACE, 1, 1, 2, "", "");
        host.tick();
        for (Level level : List.of(host.level, clientLevel)) {
            assertTrue(frozen(level, 1, -1));
            assertFalse(frozen(level, 2, 0));
        }
        // Client logout clears only the client side's freeze; the server keeps its own.
        host.gameBus.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(frozen(clientLevel, 0, 0));
        assertTrue(frozen(host.level, 0, 0));
    }

    @Test
    void theSettingsScreenEditsAndDrivesARun() {
        // G with no screen open brings up the ConfigScreen. SWAP's sentence has 5 boxes and
        // DELETE's has 4.
        host.press(InputConstants.KEY_G);
        assertInstanceOf(ConfigScreen.class, host.client.screen);
        host.click(host.button("Swap"));
        assertEquals(5, host.boxes().size());
        assertTrue(screenTexts().contains("pairs:"));
        host.click(host.button("Delete"));
        List<EditBox> boxes = host.boxes();
        assertEquals(4, boxes.size());

        // The interval box drops non-digits, so 1a2 becomes 12.
        host.type(boxes.get(0), "1a2");
        assertEquals("12", boxes.get(0).getValue());
        assertFalse(warns(screenTexts()));
        // 11 blocks a tick is one past the limit of 10 from RulesTest and brings up the warning.
        // The radius keeps its default of 4.
        host.type(boxes.get(1), "11");
        assertEquals(new FunctionConfig(12, 11, 4, "", ""), ClientState.config(TickFunction.DELETE));
        assertTrue(warns(screenTexts()));

        EditBox name = boxes.get(2);
        // A prefix shows the rest of the first suggestion as its own ghost string, and Tab accepts
        // it.
        host.type(name, "minecraft:gold");
        assertTrue(screenTexts().contains("_block"), "no ghost text");
        host.press(InputConstants.KEY_TAB);
        assertEquals("minecraft:gold_block", name.getValue());
        // The screen is drawn once before the click. A click 6 px below the box's bottom lands in
        // the dropdown's first row.
        host.type(name, "gla");
        screenTexts();
        host.click(name.getX() + 5, name.getY() + name.getHeight() + 6); // the dropdown's first row
        assertEquals("minecraft:glass", name.getValue());
        host.type(name, "minecraft:stonee");
        assertTrue(screenTexts().contains("Unknown block: minecraft:stonee"));

        host.press(InputConstants.KEY_G); // typing in a box, G is a letter
        assertInstanceOf(ConfigScreen.class, host.client.screen);
        host.click(host.button("Start"));
        assertSame(TickFunction.DELETE, TickEngine.activeFunction());
        assertTrue(screenTexts().contains("Running: Delete"));
        host.click(host.button("Stop"));
        assertNull(TickEngine.activeFunction());
        // A click at the corner hits no widget and is expected to take focus out of the box, so
        // the next G reaches the screen and closes it.
        host.click(0, 0);
        host.press(InputConstants.KEY_G);
        assertNull(host.client.screen);

        // With a screen of another kind open, G given straight to the mappings plus a client tick
        // must leave that screen in place.
        Screen other = new Screen(Component.translatable("other")) { };
        ScreenAccess.open(host.client, other);
        host.keys.mappings().forEach(mapping -> mapping.click(InputConstants.KEY_G));
        host.clientTick();
        assertSame(other, host.client.screen);
    }

    @Test
    void theScreenAndTheHudDrawNoRawTranslationKey() {
        host.press(InputConstants.KEY_G);
        for (TickFunction function : TickFunction.values()) {
            // For each function: a bad block name, then Start, then a click away; every drawn text
            // must already be translated.
            host.click(host.button(function.title().getString()));
            host.type(host.boxes().get(2), "minecraft:stonee");
            host.click(host.button("Start"));
            host.click(0, 0);
            assertNoKey(screenTexts());
        }
        // G closes the screen. The HUD is checked during the run and again after H.
        host.press(InputConstants.KEY_G);
        assertNoKey(host.drawHud().texts());
        host.press(InputConstants.KEY_H);
        assertNoKey(host.drawHud().texts());
    }

    private static void assertNoKey(List<String> texts) {
        assertFalse(texts.isEmpty());
        for (String text : texts) {
            // Text made only of lowercase letters, digits, underscores and dots, with at least one
            // dot, is taken for an untranslated key.
            assertFalse(text.matches("[a-z0-9_.]+\\.[a-z0-9_]+"), text);
        }
    }

    @Test
    void theHudShowsTheWarningAndMessagesOnlyOverTheWorld() {
        // Interval 1 is below the limit of 3 from RulesTest, so the HUD warns while the run goes
        // on.
        start(TickFunction.REPLACE, 1, 1, 2, "", "");
        assertTrue(warns(host.drawHud().texts()));
        host.press(InputConstants.KEY_H);
        assertEquals(List.of(STOPPED), host.drawHud().texts());

        // A hidden HUD draws nothing, an open screen hides it too, and once 8 001 ms have passed
        // the stop message is gone.
        host.client.options.hideGui = true;
        assertEquals(List.of(), host.drawHud().texts());
        host.client.options.hideGui = false;
        host.press(InputConstants.KEY_G);
        assertEquals(List.of(), host.drawHud().texts());
        host.press(InputConstants.KEY_G);
        Util.advanceMillis(8_001L);
        assertEquals(List.of(), host.drawHud().texts());
    }

    @Test
    void theWatchdogStopsARunAfterTenStalledSeconds() {
        // fps 1 counts as stalled. 6 s pass, then fps 2 restarts the count, and 6 more s of stall
        // is still under 10, so the run survives.
        start(TickFunction.REPLACE, 5, 1, 2, "", "");
        host.client.fps = 1;
        host.clientTick();
        Util.advanceMillis(6_000L);
        host.client.fps = 2; // a recovery starts the count again
        host.clientTick();
        host.client.fps = 1;
        host.clientTick();
        Util.advanceMillis(6_000L);
        host.clientTick();
        assertSame(TickFunction.REPLACE, TickEngine.activeFunction());

        // 4 more seconds make 10 stalled seconds since the restart, which stops the run and leaves
        // the stall message.
        Util.advanceMillis(4_000L);
        host.clientTick();
        assertNull(TickEngine.activeFunction());
        assertNull(ClientState.running());
        assertEquals("The game stalled for too long, so the running function was stopped.", ClientState.activeMessage().getString());
    }

    @Test
    void aPlayerWhoJoinsDuringAnothersRunSeesItRunningAndNotTheirs() {
        // Another player owns the run. Our player rejoins and, after one client tick, sees REPLACE
        // running while its own client level stays unfrozen.
        host.leave(host.player);
        ServerPlayer other = new ServerPlayer(UUID.randomUUID(), host.level, new ChunkPos(0, 0));
        host.join(other);
        TickEngine.start(TickFunction.REPLACE, FunctionConfig.defaults(TickFunction.REPLACE), other.getUUID());
        host.join(host.player);
        host.clientTick();
        assertSame(TickFunction.REPLACE, ClientState.running());
        assertFalse(frozen(host.client.player.level(), 0, 0), "the client took the run for its own");
    }

    // -- The engine's rules ------------------------------------------------------------------------

    @Test
    void theEngineWorksEveryNthTickOnlyInTheOwnersLevelUntilAborted() {
        // Interval 3: two ticks change nothing and the third changes one block.
        start(TickFunction.REPLACE, 3, 1, 1, "", "");
        Long2ObjectOpenHashMap<Block> before = host.blocks();
        ticks(2);
        assertEquals(0, Example.changed(before, host.blocks()));
        host.tick();
        assertEquals(1, Example.changed(before, host.blocks()));

        ServerLevel nether = nether();
        // Once the owner is in the nether, overworld ticks change nothing, yet the run stays
        // active.
        host.server.getPlayerList().add(new ServerPlayer(host.player.getUUID(), nether, new ChunkPos(0, 0)));
        before = host.blocks();
        ticks(6);
        assertEquals(0, Example.changed(before, host.blocks()));
        assertSame(TickFunction.REPLACE, TickEngine.activeFunction());

        host.server.getPlayerList().add(host.player);
        // The owner is back in the overworld, and ABORT ends the run within these 3 ticks without
        // any change, though interval 3 would otherwise work once.
        TickEngine.ABORT.set(true);
        ticks(3);
        assertNull(TickEngine.activeFunction());
        assertEquals(0, Example.changed(before, host.blocks()));
    }

    @Test
    void theReachIsTheRadiusLessOneUpToSixtyThree() {
        // Reach is the radius less one, kept in range: radius 0 gives 0 rather than -1, and 100
        // stops at 63.
        TickEngine.start(TickFunction.DELETE, new FunctionConfig(1, 1, 0, "", ""), host.player.getUUID());
        assertEquals(0, TickEngine.chunkReach());
        TickEngine.start(TickFunction.DELETE, new FunctionConfig(1, 1, 100, "", ""), host.player.getUUID());
        assertEquals(63, TickEngine.chunkReach());
    }
}
