/*
 * Hosts the mod without a running game, so its jobs can be driven from the command line or from
 * tests. The constructor posts the mod's registration events, fills a 7 by 7 chunk world and logs
 * one player in on the server and the client side. After that, press, click, type and tick feed
 * input and time to the mod in the order a user would. The key and layer registration events are
 * kept as fields, so press and drawHud reach what the mod registered in them. main opens the
 * screen with G, fills and starts a function, runs the ticks, then prints the block changes and
 * the frozen state, and saves the screen and the HUD as PNGs.
 */
package example;

import com.lorsafen.onetickoneblock.BlockLookup;
import com.lorsafen.onetickoneblock.FrozenZone;
import com.lorsafen.onetickoneblock.OneTickOneBlock;
import com.lorsafen.onetickoneblock.TickEngine;
import com.lorsafen.onetickoneblock.TickFunction;
import com.lorsafen.onetickoneblock.client.ClientEvents;
import com.lorsafen.onetickoneblock.client.ClientState;
import com.mojang.blaze3d.platform.InputConstants;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Does the game's and NeoForge's part for the mod: loads it, gives it a small world and a player,
 * and delivers a user's input. Started with
 * {@code mvn -q compile exec:java -Dexec.args="FUNCTION TICKS VALUE..."}: FUNCTION is delete,
 * replace, create or swap, TICKS the server ticks to run, and each VALUE goes into the next edit
 * box of the function's sentence ({@code _} leaves a box as it is).
 */
public final class Example {
    /**
     * Size of the client window and of every canvas that the screen and the HUD are drawn on.
     */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;
    /** Chunks within this many of the player's are loaded. */
    public static final int LOADED_RADIUS = 3;
    /**
     * Vertical bounds of the overworld level. blocks() scans every y from MIN_Y to MAX_Y
     * inclusive, which is 384 layers.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    /** The y of the world's top layer. */
    public static final int SURFACE_Y = MIN_Y + 7;

    /**
     * modBus carries the registration events posted at load. gameBus carries the runtime events:
     * login, logout, ticks, client logout and server stop.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    public final IEventBus gameBus = BusBuilder.builder().build();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server, Level.OVERWORLD, MIN_Y, MAX_Y, 1L);
    public final ServerPlayer player;
    /**
     * The client is built on the same server object, so both sides run in one process.
     */
    public final Minecraft client = new Minecraft(server, WIDTH, HEIGHT);
    /**
     * Kept as fields because the mod fills them when they are posted: press reads keys.mappings()
     * and drawHud reads layers.layers().
     */
    public final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    public final RegisterGuiLayersEvent layers = new RegisterGuiLayersEvent();

    /** Loads the mod, builds the world and logs the player in, on the server and on the client. */
    public Example() {
        // The mod is constructed with modBus before any registration event is posted on that bus.
        new OneTickOneBlock(modBus);
        // Server and client event holders go on gameBus; the client's registration holder goes on
        // modBus.
        gameBus.register(OneTickOneBlock.ServerEvents.class);
        gameBus.register(ClientEvents.class);
        modBus.register(ClientEvents.ModBus.class);
        // Loads the English language file so translated texts resolve. An IOException from reading
        // or closing it is rethrown unchecked, so the constructor needs no throws clause.
        try (InputStream lang = Example.class.getResourceAsStream("/assets/onetickoneblock/lang/en_us.json")) {
            Language.load(lang);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Payload handlers, key mappings and GUI layers are registered in this order, all before
        // the world exists.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(keys);
        modBus.post(layers);

        // The world is filled before any player exists, so chunk 0,0, where both players are
        // placed, is already loaded.
        buildWorld();
        // A UUID derived from a fixed name gives the player the same id on every run, and the
        // server and client players share it.
        UUID uuid = UUID.nameUUIDFromBytes("player".getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(uuid, level, new ChunkPos(0, 0));
        // The client player gets its own Level, built with true, separate from the server's level;
        // the tests read it as the client's side.
        client.player = new LocalPlayer(uuid, new Level(true, Level.OVERWORLD), new ChunkPos(0, 0));
        // JobsTest lowers this to 1 to act out a stall for the watchdog.
        client.fps = 60;
        join(player);
    }

    /** Bedrock, stone with scattered coal ore, dirt, and grass with a little sand and water on top. */
    private void buildWorld() {
        // The fixed seed 7 gives the same layout on every run, so before and after block counts
        // can be compared between runs.
        RandomSource random = RandomSource.create(7L);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Chunks -3 to 3 on each axis, 49 in all, which covers x and z from -48 to 63.
        for (int chunkX = -LOADED_RADIUS; chunkX <= LOADED_RADIUS; chunkX++) {
            for (int chunkZ = -LOADED_RADIUS; chunkZ <= LOADED_RADIUS; chunkZ++) {
                level.getChunkSource().load(chunkX, chunkZ);
                for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
                    for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
                        // Eight layers from -64 to -57: bedrock at -64, stone or ore from -63 to
                        // -60, dirt at -59 and -58, and the top layer at -57.
                        for (int y = MIN_Y; y <= SURFACE_Y; y++) {
                            // A stone cell is coal ore with chance 1 in 16. A top cell is sand 2
                            // in 20, water 1 in 20 and grass otherwise. The random draws follow
                            // the loop order, so reordering the loops changes the world.
                            Block block = y == MIN_Y ? Blocks.BEDROCK
                                    : y < SURFACE_Y - 2 ? (random.nextInt(16) == 0 ? Blocks.COAL_ORE : Blocks.STONE)
                                    : y < SURFACE_Y ? Blocks.DIRT
                                    : switch (random.nextInt(20)) {
                                        case 0, 1 -> Blocks.SAND;
                                        case 2 -> Blocks.WATER;
                                        default -> Blocks.GRASS_BLOCK;
                                    };
                            // Flag 3 is Minecraft's usual combination of updating neighbours and
                            // notifying clients.
                            level.setBlock(pos.set(x, y, z), block.defaultBlockState(), 3);
                        }
                    }
                }
            }
        }
    }

