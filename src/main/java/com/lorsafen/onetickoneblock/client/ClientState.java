package com.lorsafen.onetickoneblock.client;

import com.lorsafen.onetickoneblock.FrozenZone;
import com.lorsafen.onetickoneblock.FunctionConfig;
import com.lorsafen.onetickoneblock.OneTickNetwork;
import com.lorsafen.onetickoneblock.TickEngine;
import com.lorsafen.onetickoneblock.TickFunction;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.level.ChunkPos;

import org.jspecify.annotations.Nullable;

/**
 * The client's own memory: how each function is configured, which tab is
 * selected, which function the server reports as running, the auto-disable
 * watchdog, and the top-of-screen message. The values are kept per function,
 * so switching tabs and reopening the menu show what was last typed.
 * Everything here lives for one client session.
 */
public final class ClientState {

    /** A client frame rate at or below this counts as stalled. */
    private static final int STALLED_FPS = 1;
    /** How long a stall must last before the function is force-disabled. */
    private static final long OVERLOAD_MILLIS = 10_000L;
    /** How long a transient top-of-screen message stays up. */
    private static final long FORCE_MESSAGE_MILLIS = 8_000L;

    /**
     * Seeded with defaults for every function, so config() finds an entry before the player has
     * typed anything.
     */
    private static final Map<TickFunction, FunctionConfig> CONFIGS = new EnumMap<>(TickFunction.class);
    static {
        for (TickFunction function : TickFunction.values()) {
            CONFIGS.put(function, FunctionConfig.defaults(function));
        }
    }

    /**
     * The tab shown the first time the menu opens in a session.
     */
    private static TickFunction selected = TickFunction.DELETE;
    private static @Nullable TickFunction running;
    /**
     * Set only from STATUS packets and used to size the frozen zone.
     */
    private static int runningReach;
    private static boolean runningIsOurs;
    /** When the frame rate first dropped to the stalled floor; 0 = not stalled. */
    private static long stalledSince;
    private static @Nullable Component message;
    private static long messageUntil;

    private ClientState() {
    }

    /** The current values for {@code function}, as last edited. */
    public static FunctionConfig config(TickFunction function) {
        return CONFIGS.getOrDefault(function, FunctionConfig.defaults(function));
    }

    public static void setConfig(TickFunction function, FunctionConfig config) {
        CONFIGS.put(function, config);
    }

    public static TickFunction selected() {
        return selected;
    }

    public static void select(TickFunction function) {
        selected = function;
    }

    /** The function the server is currently running, or null if it is idle. */
    public static @Nullable TickFunction running() {
        return running;
    }

    public static boolean isRunning() {
        return running != null;
    }

    /** The risky check for the tab currently selected in the menu. */
    public static boolean selectedIsRisky() {
        // Checks a sanitized copy and leaves the stored values untouched, so the warning matches
        // what start() would send.
        return config(selected).sanitized(selected).risky();
    }

    /** The risky check for what the server is running — the in-world warning. */
    public static boolean runningIsRisky() {
        // Read once into a local so the null check and the lookup see the same value.
        TickFunction running = ClientState.running;
        return running != null && config(running).sanitized(running).risky();
    }

    // -- Start / stop --------------------------------------------------------

    /** Sanitizes the values for {@code function} and asks the server to start it. */
    public static void start(TickFunction function) {
        FunctionConfig cfg = config(function).sanitized(function);
        // The sanitized values replace the typed ones, so the boxes show them once the screen
        // rebuilds.
        setConfig(function, cfg);
        // A stall left over from an earlier run does not count against this one.
        stalledSince = 0L;
        // Clears an abort left set by an earlier stop before the new run is requested.
        TickEngine.ABORT.set(false);
        // Optimistic until the server's STATUS arrives.
        running = function;
        OneTickNetwork.requestStart(function, cfg);
    }

    /** Signals the local engine to abort and asks the server to stop. */
    public static void stop() {
        stalledSince = 0L;
        // Cleared at once rather than waiting for the server; the next STATUS packet sets it again
        // if something still runs.
        running = null;
        TickEngine.ABORT.set(true);
        OneTickNetwork.requestStop();
    }

    /** A STATUS packet from the server: what runs, whether it is ours, and the reach. */
    public static void acceptStatus(OneTickNetwork.StatusPacket packet) {
        // An inactive packet always clears running, whatever function index it carries.
        running = packet.active() ? TickFunction.byOrdinal(packet.function()) : null;
        runningReach = packet.chunkReach();
        runningIsOurs = packet.owned();
        // The stall timer is reset only when the server reports idle; a change of function keeps
        // counting.
        if (!packet.active()) {
            stalledSince = 0L;
        }
    }

    /**
     * While this client runs a physics-freezing function, centres the
     * client-side frozen zone on the player's chunk.
     */
    private static void updateFrozenZone() {
        TickFunction running = ClientState.running;
        LocalPlayer player = Minecraft.getInstance().player;
        // Only a freezing function that this client owns, and only while a player exists.
        if (running == null || !running.freezesPhysics() || !runningIsOurs || player == null) {
            return;
        }
        ChunkPos pos = player.chunkPosition();
        // Re-centred every tick, so the zone follows the player across chunk borders.
        FrozenZone.freeze(true, player.level().dimension(), pos.x(), pos.z(), runningReach);
    }

    // -- Watchdog ------------------------------------------------------------

    /**
     * Run once per client tick: updates the frozen zone and measures how long
     * the client's frame rate has been stalled. Past {@link #OVERLOAD_MILLIS}
     * of stalling the running function is cut off.
     */
    public static void clientTick() {
        updateFrozenZone();
        if (running == null) {
            stalledSince = 0L;
            return;
        }
        long now = Util.getMillis();
        // Counts as stalled at 0 or 1 fps.
        if (Minecraft.getInstance().getFps() <= STALLED_FPS) {
            // 0 marks "not stalled", so the first stalled tick only records the time.
            if (stalledSince == 0L) {
                stalledSince = now;
            } else if (now - stalledSince >= OVERLOAD_MILLIS) {
                forceDisable();
            }
        } else {
            stalledSince = 0L;
        }
    }

    /**
     * Does the same as stop(), then always shows the force-disabled message.
     */
    private static void forceDisable() {
        stalledSince = 0L;
        running = null;
        TickEngine.ABORT.set(true);
        OneTickNetwork.requestStop();
        showMessage(Component.translatable("onetickoneblock.message.force_disabled"));
    }

    // -- Messages --------------------------------------------------------------

    public static void showMessage(Component text) {
        message = text;
        // A new message replaces any current one and restarts the 8 s timer.
        messageUntil = Util.getMillis() + FORCE_MESSAGE_MILLIS;
    }

    /** The current transient message, or null once its time is up. */
    public static @Nullable Component activeMessage() {
        // Expiry is checked only when the message is read; it is cleared only here.
        if (message != null && Util.getMillis() > messageUntil) {
            message = null;
        }
        return message;
    }

    /** On disconnect: forgets the server's state and clears the frozen zone. */
    public static void disconnected() {
        running = null;
        runningReach = 0;
        runningIsOurs = false;
        stalledSince = 0L;
        message = null;
        FrozenZone.clear(true);
        // Cleared so an abort from the last session does not carry into the next one.
        TickEngine.ABORT.set(false);
    }
}