    public void join(ServerPlayer joining) {
        // The player is added to the list before the login event is posted, so listeners already
        // find the player online.
        server.getPlayerList().add(joining);
        gameBus.post(new PlayerEvent.PlayerLoggedInEvent(joining));
    }

    public void leave(ServerPlayer leaving) {
        // The logout event is posted before the player is removed, so listeners can still find the
        // player in the list.
        gameBus.post(new PlayerEvent.PlayerLoggedOutEvent(leaving));
        server.getPlayerList().remove(leaving);
    }

    /** The client leaves and the server stops. */
    public void quit() {
        // Client logout first, then server stop. JobsTest calls this after every test.
        gameBus.post(new ClientPlayerNetworkEvent.LoggingOut());
        gameBus.post(new ServerStoppingEvent());
    }

    /** One client tick: the tick event, then the open screen's tick. */
    public void clientTick() {
        // Post phase of the client tick. The open screen ticks only when there is one.
        gameBus.post(new ClientTickEvent.Post());
        if (client.screen != null) {
            client.screen.tick();
        }
    }

    /** One server tick of the level, then one client tick. */
    public void tick() {
        // Only the host's overworld level gets a tick event here. Any other level needs its event
        // posted by hand, as JobsTest does for the nether.
        gameBus.post(new LevelTickEvent.Post(level));
        clientTick();
    }

    /** A key press, which goes to the open screen or, with none, to the key mappings; then a client tick. */
    public void press(int key) {
        // An open screen takes the key and the mappings never see it. That is how G typed into a
        // box stays a letter.
        if (client.screen != null) {
            client.screen.keyPressed(new KeyEvent(key));
        } else {
            // Every registered mapping is given the key; which mappings react is up to each
            // mapping.
            keys.mappings().forEach(mapping -> mapping.click(key));
        }
        // Every press ends with one client tick, whichever way the key went.
        clientTick();
    }

    public void click(double x, double y) {
        // Needs an open screen; with none, client.screen is null and this throws
        // NullPointerException. The false is vanilla's double-click flag.
        client.screen.mouseClicked(new MouseButtonEvent(x, y), false);
    }

    public void click(AbstractWidget widget) {
        // Clicks the widget's centre. For a widget at x 100 with width 50, x is 125.0.
        click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    /** Clicks the box and types {@code text} in place of its value. */
    public void type(EditBox box, String text) {
        // The click first focuses the box, so later keys such as Tab and G go to it.
        click(box);
        box.setValue(text);
    }

    /** The open screen's button labelled {@code label}. */
    public Button button(String label) {
        // The label must match the drawn string exactly. The first match wins, and a missing
        // button throws NoSuchElementException from orElseThrow.
        return client.screen.children().stream()
                .filter(widget -> widget instanceof Button && widget.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    /** The open screen's edit boxes, in the sentence's order. */
    public List<EditBox> boxes() {
        // The order is that of the screen's children list, so index 0 is the first box the screen
        // added.
        return client.screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    public GuiGraphicsExtractor drawScreen() {
        GuiGraphicsExtractor graphics = canvas();
        // The pointer at -1,-1 is off every widget, so none is drawn as hovered.
        client.screen.extractRenderState(graphics, -1, -1, 0f);
        return graphics;
    }

    public GuiGraphicsExtractor drawHud() {
        GuiGraphicsExtractor graphics = canvas();
        // Draws every registered layer in the map's order onto a fresh canvas, with an empty
        // anonymous DeltaTracker.
        layers.layers().values().forEach(layer -> layer.render(graphics, new DeltaTracker() { }));
        return graphics;
    }

    private static GuiGraphicsExtractor canvas() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(WIDTH, HEIGHT);
        // An opaque fill (alpha FF) comes first, so the saved PNG has a background rather than
        // transparency.
        graphics.fill(0, 0, WIDTH, HEIGHT, 0xFF304050);
        return graphics;
    }

    /** Every block of the loaded area that isn't air, by packed position. */
    public Long2ObjectOpenHashMap<Block> blocks() {
        Long2ObjectOpenHashMap<Block> blocks = new Long2ObjectOpenHashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // size is 3*16+16 = 64, so x and z run from -48 to 63, exactly the loaded chunks. y spans
        // the whole height, so blocks placed above the surface are counted too.
        int size = LOADED_RADIUS * 16 + 16;
        for (int x = -LOADED_RADIUS * 16; x < size; x++) {
            for (int z = -LOADED_RADIUS * 16; z < size; z++) {
                for (int y = MIN_Y; y <= MAX_Y; y++) {
                    Block block = level.getBlockState(pos.set(x, y, z)).getBlock();
                    if (block != Blocks.AIR) {
                        // asLong packs the position into a fresh key, so one MutableBlockPos can
                        // be reused for the whole scan.
                        blocks.put(pos.asLong(), block);
                    }
                }
            }
        }
        return blocks;
    }

    public static Map<String, Integer> counts(Long2ObjectOpenHashMap<Block> blocks) {
        Map<String, Integer> counts = new TreeMap<>();
        // Counts by the id BlockLookup gives each block. The TreeMap keeps the ids sorted for
        // printing.
        blocks.values().forEach(block -> counts.merge(BlockLookup.idOf(block), 1, Integer::sum));
        return counts;
    }

    /** How many positions hold another block, or air, in {@code after} than in {@code before}. */
    public static long changed(Long2ObjectOpenHashMap<Block> before, Long2ObjectOpenHashMap<Block> after) {
        // The first count is positions of before whose block in after differs; get returns null
        // there, so a block that became air counts too. The second count is positions present only
        // in after, where air was filled. One stone mined and one gold placed elsewhere gives 1 +
        // 1 = 2.
        return before.long2ObjectEntrySet().stream().filter(entry -> after.get(entry.getLongKey()) != entry.getValue()).count()
                + after.keySet().longStream().filter(pos -> !before.containsKey(pos)).count();
    }

    private static void save(GuiGraphicsExtractor graphics, String path) throws IOException {
        // Writes the canvas as a PNG into a directory that main creates before the first save.
        ImageIO.write(graphics.image(), "png", new File(path));
        System.out.println("Saved " + path);
    }

    public static void main(String[] args) throws IOException {
        // The function name is matched case-insensitively. An unknown name throws
        // IllegalArgumentException from valueOf, and fewer than two arguments throw
        // ArrayIndexOutOfBoundsException.
        TickFunction function = TickFunction.valueOf(args[0].toUpperCase(Locale.ROOT));
        int ticks = Integer.parseInt(args[1]);
        Example host = new Example();
        // Snapshot taken before any input, to compare against after the run.
        Long2ObjectOpenHashMap<Block> before = host.blocks();

        // With no screen open, G goes to the key mappings. The next line then needs a screen
        // showing the function buttons.
        host.press(InputConstants.KEY_G);
        host.click(host.button(function.title().getString()));
        List<EditBox> boxes = host.boxes();
        // Values start at args[2]. The loop stops at whichever runs out first, boxes or arguments,
        // so extra values are ignored and boxes without a value keep theirs.
        for (int i = 0; i < boxes.size() && i + 2 < args.length; i++) {
            if (!args[i + 2].equals("_")) {
                host.type(boxes.get(i), args[i + 2]);
            }
        }
        GuiGraphicsExtractor screen = host.drawScreen();
        System.out.println("The screen drew: " + String.join(" | ", screen.texts()));
        new File("target").mkdirs();
        save(screen, "target/screen.png");

        host.click(host.button("Start"));
        System.out.println("After Start: " + (ClientState.running() == null ? "nothing runs"
                : ClientState.running().title().getString() + " runs, ours: " + TickEngine.isOwner(host.player.getUUID())));
        // The ticks run after Done, with the run already started by Start.
        host.click(host.button("Done"));
        for (int i = 0; i < ticks; i++) {
            host.tick();
        }

        Long2ObjectOpenHashMap<Block> after = host.blocks();
        Map<String, Integer> countsBefore = counts(before);
        Map<String, Integer> countsAfter = counts(after);
        // The union of ids from both counts, sorted, so an id that appeared or vanished is printed
        // with 0 on the side where it is missing.
        TreeMap<String, Integer> ids = new TreeMap<>(countsBefore);
        ids.putAll(countsAfter);
        ids.keySet().forEach(id -> {
            int was = countsBefore.getOrDefault(id, 0);
            int is = countsAfter.getOrDefault(id, 0);
            if (was != is) {
                System.out.println("  " + id + ": " + was + " -> " + is);
            }
        });
        System.out.println("Positions changed: " + changed(before, after));
        // Just above the surface at the origin, inside chunk 0,0 where the player stands.
        BlockPos feet = new BlockPos(0, SURFACE_Y + 1, 0);
        System.out.println("Player's chunk frozen: on the server " + FrozenZone.covers(host.level, feet)
                + ", on the client " + FrozenZone.covers(host.client.player.level(), feet));

        // With no screen open, H goes to the key mappings. The output shows whether a run remains
        // and which message is active.
        host.press(InputConstants.KEY_H);
        System.out.println("After H: " + (ClientState.running() == null ? "nothing runs" : "still running")
                + "; message: " + ClientState.activeMessage().getString());
        save(host.drawHud(), "target/hud.png");
    }
}
